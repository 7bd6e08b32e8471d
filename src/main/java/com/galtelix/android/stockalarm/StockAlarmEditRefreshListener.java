package com.galtelix.android.stockalarm;

import android.view.View;

final class StockAlarmEditRefreshListener implements View.OnClickListener {

	private StockAlarmEdit edit;

	StockAlarmEditRefreshListener(StockAlarmEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onClick(View v) {

		edit.saveAlarms();

	}
};
