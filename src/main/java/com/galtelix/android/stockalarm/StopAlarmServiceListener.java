/*
 * Stops AlarmService from the watch list; the tests show the service logging the user out when it
 * is destroyed.
 */
package com.galtelix.android.stockalarm;

import android.content.Intent;
import android.view.View;

final class StopAlarmServiceListener implements View.OnClickListener {

	private StockZiXuan xuan;

	StopAlarmServiceListener(StockZiXuan xuan) {
		this.xuan = xuan;
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		intent.setClass(xuan.getApplicationContext(), AlarmService.class);
		intent.setAction("com.galtelix.android.stockalarm.action.stopservice");
		xuan.stopService(intent);

	}

}
