/*
 * App widget provider that, on each update broadcast, replaces any running Timer with a new one
 * that runs PriceWidgetUpdateTask repeatedly at a fixed rate.
 */
package com.galtelix.android.stockalarm;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import java.util.Timer;

/**
 * 桌面小部件，每4秒运行一次更新任务
 */
public class WidgetSmall extends AppWidgetProvider {

	/** 更新任务的计时器，再次更新时先取消前一个 */
	private static Timer timer;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// 开启一个间隔一定时间的widget update event
		if (timer != null)
			timer.cancel();
		// The timer is static because Android builds a new provider object for each broadcast. The
		// static field lets the next onUpdate cancel the previous schedule instead of stacking
		// timers.
		timer = new Timer();
		PriceWidgetUpdateTask updateTask = new PriceWidgetUpdateTask(this,
				context, appWidgetManager);
		// 1毫秒后启动，之后每4秒刷新一次
		timer.scheduleAtFixedRate(updateTask, 1, 4000);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
