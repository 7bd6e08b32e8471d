/*
 * Deletes the price alarm in the selected spinner slot for the edited stock, then clears the price
 * input.
 */
package com.galtelix.android.stockalarm;

import android.view.View;

final class StockAlarmEditDeletePriceListener implements View.OnClickListener {

	private StockAlarmEdit edit;
	
	StockAlarmEditDeletePriceListener(StockAlarmEdit edit) {
		this.edit = edit;
	}
	
    @Override
	public void onClick(View v) {
		
	    int alarmNo = edit.priceSpinner.getSelectedItemPosition();
        edit.dbHelper.deleteAlarm(edit.stockRowId, alarmNo, true);
        // Marks the data changed, so the next AlarmTask tick reloads the watch list without the
        // deleted line.
        StockDataFetcher.setDataReady();
        edit.priceEdit.setText("");
	}
	
};
