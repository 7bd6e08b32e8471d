/*
 * Click handler on the help screen that opens AccountBuyActivity with request code 0, building the
 * Intent on the application context and launching it through the owning activity.
 */
package com.galtelix.android.stockalarm;

import android.content.Intent;
import android.view.View;

//打开帐号购买界面
final class BuyAccountClickListener implements View.OnClickListener {
		/** 所属的activity */
		private HelpActivity activity;

		/** 构造函数 */
		BuyAccountClickListener(HelpActivity start) {
			this.activity = start;
		}

		@Override
		public final void onClick(View view) {
			Intent intent = new Intent(activity.getApplicationContext(),
					AccountBuyActivity.class);
			activity.startActivityForResult(intent, 0);
		}
	}
