/*
 * On click, checks the amount typed in AccountRecharge. If the amount is at least 1, it opens a
 * payment page in the default browser, passing the encoded user name and password from
 * StockDataFetcher and the amount exactly as typed.
 */
package com.galtelix.android.stockalarm;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

//登录网站充值，跳入web默认浏览器
final class RechargeClickListener implements View.OnClickListener {
		/** 所属的activity */
		private AccountRecharge recharge;
		/** 构造函数 */
		RechargeClickListener(AccountRecharge start) {
			this.recharge = start;
		}
		/** 金额不少于1时打开充值网页，金额无效时提示 */
		@Override
		public final void onClick(View view) {
			try {
				// parseDouble throws on empty or non-numeric text, which lands in the catch and
				// shows the hint dialog. A valid number below 1, such as 0.5, does nothing at all.
				if ((recharge.amountInput.getText().toString()!=null) && (Double.parseDouble( recharge.amountInput.getText().toString())>=1)){
				
			    Uri uri = Uri.parse("http://www.stockhost.example/stock_android/pay/bill99/send.aspx?user="
							+StockDataFetcher.encode(StockDataFetcher.userName)
							+"&pass="+StockDataFetcher.encode(StockDataFetcher.password)
							+"&orderAmount="+recharge.amountInput.getText().toString());
				Intent rechargeintent = new Intent(Intent.ACTION_VIEW, uri);
				recharge.startActivity(rechargeintent);
			    }
			} catch (Exception e) {
				// Also reached when no activity can handle the VIEW intent, because startActivity
				// throws inside the same try block. The user then sees the same amount hint.
				AlertDialog.Builder builder=new AlertDialog.Builder(recharge);
				builder.setIcon(R.drawable.infoicon);
				builder.setTitle("提示");
				builder.setMessage("选择神州行充值卡方式必须填写充值金额。");
				builder.setPositiveButton(R.string.Ensure,null);
				builder.show();
			}						
		}
	}
