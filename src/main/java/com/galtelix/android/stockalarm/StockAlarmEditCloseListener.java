/*
 * Closes the StockAlarmEdit screen on click and reports RESULT_OK to its caller, without calling
 * saveAlarms first.
 */
package com.galtelix.android.stockalarm;

import android.app.Activity;
import android.view.View;

final class StockAlarmEditCloseListener implements View.OnClickListener {

	private StockAlarmEdit edit;
	
	StockAlarmEditCloseListener(StockAlarmEdit edit) {
		this.edit = edit;
	}
	
    @Override
	public void onClick(View v) {
		
    	edit.setResult(Activity.RESULT_OK);
    	edit.finish();
	}
	
};
