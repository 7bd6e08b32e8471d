/*
 * Calls xuan.reloadStocks on this handler's thread for every message, ignoring the message
 * contents.
 */
package com.galtelix.android.stockalarm;

import android.os.Handler;
import android.os.Message;

final class StockZiXuanHandler extends Handler {
	
	private StockZiXuan xuan;
	
	StockZiXuanHandler(StockZiXuan xuan) {
		this.xuan = xuan;
	}
	
	@Override
    public void handleMessage(Message message) {
        
		xuan.reloadStocks();
		
    }
}
