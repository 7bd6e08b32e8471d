/*
 * Preference listener that, on every change, shows an informational dialog about when the new
 * setting takes effect and then returns true so the change is saved. The dialog has only a confirm
 * button with no action attached. The listener itself stops or restarts nothing.
 */
package com.galtelix.android.stockalarm;

import android.app.AlertDialog;
import android.preference.Preference;

/**
 * 配置变更监听器，提示用户新配置何时生效。
 */
final class ConfigEnableListener implements
			Preference.OnPreferenceChangeListener {
		/** 所属的activity */
		private PreferenceActivity activity;
		/** 构造函数 */
		ConfigEnableListener(PreferenceActivity start) {
			this.activity = start;
		}
		/** 显示配置启用提示 */
		@Override
		public final boolean onPreferenceChange(Preference preference, Object newValue)  {
			AlertDialog.Builder adb = new AlertDialog.Builder(activity);
			adb.setIcon(R.drawable.infoicon);
			adb.setTitle("配置启用提示：");
			adb.setMessage("您若勾选本项，关闭本配置将立即先关闭服务然后重启服务，应用新配置，否则您只能手动重启预警服务。或者待下次启动程序时生效。");
			adb.setPositiveButton(R.string.Ensure, null);
			// 显示一个对话框
			adb.show();
			// 接受新值
			return true;
		}
	}
