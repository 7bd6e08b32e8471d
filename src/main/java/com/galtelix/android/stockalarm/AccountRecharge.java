/*
 * Recharge screen: onCreate loads the layout, keeps the amount field and hands this activity to
 * the confirm and cancel listeners.
 */
package com.galtelix.android.stockalarm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

/**
 * 充值界面：输入金额后到网站充值
 */
public class AccountRecharge extends Activity
{
	/**
	 * Package-private and set in onCreate, so it is null until the activity has been created.
	 */
	EditText	amountInput;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_recharge);
		amountInput = (EditText) findViewById(R.id.editTextAmount);

		((Button) findViewById(R.id.buttonRechargeConfirm)).setOnClickListener(new RechargeClickListener(this));
		((Button) findViewById(R.id.buttonRechargeCancel)).setOnClickListener(new NoOpClickListener(this));
	}

}
