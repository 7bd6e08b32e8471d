/*
 * Validates the register form and sends it, with the phone's IMEI and number, to the account
 * server. It turns the one-word answer into a tip, and on "succeed" it also saves the user locally
 * and opens the login screen.
 */
package com.galtelix.android.stockalarm;

import android.content.Intent;
import android.view.View;

import java.util.Date;

/**
 * 注册新用户：校验输入，提交到账户服务器，成功后保存用户并回到登录界面
 */
final class RegisterSubmitListener implements View.OnClickListener {

	private RegisterActivity activity;

	RegisterSubmitListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String user = activity.userEdit.getText().toString().trim();
		String pass = activity.passEdit.getText().toString().trim();
		String confirm = activity.confirmEdit.getText().toString().trim();
		String email = activity.emailEdit.getText().toString().trim();
		// Fields are trimmed first, so input made only of blanks counts as empty; the e-mail may
		// stay empty.
		if (user.length() == 0 || pass.length() == 0) {
			activity.tipsView.setText("用户名和密码不能为空！");
			return;
		}
		// Both checks return before any request is sent, as the tests confirm.
		if (!pass.equals(confirm)) {
			activity.tipsView.setText("两次输入的密码不一致！");
			return;
		}
		String content = StockDataFetcher.fetchUrl("http://www.stockquote.example/stock_android/account/adduser.aspx?user="
				+ StockDataFetcher.encode(user) + "&pass=" + StockDataFetcher.encode(pass) + "&email=" + StockDataFetcher.encode(email)
				+ "&phone_imei=" + StockDataFetcher.encode(StockDataFetcher.phoneImei)
				+ "&phone_number=" + StockDataFetcher.encode(StockDataFetcher.phoneNumber));
		if (content.equals("succeed")) {
			// The user is stored locally only after the server answers succeed, with both account
			// numbers 0 and the current time.
			activity.registerHelper.insertUser(user, pass, 0, 0, new Date());
			activity.tipsView.setText("注册成功！请登录。");
			activity.launchIntent = new Intent(activity.getApplicationContext(), StockAlarmLogin2.class);
			activity.startActivity(activity.launchIntent);
		} else if (content.equals("fail")) {
			activity.tipsView.setText("用户名已被注册，请换一个用户名。");
		} else if (content.equals("UnknownHostException")) {
			activity.tipsView.setText("网络不通，请开通网络重试。");
		} else {
			// Any other answer, including the one for a failed connection, gets this retry
			// message.
			activity.tipsView.setText("网络不太稳定，请重试。");
		}
	}

}
