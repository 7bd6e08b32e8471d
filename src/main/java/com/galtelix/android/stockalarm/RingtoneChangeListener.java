/*
 * Preference listener that copies the newly chosen ringtone into the static
 * StockDataFetcher.ringtone.
 */
package com.galtelix.android.stockalarm;

import android.preference.Preference;

/**
 * 铃声变更监听器：新铃声交给预警服务的通知使用
 */
final class RingtoneChangeListener implements
			Preference.OnPreferenceChangeListener {
		/** 所属的activity */
		private PreferenceActivity activity;

		/** 构造函数 */
		RingtoneChangeListener(PreferenceActivity start) {
			this.activity = start;
		}

		/** 保存新铃声 */
		@Override
		public final boolean onPreferenceChange(Preference preference, Object newValue)  {
			// String.valueOf turns a null value into the text "null". Returning true lets the
			// preference keep the new value.
			StockDataFetcher.ringtone = String.valueOf(newValue);
			// 接受新值
			return true;
		}
	}
