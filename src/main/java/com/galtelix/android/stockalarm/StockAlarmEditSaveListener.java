/*
 * Click handler that passes straight to StockAlarmEdit.saveAlarms, where all of the saving is
 * done.
 */
package com.galtelix.android.stockalarm;

import android.view.View;

final class StockAlarmEditSaveListener implements View.OnClickListener {

	private StockAlarmEdit edit;

	StockAlarmEditSaveListener(StockAlarmEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onClick(View v) {

		edit.saveAlarms();

	}
};
