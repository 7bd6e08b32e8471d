package com.galtelix.android.stockalarm;

import android.view.View;

final class StockAlarmEditAddDownListener implements View.OnClickListener {

	private StockAlarmEdit edit;
	
	StockAlarmEditAddDownListener(StockAlarmEdit edit) {
		this.edit = edit;
	}
	
    @Override
	public void onClick(View v) {
		
        int rate = edit.rateSpinner.getSelectedItemPosition();
        edit.dbHelper.deleteAlarm(edit.stockRowId, rate, false);
        StockDataFetcher.setDataReady();
        edit.rateEdit.setText("");
	}
	
};
