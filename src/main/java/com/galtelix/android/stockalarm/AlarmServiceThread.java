/*
 * Background thread that starts the alarm service's work. It checks the account only when a user
 * name is set, then starts a Timer that runs AlarmTask and hands that Timer to the service.
 */
package com.galtelix.android.stockalarm;

import java.util.Timer;

/**
 * 预警服务启动线程：先在后台核对已登录的账户，再按刷新频率安排预警任务
 */
final class AlarmServiceThread extends Thread {

	private AlarmService service;

	AlarmServiceThread(AlarmService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (StockDataFetcher.userName != null)
			service.checkAccount();
		Timer timer = new Timer();
		// A delay of 0 runs the first tick at once, and later ticks follow every refreshRateMs,
		// which is read only here.
		timer.schedule(new AlarmTask(service), 0, StockDataFetcher.refreshRateMs);
		// Set only after checkAccount returns, so service.timer stays null while that call waits
		// on the network.
		service.timer = timer;
	}

}
