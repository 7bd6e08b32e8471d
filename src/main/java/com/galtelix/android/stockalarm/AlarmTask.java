/*
 * One tick of the alarm timer. When the calendar date changes it first deletes the one-day alarm
 * lines. It reloads the watch list when the data was marked changed or the day is new, then
 * refreshes quotes and posts a notification with alertLog when a line was crossed.
 */
package com.galtelix.android.stockalarm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

/**
 * 预警任务：刷新行情，检查预警线，有预警时发出通知
 */
final class AlarmTask extends TimerTask {

	private AlarmService service;
	/** 上次运行的日期 */
	private String lastDay;

	AlarmTask(AlarmService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// 换日时删除一日预警线
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// On the first run lastDay is null, so nothing is deleted; lastDay "2000-01-01" against
		// today's date makes newDay true.
		boolean newDay = lastDay != null && !lastDay.equals(today);
		lastDay = today;
		if (newDay) {
			service.deleteOneDayAlarm();
		}
		// 自选股或预警线被删除后或换日后重新读入
		if (StockDataFetcher.takeDataReady() || newDay) {
			// The alarm delete listeners call setDataReady, so a deleted line is dropped here on
			// the next tick.
			service.loadStockItems();
		}
		StockDataFetcher.refreshQuotes();
		if (StockDataFetcher.checkAlerts()) {
			service.showNotification(StockDataFetcher.alertLog);
		}
	}

}
