/*
 * Runs edit.refreshPrices on this handler's thread for every message it receives; nothing in the
 * message itself is used.
 */
package com.galtelix.android.stockalarm;

import android.os.Handler;
import android.os.Message;

final class StockAlarmEditHandler extends Handler {
	
	private StockAlarmEdit edit;
	
	StockAlarmEditHandler(StockAlarmEdit edit) {
		this.edit = edit;
	}
	
	@Override
    public void handleMessage(Message message) {
        
		edit.refreshPrices();
		
    }
}
