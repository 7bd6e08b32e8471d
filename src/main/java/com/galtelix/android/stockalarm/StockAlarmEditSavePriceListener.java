package com.galtelix.android.stockalarm;

import android.view.View;

final class StockAlarmEditSavePriceListener implements View.OnClickListener {

	private StockAlarmEdit edit;

	StockAlarmEditSavePriceListener(StockAlarmEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onClick(View v) {

		edit.saveAlarms();

	}
};
