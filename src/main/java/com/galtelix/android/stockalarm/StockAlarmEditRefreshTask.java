/*
 * Runs on the Timer thread and only posts an empty message to edit.refreshHandler, so
 * refreshPrices runs on that handler's thread instead.
 */
package com.galtelix.android.stockalarm;

import android.os.Message;

import java.util.TimerTask;

final class StockAlarmEditRefreshTask extends TimerTask {

	private StockAlarmEdit edit;

	StockAlarmEditRefreshTask(StockAlarmEdit edit) {
		this.edit = edit;
	}

	@Override   
    public void run() {   
		Message message = edit.refreshHandler.obtainMessage();   
    	edit.refreshHandler.sendMessage(message);   
	}

}
