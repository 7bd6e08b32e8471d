/*
 * Click handler that opens PreferenceActivity from any owning activity with request code 0. It
 * keeps that activity only so the launch can go through it.
 */
package com.galtelix.android.stockalarm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

// 打开配置界面
final class OpenPreferenceClickListener implements View.OnClickListener {
		/** 所属的activity */
		private Activity activity;

		/** 构造函数 */
		OpenPreferenceClickListener(Activity start) {
			this.activity = start;
		}

		@Override
		public final void onClick(View view) {
			Intent intent = new Intent(activity.getApplicationContext(),
					PreferenceActivity.class);
			activity.startActivityForResult(intent, 0);
		}
	}
