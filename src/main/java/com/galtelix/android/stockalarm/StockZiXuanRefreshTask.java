/*
 * Timer task that only posts an empty message to xuan.handler, which moves the reload off the
 * Timer thread onto the handler's thread.
 */
package com.galtelix.android.stockalarm;

import android.os.Message;

import java.util.TimerTask;

final class StockZiXuanRefreshTask extends TimerTask {

	private StockZiXuan xuan;

	StockZiXuanRefreshTask(StockZiXuan xuan) {
		this.xuan = xuan;
	}

	@Override   
    public void run() {   
		Message message = xuan.handler.obtainMessage();   
    	xuan.handler.sendMessage(message);   
	}

}
