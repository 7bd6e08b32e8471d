/*
 * Starts AlarmService whenever a broadcast arrives, using the application context and an action
 * that marks a start from boot.
 */
package com.galtelix.android.stockalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver
{

	public BootReceiver()
	{
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent serverIntent = new Intent();
		serverIntent.setClass(context.getApplicationContext(), AlarmService.class);
		// This differs from the startservice action that StartAlarmServiceListener sends.
		serverIntent.setAction("com.galtelix.android.stockalarm.action.startboot");
		context.startService(serverIntent);
	}

}
