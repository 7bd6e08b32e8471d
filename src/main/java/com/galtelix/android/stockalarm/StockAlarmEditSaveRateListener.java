package com.galtelix.android.stockalarm;

import android.view.View;

final class StockAlarmEditSaveRateListener implements View.OnClickListener {

	private StockAlarmEdit edit;
	
	StockAlarmEditSaveRateListener(StockAlarmEdit edit) {
		this.edit = edit;
	}
	
    @Override
	public void onClick(View v) {
    	
    	edit.saveAlarms();

	}
};
