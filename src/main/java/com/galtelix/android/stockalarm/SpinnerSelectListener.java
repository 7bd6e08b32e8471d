/*
 * One listener serves both alarm spinners of StockAlarmEdit. On a selection it reads that slot's
 * saved line for the stock and fills in the price or rate inputs. It also keeps the loaded values
 * in the edit's old fields.
 */
package com.galtelix.android.stockalarm;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/**
 * 选中预警编号时显示该编号已保存的预警，没有则清空输入
 */
final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {

	private StockAlarmEdit edit;

	SpinnerSelectListener(StockAlarmEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Comparing identity with priceSpinner tells which spinner fired, and any other spinner is
		// treated as the rate one.
		boolean isPrice = parent == edit.priceSpinner;
		Cursor c = edit.dbHelper.queryAlarm(edit.stockRowId, position, isPrice);
		boolean found = c.moveToFirst();
		// A stored 10.0 shows as "10.0"; when there is no row, the field and all boxes are
		// cleared.
		String alarmNum = found ? c.getFloat(c.getColumnIndexOrThrow("alarmNum")) + "" : "";
		boolean ascend = found && c.getInt(c.getColumnIndexOrThrow("ifAlarmAscend")) != 0;
		boolean oneDay = found && c.getInt(c.getColumnIndexOrThrow("ifAlarmOneDay")) != 0;
		boolean everyRate = found && c.getInt(c.getColumnIndexOrThrow("ifEveryRate")) != 0;
		if (isPrice) {
			edit.priceIndex = position;
			edit.priceEdit.setText(alarmNum);
			edit.priceAscendBox.setChecked(ascend);
			edit.priceOneDayBox.setChecked(oneDay);
			// The old values change only when a row exists, so choosing an empty slot keeps those
			// of the last slot that was loaded.
			if (found) {
				edit.oldPriceAscend = ascend;
				edit.oldPriceOneDay = oneDay;
				edit.oldPrice = c.getFloat(c.getColumnIndexOrThrow("alarmNum"));
			}
		} else {
			edit.rateIndex = position;
			edit.rateEdit.setText(alarmNum);
			edit.rateAscendBox.setChecked(ascend);
			edit.rateOneDayBox.setChecked(oneDay);
			edit.everyRateBox.setChecked(everyRate);
			if (found) {
				edit.oldRateAscend = ascend;
				edit.oldRateOneDay = oneDay;
				edit.oldEveryRate = everyRate;
				edit.oldRate = c.getFloat(c.getColumnIndexOrThrow("alarmNum"));
			}
		}
		// Closed on both paths, whether a row was found or not.
		c.close();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
