/*
 * Shows the login form and rebuilds the shared quote watch list. onCreate stores the device id and
 * line number in StockDataFetcher, fills user name and password from the first stored user row,
 * and attaches the register and confirm listeners. loadStockList reads every stored stock and its
 * alarms from AlarmDatabase into StockWatchItem objects in StockDataFetcher.watchList. It also
 * builds the comma-separated stockCodes query string and sets refreshCount. It is synchronized on
 * the activity and returns false on failure.
 */
package com.galtelix.android.stockalarm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class StockAlarmLogin2 extends Activity {

	TextView tipsView;
	EditText	userEdit;
	EditText   passEdit;
	Intent intent;
	private Button confirmButton;
	private Button registerButton;

	AlarmDatabase dbHelper;	
	
	/**
	 * Any exception prints its stack trace and returns false, which can leave watchList partly
	 * rebuilt. The list and code string are cleared only when at least one stock row exists; with
	 * none they keep their old contents while refreshCount becomes 0.
	 */
	public final synchronized boolean loadStockList(){
		try{
			Cursor cursor = dbHelper.queryAllStocks();
			if(cursor.moveToFirst()){
				StockDataFetcher.stockCodes = "";
				StockDataFetcher.watchList.clear();
				do{
					
					StockWatchItem item = new StockWatchItem();
					// 市场前缀按每条记录的代码确定
					String exchange = "";
					item.name = cursor.getString(cursor.getColumnIndexOrThrow("stockName"));
					item.code = cursor.getString(cursor.getColumnIndexOrThrow("stockNo"));
					
					// The prefix follows the first character: 6 or 5 gives "sh", and 3, 1 or 0
					// gives "sz"; any other leaves it empty. For example, "600000" appends
					// "s_sh600000,", while "1A0001" is mapped to "s_sh000001," instead.
					if(item.code.startsWith("6"))
						exchange = "sh";
					else if(item.code.startsWith("3"))
						exchange = "sz";
					else if(item.code.startsWith("1"))
						exchange = "sz";
					else if(item.code.startsWith("5"))
						exchange = "sh";
					else if(item.code.startsWith("0"))
						exchange = "sz";
					if(item.code.equalsIgnoreCase("1A0001"))
						StockDataFetcher.stockCodes += ("s_sh000001,");
					else
						StockDataFetcher.stockCodes += ("s_" + exchange + item.code + ",");
					
					long stockRowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					Cursor c = dbHelper.queryAlarmsByStock(stockRowId);
					if(c.moveToFirst()){
						do{
							// Ascending alarms go to priceAbove or changeAbove, and descending
							// ones to priceBelow or changeBelow. An every-rate alarm instead sets
							// step and a grid around changePercent.
							if(c.getInt(c.getColumnIndexOrThrow("ifAlarmAscend"))==1){
								if(c.getInt(c.getColumnIndexOrThrow("IfAlarmPriceNotIncreaseRate"))==1)
									item.priceAbove.add(c.getFloat(c.getColumnIndexOrThrow("alarmNum")));
								else if(c.getInt(c.getColumnIndexOrThrow("ifEveryRate"))==1){
									item.step = c.getFloat(c.getColumnIndexOrThrow("alarmNum"));
									// Ascending rounds to the nearest step, while descending
									// truncates toward zero. With changePercent 2.7 and step 1,
									// ascending gives a grid from 2 to 4 and descending from 1 to
									// 3. A later every-rate row overwrites an earlier one.
									item.lowerGrid = (Math.round(item.changePercent/item.step) - 1)*item.step;
									item.upperGrid = (Math.round(item.changePercent/item.step) + 1)*item.step;
								}
								else
									item.changeAbove.add(c.getFloat(c.getColumnIndexOrThrow("alarmNum")));
								
							}else{
								if(c.getInt(c.getColumnIndexOrThrow("IfAlarmPriceNotIncreaseRate"))==1)
									item.priceBelow.add(c.getFloat(c.getColumnIndexOrThrow("alarmNum")));
								else if(c.getInt(c.getColumnIndexOrThrow("ifEveryRate"))==1){
									item.step = c.getFloat(c.getColumnIndexOrThrow("alarmNum"));
									item.lowerGrid = ((int)(item.changePercent/item.step) - 1)*item.step;
									item.upperGrid = ((int)(item.changePercent/item.step) + 1)*item.step;

								}
								else
									item.changeBelow.add(c.getFloat(c.getColumnIndexOrThrow("alarmNum")));
								
							}
						}while(c.moveToNext());
					}
					c.close();

					StockDataFetcher.watchList.add(item);

					
				}while(cursor.moveToNext());
			}

			// Set to the number of stock rows read, including 0 for an empty table.
			StockDataFetcher.refreshCount = cursor.getCount();

			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_login);
		
		TelephonyManager telephonyManager = (TelephonyManager) 
				this.getSystemService(TELEPHONY_SERVICE);
		StockDataFetcher.phoneImei = telephonyManager.getDeviceId();
		StockDataFetcher.phoneNumber = telephonyManager.getLine1Number(); 
					
		tipsView = (TextView)findViewById(R.id.textViewTips);
		userEdit = (EditText)findViewById(R.id.editTextUser);
		passEdit = (EditText)findViewById(R.id.editTextPass);
		tipsView.setText("");
		confirmButton = (Button)findViewById(R.id.buttonUserConfirm);
		registerButton = (Button)findViewById(R.id.buttonRegister);
		
		dbHelper = new AlarmDatabase(this);
		dbHelper.open();
		// Only the first user row is used to fill the fields.
		Cursor cursor = dbHelper.queryAllUsers();
		if(cursor.moveToFirst()){
			userEdit.setText(cursor.getString(cursor.getColumnIndexOrThrow("user")));
			passEdit.setText(cursor.getString(cursor.getColumnIndexOrThrow("pass")));
		}
		cursor.close();

		registerButton.setOnClickListener(new RegisterClickListener(this));
		confirmButton.setOnClickListener(new StockAlarmLoginClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate, which loadStockList queries.
		dbHelper.close();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
