/*
 * Deletes the rate alarm in the selected spinner slot for the edited stock, then clears the rate
 * input.
 */
package com.galtelix.android.stockalarm;

import android.view.View;

final class StockAlarmEditDeleteRateListener implements View.OnClickListener {

	private StockAlarmEdit edit;
	
	StockAlarmEditDeleteRateListener(StockAlarmEdit edit) {
		this.edit = edit;
	}
	
    @Override
	public void onClick(View v) {
		
        int alarmNo = edit.rateSpinner.getSelectedItemPosition();
        // false picks this slot's rate alarm rather than its price alarm.
        edit.dbHelper.deleteAlarm(edit.stockRowId, alarmNo, false);
        StockDataFetcher.setDataReady();
        edit.rateEdit.setText("");
	}
	
};
