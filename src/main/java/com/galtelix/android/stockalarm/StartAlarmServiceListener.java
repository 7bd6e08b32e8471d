/*
 * Starts AlarmService from the watch list with the startservice action.
 */
package com.galtelix.android.stockalarm;

import android.content.Intent;
import android.view.View;

final class StartAlarmServiceListener implements View.OnClickListener {

	private StockZiXuan xuan;

	StartAlarmServiceListener(StockZiXuan xuan) {
		this.xuan = xuan;
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		intent.setClass(xuan.getApplicationContext(), AlarmService.class);
		// This differs from the startboot action that BootReceiver sends.
		intent.setAction("com.galtelix.android.stockalarm.action.startservice");
		xuan.startService(intent);

	}

}
