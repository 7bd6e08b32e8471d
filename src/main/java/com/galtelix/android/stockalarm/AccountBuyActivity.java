/*
 * Shows the signed-in account's name, level, balance and expiry, read from the static fields of
 * StockDataFetcher. It also wires five buttons to listeners, and each listener receives this
 * activity. The text is set once here, from the values those fields hold when onCreate runs.
 */
package com.galtelix.android.stockalarm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

/**
 * 账户界面：显示当前账户信息
 */
public class AccountBuyActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set first, because every findViewById call below looks up a view in
		// it and would get null before.
		setContentView(R.layout.account_buy);

		((TextView) findViewById(R.id.textViewAccount)).setText("用户名：" + StockDataFetcher.userName
				+ "\n账户级别：" + StockDataFetcher.accountType
				+ "\n账户余额：" + StockDataFetcher.accountValue
				+ "\n到期时间：" + StockDataFetcher.expireTime);

		((Button) findViewById(R.id.buttonHelp)).setOnClickListener(new AccountBuyHelpListener(this));
		((Button) findViewById(R.id.buttonLogin)).setOnClickListener(new AccountBuyLoginListener(this));
		((Button) findViewById(R.id.buttonAlarm)).setOnClickListener(new AccountBuyStockZiXuanListener(this));
		((Button) findViewById(R.id.buttonConfig)).setOnClickListener(new OpenPreferenceFromBuyClickListener(this));
		((Button) findViewById(R.id.buttonReload)).setOnClickListener(new ReloadAccountClickListener(this));
	}

}
