/*
 * Preference listener that shows a notice about picking a refresh interval whenever the
 * refresh-rate preference changes, then returns true so the new value is stored. It reschedules no
 * timer itself; StockZiXuan reads StockDataFetcher.refreshRateMs only when it starts its timer.
 */
package com.galtelix.android.stockalarm;

import android.app.AlertDialog;
import android.preference.Preference;

/**
 * 监听事件：当改变刷新频率时，给以提示
 */
final class RefreshRateWarningListener implements
			Preference.OnPreferenceChangeListener {
		/** 所属的activity */
		private PreferenceActivity activity;

		/** 构造函数 */
		RefreshRateWarningListener(PreferenceActivity start) {
			this.activity = start;
		}

		/** 显示数据刷新提示 */
		@Override
		public final boolean onPreferenceChange(Preference preference, Object newValue)  {
			AlertDialog.Builder adb = new AlertDialog.Builder(activity);
			adb.setIcon(R.drawable.infoicon);
			adb.setTitle("数据刷新提示：");
			adb.setMessage("数据刷新频率已经改变，注意根据您的实际需要设定刷新频率，如果您是3G套餐用户，可以设置为4秒，如果您数据流量套餐很低，请设置频率为8秒以上。");
			adb.setPositiveButton(R.string.Ensure, null);
			// 显示一个对话框
			adb.show();
			// 接受新值
			return true;
		}
	}
