/*
 * Timer task that writes each watched stock as one line of name, price and change percent into the
 * small home-screen widget. It reads the static StockDataFetcher.watchList on the timer thread and
 * pushes a single RemoteViews to every placed WidgetSmall.
 */
package com.galtelix.android.stockalarm;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.TimerTask;

/**
 * 桌面小部件的更新任务：把自选股的名称、价格和涨跌幅写入小部件
 */
final class PriceWidgetUpdateTask extends TimerTask {

	private WidgetSmall widget;
	private Context context;
	private AppWidgetManager appWidgetManager;

	PriceWidgetUpdateTask(WidgetSmall widget, Context context, AppWidgetManager appWidgetManager) {
		this.widget = widget;
		this.context = context;
		this.appWidgetManager = appWidgetManager;
	}

	@Override
	public void run() {
		StringBuilder text = new StringBuilder();
		for (StockWatchItem item : StockDataFetcher.watchList) {
			// A stock named A at 10.5 and 1.2 gives "A  10.5  1.2%"; an empty list leaves the
			// widget text empty.
			text.append(item.name).append("  ").append(item.price).append("  ")
					.append(item.changePercent).append("%\n");
		}
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_small);
		views.setTextViewText(R.id.widgetText, text);
		// getAppWidgetIds returns every placed instance of this widget, so each copy gets the same
		// text.
		appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetSmall.class)), views);
	}

}
