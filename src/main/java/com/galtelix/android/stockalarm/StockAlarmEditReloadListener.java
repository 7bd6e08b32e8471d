package com.galtelix.android.stockalarm;

import android.view.View;

final class StockAlarmEditReloadListener implements View.OnClickListener {

	private StockAlarmEdit edit;
	
	StockAlarmEditReloadListener(StockAlarmEdit edit) {
		this.edit = edit;
	}
	
    @Override
	public void onClick(View v) {
    	
    	edit.saveAlarms();

	}
};
