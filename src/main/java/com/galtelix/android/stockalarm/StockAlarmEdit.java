/*
 * Edits the two alarms stored in AlarmDatabase for one stock: a price alarm and a
 * percentage-change alarm. onCreate binds the views and picks the spinner arrays from
 * StockDataFetcher.accountType. It then resolves the stock row id and calls loadSavedAlarms to
 * fill the form from the database; onResume reloads it the same way. saveAlarms writes both alarms
 * back and sends an initData intent to AlarmService with the new values and the previous ones held
 * in the old* fields, then copies the new values into those fields. While the screen is visible, a
 * Timer task refreshes the shown quote from StockDataFetcher.watchList, and onPause and
 * onSaveInstanceState both call saveAlarms.
 */
package com.galtelix.android.stockalarm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class StockAlarmEdit extends Activity {
	/**
	 * Values last loaded or saved for each alarm; saveAlarms sends them to AlarmService as the
	 * previous state next to the new input, then overwrites them with what it sent.
	 */
	float oldRate;
	float oldPrice;
	boolean oldRateAscend;
	boolean oldRateOneDay;
	boolean oldEveryRate;
	boolean oldPriceAscend;
	boolean oldPriceOneDay;

	Spinner	rateSpinner;
	TextView rateAlarmLabel;
	Spinner	priceSpinner;
	TextView priceAlarmLabel;
	int rateIndex;
	int priceIndex;
	ArrayAdapter rateAdapter;
	ArrayAdapter priceAdapter;
	EditText priceEdit;
	EditText rateEdit;
	CheckBox priceAscendBox;
	CheckBox priceOneDayBox;
	CheckBox rateAscendBox;
	CheckBox rateOneDayBox;
	CheckBox everyRateBox;
	/**
	 * Database row ids of the rate and price alarms being edited; null when no id is known or when
	 * the last save could not parse that alarm's number.
	 */
	private Long alarmRateRowId;
	private Long alarmPriceRowId;
	private String stockNo;
	Long stockRowId;
	AlarmDatabase dbHelper;

	private TextView stockNameView;
	private TextView currentPriceView;
	private TextView currentRateView;

	Handler refreshHandler ;

	boolean refreshing ;


	/**
	 * Both are replaced on every start because a cancelled java.util.Timer cannot schedule tasks
	 * again; onStop cancels both.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;

	/**
	 * The first run comes after one second, then every StockDataFetcher.refreshRateMs
	 * milliseconds; onCreate and onRestart call this, so refreshing resumes when the screen
	 * returns from being stopped.
	 */
	private void startTimer(){
		timerTask = new StockAlarmEditRefreshTask(this);
		timer = new Timer();
		timer.schedule(timerTask, 1000, StockDataFetcher.refreshRateMs);
	}

	/**
	 * Member bundle where onSaveInstanceState stores the two alarm row ids and from which
	 * loadSavedAlarms reads them back; it starts empty, so on the first load both ids come back
	 * null.
	 */
	private Bundle savedState = new Bundle();

	/**
	 * Fills the header from the stock row, then fills each alarm section from the alarm whose id
	 * was saved or, when there is none, from that kind's alarm in slot 0. Does nothing when
	 * stockRowId is null, and leaves the section's fields as they are when no matching alarm row
	 * exists.
	 */
	private void loadSavedAlarms(){
		if(stockRowId != null){
			Cursor cursor = dbHelper.queryStock(stockRowId);
			if(cursor != null && cursor.moveToFirst()){

				stockNameView.setText(cursor.getString(cursor.getColumnIndexOrThrow("stockName")));
				currentPriceView.setText(cursor.getString(cursor.getColumnIndexOrThrow("stockPrice")));
				currentRateView.setText(cursor.getString(cursor.getColumnIndexOrThrow("stockIncreaseRate")));
				// Kept because saveAlarms passes it to insertAlarm and updateAlarm.
				stockNo = cursor.getString(cursor.getColumnIndexOrThrow("stockNo"));

				
				alarmPriceRowId = savedState == null ? null : (Long) savedState
						.getSerializable("mAlarmPriceRowId");
				alarmRateRowId = savedState==null ? null 
						:(Long) savedState.getSerializable("mAlarmRateRowId");

				// The spinner moves to the stored alarmNo, and the old* fields record the loaded
				// values so the next save can report what changed.
				if( alarmPriceRowId != null){
					Cursor cPrice = dbHelper.queryAlarmById( alarmPriceRowId );
					if(cPrice.moveToFirst()){
						priceEdit.setText( cPrice.getFloat(cPrice.getColumnIndexOrThrow("alarmNum")) + "");
						priceAscendBox.setChecked( cPrice.getInt(cPrice.getColumnIndexOrThrow("ifAlarmAscend")) == 0? false : true);
						priceOneDayBox.setChecked( cPrice.getInt(cPrice.getColumnIndexOrThrow("ifAlarmOneDay")) == 0? false : true);

						priceSpinner.setSelection(cPrice.getInt(cPrice.getColumnIndexOrThrow("alarmNo")));
						oldPriceAscend = cPrice.getInt(cPrice.getColumnIndexOrThrow("ifAlarmAscend")) == 0? false : true;
						oldPriceOneDay = cPrice.getInt(cPrice.getColumnIndexOrThrow("ifAlarmOneDay")) == 0? false : true;
						oldPrice = cPrice.getFloat(cPrice.getColumnIndexOrThrow("alarmNum"));

					}
					cPrice.close();

				}else{
					// The last argument selects the kind: true for the price alarm, false for the
					// rate alarm, matching the flag saveAlarms passes to insertAlarm.
					Cursor cPrice = dbHelper.queryAlarm( stockRowId, 0, true);
					if(cPrice.moveToFirst()){
						priceEdit.setText( cPrice.getFloat(cPrice.getColumnIndexOrThrow("alarmNum")) + "");
						priceAscendBox.setChecked( cPrice.getInt(cPrice.getColumnIndexOrThrow("ifAlarmAscend")) == 0? false : true);
						priceOneDayBox.setChecked( cPrice.getInt(cPrice.getColumnIndexOrThrow("ifAlarmOneDay")) == 0? false : true);

						priceSpinner.setSelection(cPrice.getInt(cPrice.getColumnIndexOrThrow("alarmNo")));
						oldPriceAscend = cPrice.getInt(cPrice.getColumnIndexOrThrow("ifAlarmAscend")) == 0? false : true;
						oldPriceOneDay = cPrice.getInt(cPrice.getColumnIndexOrThrow("ifAlarmOneDay")) == 0? false : true;
						oldPrice = cPrice.getFloat(cPrice.getColumnIndexOrThrow("alarmNum"));

					}
					cPrice.close();
				}

				if( alarmRateRowId != null){
					Cursor cRate = dbHelper.queryAlarmById( alarmRateRowId );
					if(cRate.moveToFirst()){
						rateEdit.setText( cRate.getFloat(cRate.getColumnIndexOrThrow("alarmNum")) + "");
						rateAscendBox.setChecked( cRate.getInt(cRate.getColumnIndexOrThrow("ifAlarmAscend")) == 0? false : true);
						rateOneDayBox.setChecked( cRate.getInt(cRate.getColumnIndexOrThrow("ifAlarmOneDay")) == 0? false : true);

						rateSpinner.setSelection( cRate.getInt(cRate.getColumnIndexOrThrow("alarmNo")));
						// Only the rate alarm reads the every-rate flag into the form; saveAlarms
						// always stores the price alarm with it set to true.
						everyRateBox.setChecked( cRate.getInt(cRate.getColumnIndexOrThrow("ifEveryRate")) == 0 ? false: true);

						oldRateAscend = cRate.getInt(cRate.getColumnIndexOrThrow("ifAlarmAscend")) == 0? false : true;
						oldRateOneDay = cRate.getInt(cRate.getColumnIndexOrThrow("ifAlarmOneDay")) == 0? false : true;
						oldEveryRate = cRate.getInt(cRate.getColumnIndexOrThrow("ifEveryRate")) == 0 ? false: true;
						oldRate = cRate.getFloat(cRate.getColumnIndexOrThrow("alarmNum"));


					}
					cRate.close();

				}else{
					Cursor cRate = dbHelper.queryAlarm( stockRowId, 0, false );
					if(cRate.moveToFirst()){
						rateEdit.setText( cRate.getFloat(cRate.getColumnIndexOrThrow("alarmNum")) + "");
						rateAscendBox.setChecked( cRate.getInt(cRate.getColumnIndexOrThrow("ifAlarmAscend")) == 0? false : true);
						rateOneDayBox.setChecked( cRate.getInt(cRate.getColumnIndexOrThrow("ifAlarmOneDay")) == 0? false : true);

						rateSpinner.setSelection( cRate.getInt(cRate.getColumnIndexOrThrow("alarmNo")));
						everyRateBox.setChecked( cRate.getInt(cRate.getColumnIndexOrThrow("ifEveryRate")) == 0 ? false: true);

						oldRateAscend = cRate.getInt(cRate.getColumnIndexOrThrow("ifAlarmAscend")) == 0? false : true;
						oldRateOneDay = cRate.getInt(cRate.getColumnIndexOrThrow("ifAlarmOneDay")) == 0? false : true;
						oldEveryRate = cRate.getInt(cRate.getColumnIndexOrThrow("ifEveryRate")) == 0 ? false: true;
						oldRate = cRate.getFloat(cRate.getColumnIndexOrThrow("alarmNum"));

					}
					cRate.close();
				}
			}
			cursor.close();
		}

	}

	/**
	 * Saves the rate alarm, then the price alarm, each on its own. A NumberFormatException from an
	 * empty or non-numeric entry skips only that alarm and clears its row id. The spinner position
	 * is the alarm number, so each save updates the existing row for that stock, number and kind,
	 * or inserts one when none exists. The same Intent carries the new values to AlarmService and
	 * is then read back to refresh the old* fields.
	 */
	final void saveAlarms(){
		Intent i = new Intent();

		String msg = "";
		//先保存涨跌幅报警
		try{
			int no = rateSpinner.getSelectedItemPosition();
			// The number is parsed before any putExtra, so a bad entry adds no new* extras for
			// this alarm.
			float rate = new Float(rateEdit.getText().toString());
			boolean ifAscend = rateAscendBox.isChecked();
			boolean ifOneDay = rateOneDayBox.isChecked();
			boolean ifEveryRate = everyRateBox.isChecked();
			i.putExtra("newRateAscend", ifAscend);
			i.putExtra("newRateOneDay", ifOneDay);
			i.putExtra("newEveryRate", ifEveryRate);
			i.putExtra("newRate", rate);
			Cursor c = dbHelper.queryAlarm(stockRowId, no, false);
			// For a newly inserted row, the previous flags are set equal to the new ones and the
			// previous value is set to 0.
			if(!c.moveToFirst()){
				alarmRateRowId = dbHelper.insertAlarm(stockRowId, no, stockNo, stockNameView.getText().toString(), rate, false, ifAscend, ifOneDay, ifEveryRate);			
				oldRateAscend = ifAscend;
				oldRateOneDay = ifOneDay;
				oldEveryRate = ifEveryRate;
				oldRate = 0;
			}else{
				// An existing row for this stock, number and kind is updated in place under its
				// own _id.
				alarmRateRowId = c.getLong(c.getColumnIndexOrThrow("_id"));
				dbHelper.updateAlarm(alarmRateRowId, stockRowId, no, stockNo, stockNameView.getText().toString(), rate, false, ifAscend, ifOneDay, ifEveryRate);			
			}	
			msg += "涨跌幅预警数据已保存;\r\n\r\n";
			c.close();
		}catch (NumberFormatException e){
			msg += ("涨跌幅预警数据格式有错或者为空，未予保存;\r\n\r\n");
			alarmRateRowId = null;
		}

		//再保存价格报警
		try{
			int no = priceSpinner.getSelectedItemPosition();
			float price = new Float( priceEdit.getText().toString());
			boolean ifAscend = priceAscendBox.isChecked();
			boolean ifOneDay = priceOneDayBox.isChecked();
			Cursor c = dbHelper.queryAlarm(stockRowId, no, true);
			i.putExtra("newPriceAscend", ifAscend);
			i.putExtra("newPriceOneDay", ifOneDay);
			i.putExtra("newPrice" , price);
			if(!c.moveToFirst()){
				// The price alarm is always stored with the every-rate flag set to true.
				alarmPriceRowId = dbHelper.insertAlarm(stockRowId, no, stockNo, stockNameView.getText().toString(), price, true, ifAscend, ifOneDay, true);			
				oldPriceAscend = ifAscend;
				oldPriceOneDay = ifOneDay;
				oldPrice = 0;
			}else{
				alarmPriceRowId = c.getLong(c.getColumnIndexOrThrow("_id"));
				dbHelper.updateAlarm(alarmPriceRowId, stockRowId, no, stockNo, stockNameView.getText().toString(), price, true, ifAscend, ifOneDay, true);			
			}
			c.close();
			msg += "价格预警数据已保存;\r\n\r\n";
		}catch(NumberFormatException e){
			msg += "价格预警数据格式有错或者为空，未予保存;\r\n\r\n";
			alarmPriceRowId = null;
		}

		i.setClass(getApplicationContext(), AlarmService.class);
		i.setAction("com.galtelix.android.stockalarm.action.initData");
		// Element 0 is the price alarm id and element 1 the rate alarm id, and a skipped alarm is
		// sent as 0. For example, a price alarm saved as row 7 with an unparsable rate gives {7,
		// 0}.
		i.putExtra("rowIdInit", new long[]{
				alarmPriceRowId == null ? 0 : alarmPriceRowId,
				alarmRateRowId == null ? 0 : alarmRateRowId});
		i.putExtra("oldPrice", oldPrice);
		i.putExtra("oldPriceIfAscend", oldPriceAscend);
		i.putExtra("oldPriceIfOneDay", oldPriceOneDay);
		i.putExtra("oldRate", oldRate);
		i.putExtra("oldRateIfAscend", oldRateAscend);
		i.putExtra("oldRateIfOneDay", oldRateOneDay);
		i.putExtra("oldRateIfEveryRate", oldEveryRate);
		i.putExtra("stockName", stockNameView.getText().toString());

		startService(i);
		// Reading back with the current values as defaults leaves the old* fields unchanged for
		// any alarm that was skipped, since its new* extras were never added.
		oldPrice = i.getFloatExtra("newPrice", oldPrice);
		oldPriceAscend = i.getBooleanExtra("newPriceAscend", oldPriceAscend);
		oldPriceOneDay = i.getBooleanExtra("newPriceOneDay", oldPriceOneDay);
		oldRate = i.getFloatExtra("newRate", oldRate);
		oldRateAscend = i.getBooleanExtra("newRateAscend", oldRateAscend);
		oldRateOneDay = i.getBooleanExtra("newRateOneDay", oldRateOneDay);
		oldEveryRate = i.getBooleanExtra("newEveryRate", oldEveryRate);

	}

	//刷新当前的股票价格数据
	public final void refreshPrices(){
		// Matches watchList items by the trimmed displayed stock name and shows their price and
		// change percent. With several matches the last one wins, and with none the views keep
		// their text.
		String name = stockNameView.getText().toString().trim();
		for(int i = 0; i < StockDataFetcher.watchList.size(); i++){
			StockWatchItem item = StockDataFetcher.watchList.get(i);
			if(item.name.equals(name)){
				currentPriceView.setText("" + item.price);					
				currentRateView.setText("" + item.changePercent); 
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v("log:", "onCreate noteedit");

		dbHelper = new AlarmDatabase(this);
		dbHelper.open();

		setContentView(R.layout.stock_alarm_edit);
		setTitle(R.string.edit_note);


		//获取股票名称；当前价格；当前涨跌幅
		stockNameView = (TextView)findViewById(R.id.textViewStockName);
		currentPriceView = (TextView)findViewById(R.id.textViewCurrentPrice);	
		currentRateView = (TextView)findViewById(R.id.textViewCurrentRate);	


		priceEdit = (EditText)findViewById(R.id.editTextPrice);
		rateEdit = (EditText)findViewById(R.id.editTextRate);
		priceAscendBox = (CheckBox)findViewById(R.id.checkBoxPriceIfAscend);
		priceOneDayBox = (CheckBox)findViewById(R.id.checkBoxPriceIfOneDay);
		rateAscendBox = (CheckBox)findViewById(R.id.checkBoxRateIfAscend);
		rateOneDayBox = (CheckBox)findViewById(R.id.checkBoxRateIfOneDay);
		everyRateBox = (CheckBox)findViewById(R.id.checkBoxRateIfEveryRate);

		rateSpinner = (Spinner)findViewById(R.id.spinnerRate);
		rateAlarmLabel = (TextView)findViewById(R.id.textViewAlarmIncreaseRate);
		priceSpinner = (Spinner)findViewById(R.id.spinnerPrice);
		priceAlarmLabel = (TextView)findViewById(R.id.textViewAlarmPrice);

		// Spinner choices depend on the account type: 0 uses the Small arrays, 2 the Large arrays,
		// and -2, -1 and 1 the default arrays.
		if(StockDataFetcher.accountType == -2){
			rateAdapter = ArrayAdapter.createFromResource(
					this, R.array.increaseRateConfig, android.R.layout.simple_spinner_item);
			priceAdapter = ArrayAdapter.createFromResource(
					this, R.array.priceConfig, android.R.layout.simple_spinner_item);
		}
		if(StockDataFetcher.accountType == -1){
			rateAdapter = ArrayAdapter.createFromResource(
					this, R.array.increaseRateConfig, android.R.layout.simple_spinner_item);
			priceAdapter = ArrayAdapter.createFromResource(
					this, R.array.priceConfig, android.R.layout.simple_spinner_item);
		}
		if(StockDataFetcher.accountType == 0){
			rateAdapter = ArrayAdapter.createFromResource(
					this, R.array.increaseRateConfigSmall, android.R.layout.simple_spinner_item);
			priceAdapter = ArrayAdapter.createFromResource(
					this, R.array.priceConfigSmall, android.R.layout.simple_spinner_item);
		}
		if(StockDataFetcher.accountType == 1){
			rateAdapter = ArrayAdapter.createFromResource(
					this, R.array.increaseRateConfig, android.R.layout.simple_spinner_item);
			priceAdapter = ArrayAdapter.createFromResource(
					this, R.array.priceConfig, android.R.layout.simple_spinner_item);
		}
		if(StockDataFetcher.accountType == 2){
			rateAdapter = ArrayAdapter.createFromResource(
					this, R.array.increaseRateConfigLarge, android.R.layout.simple_spinner_item);
			priceAdapter = ArrayAdapter.createFromResource(
					this, R.array.priceConfigLarge, android.R.layout.simple_spinner_item);
		}



		rateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rateSpinner.setAdapter(rateAdapter);
		priceSpinner.setAdapter(priceAdapter);

		rateSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this));
		priceSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this));
		rateSpinner.setVisibility(View.VISIBLE);
		priceSpinner.setVisibility(View.VISIBLE);


		Button closeButton = (Button)findViewById(R.id.buttonQuitAlarmConfig);
		Button deletePriceButton = (Button)findViewById(R.id.buttonDeletePrice);
		Button deleteRateButton = (Button)findViewById(R.id.buttonDeleteRate);
		Button savePriceButton = (Button)findViewById(R.id.buttonSavePrice);
		Button saveRateButton = (Button)findViewById(R.id.buttonSaveRate);

		Bundle extras = getIntent().getExtras();

		// 获取股票ID
		stockRowId = (savedInstanceState == null) ? null
				: (Long) savedInstanceState
				.getSerializable("_id");
		// The stock id comes first from saved instance state, then from the launching intent's
		// "_id" extra. Bundle.getLong returns 0 for an absent key, so extras without "_id" give 0,
		// not null.
		if (stockRowId == null) {
			stockRowId = extras != null ? Long.valueOf(extras.getLong("_id"))
					: null;
		}


		// When the stock row is found, loadSavedAlarms replaces these with the values held in the
		// member savedState bundle.
		alarmPriceRowId = (savedInstanceState == null) ? null
				: (Long) savedInstanceState
				.getSerializable("mAlarmPriceRowId");
		alarmRateRowId = (savedInstanceState == null) ? null
				: (Long) savedInstanceState
				.getSerializable("mAlarmRateRowId");
		loadSavedAlarms();

		closeButton.setOnClickListener(new StockAlarmEditCloseListener(this));
		deletePriceButton.setOnClickListener(new StockAlarmEditDeletePriceListener(this));
		savePriceButton.setOnClickListener(new StockAlarmEditSaveListener(this));
		saveRateButton.setOnClickListener(new StockAlarmEditSaveListener(this));
		deleteRateButton.setOnClickListener(new StockAlarmEditDeleteRateListener(this));


		refreshHandler = new StockAlarmEditHandler(this);

		startTimer();		

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		dbHelper.close();
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.v("log:", "onPause noteEdit");
		// Saving here sends edits to the database and AlarmService whenever the screen leaves the
		// foreground; onResume then reloads the form from the database.
		saveAlarms();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		startTimer();

		Log.v("log:", "onRestart noteedit");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.v("log:", "onResume noteedit");


		loadSavedAlarms();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		Log.v("log:", "on saveinstantce state");

		super.onSaveInstanceState(outState);

		// Saves before recording the ids, so the stored ids match the rows just written or
		// cleared.
		saveAlarms();


		outState.putSerializable("_id", stockRowId);
		savedState.putSerializable("mAlarmPriceRowId", alarmPriceRowId);
		savedState.putSerializable("mAlarmRateRowId", alarmRateRowId);
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.v("log:", "onStart noteedit");

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the quote refresh; onRestart creates a new timer.
		if(timerTask != null){
			timerTask.cancel();			
		}
		if( timer != null){
			timer.cancel();
		}		
		Log.v("log:", "onStop noteedit");
	}
}
