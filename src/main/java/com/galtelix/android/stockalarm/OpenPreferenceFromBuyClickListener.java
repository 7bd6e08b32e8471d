/*
 * Same launch of PreferenceActivity as OpenPreferenceClickListener, but the owner is typed as
 * AccountBuyActivity. Request code 0; the Intent is built on the application context.
 */
package com.galtelix.android.stockalarm;

import android.content.Intent;
import android.view.View;

// 打开配置界面
final class OpenPreferenceFromBuyClickListener implements View.OnClickListener {
		/** 所属的activity */
		private AccountBuyActivity activity;

		/** 构造函数 */
		OpenPreferenceFromBuyClickListener(AccountBuyActivity start) {
			this.activity = start;
		}

		@Override
		public final void onClick(View view) {
			Intent intent = new Intent(activity.getApplicationContext(),
					PreferenceActivity.class);
			activity.startActivityForResult(intent, 0);
		}
	}
