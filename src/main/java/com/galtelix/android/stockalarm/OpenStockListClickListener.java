/*
 * Click handler that starts StockZiXuan from its owning activity with request code 0, so the
 * watch-list screen opens on top of the caller.
 */
package com.galtelix.android.stockalarm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

// 打开前往主自选股界面！
final class OpenStockListClickListener implements View.OnClickListener {
		/** 所属的activity */
		private Activity activity;

		/** 构造函数 */
		OpenStockListClickListener(Activity start) {
			this.activity = start;
		}

		@Override
		public final void onClick(View view) {
			Intent intent = new Intent(activity.getApplicationContext(),
					StockZiXuan.class);
			activity.startActivityForResult(intent, 0);
		}
	}
