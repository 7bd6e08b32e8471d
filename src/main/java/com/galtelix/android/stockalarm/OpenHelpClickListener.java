/*
 * Click handler that starts HelpActivity from whichever activity owns it, using
 * startActivityForResult with request code 0 and an Intent built on the application context.
 */
package com.galtelix.android.stockalarm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

// 打开帮助界面
final class OpenHelpClickListener implements View.OnClickListener {
		/** 所属的activity */
		private Activity activity;

		/** 构造函数 */
		OpenHelpClickListener(Activity start) {
			this.activity = start;
		}

		@Override
		public final void onClick(View view) {
			Intent intent = new Intent(activity.getApplicationContext(),
					HelpActivity.class);
			activity.startActivityForResult(intent, 0);
		}
	}
