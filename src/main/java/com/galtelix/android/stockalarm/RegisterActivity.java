/*
 * Collects registration input. onCreate stores the phone's device id and line number in
 * StockDataFetcher, looks up the form fields, opens an AlarmDatabase and gives the submit button a
 * RegisterSubmitListener built with this activity. The database stays open until onDestroy closes
 * it. The fields are package-private, so other classes in the package can reach them.
 */
package com.galtelix.android.stockalarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class RegisterActivity extends Activity
{
	Intent		launchIntent;
	TextView	tipsView;
	EditText	userEdit;
	EditText	passEdit;
	EditText	confirmEdit;
	EditText	emailEdit;
	private Button		confirmButton;
	AlarmDatabase	registerHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_register);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Both calls need the phone-state permission, and getLine1Number returns null when the
		// number is not available.
		StockDataFetcher.phoneImei = tm.getDeviceId(); // 取出IMEI号码
		StockDataFetcher.phoneNumber = tm.getLine1Number();

		tipsView = (TextView) findViewById(R.id.textViewTips2);
		userEdit = (EditText) findViewById(R.id.editTextUser2);
		passEdit = (EditText) findViewById(R.id.editTextPass2);
		emailEdit = (EditText) findViewById(R.id.editTextEmail);
		confirmEdit = (EditText) findViewById(R.id.editTextPassConfirm);
		tipsView.setText("");

		confirmButton = (Button) findViewById(R.id.buttonUserConfirm2);
		registerHelper = new AlarmDatabase(this);
		registerHelper.open();
		confirmButton.setOnClickListener(new RegisterSubmitListener(this));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		registerHelper.close();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
}
