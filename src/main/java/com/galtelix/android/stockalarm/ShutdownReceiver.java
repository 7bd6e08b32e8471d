/*
 * Calls StockDataFetcher.logout whenever a broadcast reaches this receiver, whatever the intent's
 * action.
 */
package com.galtelix.android.stockalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShutdownReceiver extends BroadcastReceiver
{

	public ShutdownReceiver()
	{
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		StockDataFetcher.logout();
	}

}
