/*
 * Opens RegisterActivity from the login screen, for a result with request code 0.
 */
package com.galtelix.android.stockalarm;

import android.content.Intent;
import android.view.View;

final class RegisterClickListener implements View.OnClickListener {

	private StockAlarmLogin2 login;

	RegisterClickListener(StockAlarmLogin2 login) {
		this.login = login;
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent(login.getApplicationContext(), RegisterActivity.class);
		login.startActivityForResult(intent, 0);

	}

}
