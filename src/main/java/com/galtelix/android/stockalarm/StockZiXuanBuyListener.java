/*
 * Click handler that starts AccountBuyActivity from the given StockZiXuan screen with request code
 * 0, building the Intent from its application context.
 */
package com.galtelix.android.stockalarm;

import android.content.Intent;
import android.view.View;

final class StockZiXuanBuyListener implements View.OnClickListener {

	private StockZiXuan xuan;
	
	StockZiXuanBuyListener(StockZiXuan xuan) {
		this.xuan = xuan;
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(xuan.getApplicationContext(), AccountBuyActivity.class);
		xuan.startActivityForResult(intent, 0);
		
	}


}
