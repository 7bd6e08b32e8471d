package com.galtelix.android.stockalarm;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import java.util.Timer;

/**
 * 桌面小部件，每4秒运行一次更新任务
 */
public class WidgetSmall extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// 开启一个间隔一定时间的widget update event
		Timer t = new Timer();
		PriceWidgetUpdateTask updateTask = new PriceWidgetUpdateTask(this,
				context, appWidgetManager);
		// 1毫秒后启动，之后每4秒刷新一次
		t.scheduleAtFixedRate(updateTask, 1, 4000);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
