/*
 * Click handler that starts StockZiXuan from the given AccountBuyActivity with request code 0,
 * building the Intent from that activity's application context.
 */
package com.galtelix.android.stockalarm;

import android.content.Intent;
import android.view.View;

final class AccountBuyStockZiXuanListener implements View.OnClickListener {

	private AccountBuyActivity activity;
	
	AccountBuyStockZiXuanListener(AccountBuyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(activity.getApplicationContext(), StockZiXuan.class);
		activity.startActivityForResult(intent, 0);
		
	}


}
