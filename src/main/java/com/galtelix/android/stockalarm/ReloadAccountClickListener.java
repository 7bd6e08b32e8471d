/*
 * Click handler that reloads account information by starting a fresh AccountBuyActivity on top of
 * the current one, with request code 0. The current screen is not finished.
 */
package com.galtelix.android.stockalarm;

import android.content.Intent;
import android.view.View;

// 刷新帐号信息
final class ReloadAccountClickListener implements View.OnClickListener {
		/** 所属的activity */
		private AccountBuyActivity activity;

		/** 构造函数 */
		ReloadAccountClickListener(AccountBuyActivity start) {
			this.activity = start;
		}

		@Override
		public final void onClick(View view) {
			Intent intent = new Intent(activity.getApplicationContext(),
					AccountBuyActivity.class);
			activity.startActivityForResult(intent, 0);
		}
	}
