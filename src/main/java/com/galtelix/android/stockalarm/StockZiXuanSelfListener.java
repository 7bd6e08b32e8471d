/*
 * Click handler that starts StockZiXuan from a StockZiXuan screen with request code 0, building
 * the Intent from its application context.
 */
package com.galtelix.android.stockalarm;

import android.content.Intent;
import android.view.View;

final class StockZiXuanSelfListener implements View.OnClickListener {

	private StockZiXuan xuan;
	
	StockZiXuanSelfListener(StockZiXuan xuan) {
		this.xuan = xuan;
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(xuan.getApplicationContext(), StockZiXuan.class);
		xuan.startActivityForResult(intent, 0);
		
	}


}
