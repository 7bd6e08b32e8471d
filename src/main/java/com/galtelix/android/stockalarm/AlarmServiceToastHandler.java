/*
 * Shows a short toast with the fixed text test, using the service's application context, for every
 * message it handles; the message contents are ignored.
 */
package com.galtelix.android.stockalarm;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class AlarmServiceToastHandler extends Handler {

	private AlarmService service;

	AlarmServiceToastHandler(AlarmService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message message) {
		Toast.makeText(service.getApplicationContext(), "test", Toast.LENGTH_SHORT).show();
	}

}
