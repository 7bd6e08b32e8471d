/*
 * Click handler whose onClick does nothing, so a button given this listener accepts taps without
 * any effect.
 */
package com.galtelix.android.stockalarm;

import android.view.View;

//不做任何事情的按钮监听器
final class NoOpClickListener implements View.OnClickListener {
		/** 所属的activity */
		private AccountRecharge recharge;

		/** 构造函数 */
		NoOpClickListener(AccountRecharge start) {
			this.recharge = start;
		}

		@Override
		public final void onClick(View view) {
		}
	}
