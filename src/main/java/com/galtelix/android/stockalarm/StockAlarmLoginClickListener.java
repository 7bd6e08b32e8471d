/*
 * Handles the login button by sending the typed name and password, along with the phone
 * identifiers, to the account server and then acting on the reply text. A reply that starts with
 * name= fills the shared session fields in StockDataFetcher, saves the account in the local
 * database, loads the stock list, refreshes quotes and opens StockZiXuan. Any other reply, and any
 * failure, only sets a message in tipsView.
 */
package com.galtelix.android.stockalarm;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class StockAlarmLoginClickListener implements View.OnClickListener {

	private StockAlarmLogin2 login;
	
	StockAlarmLoginClickListener(StockAlarmLogin2 login) {
		this.login = login;
	}
	
    public void onClick(View v) {
    	
    	
    	try {
	    	String userName = login.userEdit.getText().toString().trim();
			String password = login.passEdit.getText().toString().trim();
	
			
			String url = "http://www.stockquote.example/stock_android/account/register3.aspx?user=" + StockDataFetcher.encode(userName) + "&pass=" + StockDataFetcher.encode(password) + "&phone_imei=" + StockDataFetcher.encode(StockDataFetcher.phoneImei) + "&phone_number=" + StockDataFetcher.encode(StockDataFetcher.phoneNumber);
    		HttpGet httpRequest = new HttpGet(url);
			
    		HttpParams httpParams = new BasicHttpParams();
			// Connect and read both time out after 3 seconds, so a stalled server ends in the
			// general catch with its retry message.
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 3000);
			
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpClient.execute(httpRequest);
			
			byte[] buffer = new byte[4096];
			int i;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream is =response.getEntity().getContent();
			while ((i = is.read(buffer)) != -1) {
				baos.write(buffer, 0, i);
			}
			httpClient.getConnectionManager().shutdown();
			String content = baos.toString();
			
			// Replies are matched as exact strings; anything not recognised falls through to the
			// generic retry message.
			if (content.equals("fail")) {
				login.tipsView.setText("用户名或密码错误！");
			}
			else if (content.equals("loginedin")) {
				login.tipsView.setText("此用户已登录！请不要使用别人的账户。如有问题，请联系我们。");
			}
			else if (content.startsWith("name=")) {
				String[] params = content.split("&");
				for (int i2 = 0; i2 < params.length; i2++) {
					// Each pair splits at its first '=', so a value may itself contain '=', and an
					// entry with no '=' is skipped; for example name=a&account_type=2 sets
					// userName to a and accountType to 2.
					int loc = params[i2].indexOf('=');
					if (loc == -1) continue;
					String param = params[i2].substring(0, loc);
					String value = params[i2].substring(loc + 1);
					if (param.equals("name")) {
						StockDataFetcher.userName = value;
					}
					if (param.equals("pass")) {
						StockDataFetcher.password = value;
					}
					if (param.equals("account_value")) {
						// A non-numeric value throws here and lands in the outer catch, so nothing
						// is saved and the list is not loaded.
						StockDataFetcher.accountValue = new Integer(value);
					}
					if (param.equals("account_type")) {
						StockDataFetcher.accountType = new Integer(value);
					}
					if (param.equals("expire_time")) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date date = null;
						// An unparseable expiry leaves expireTime null instead of stopping the
						// login.
						try {
							date = sdf.parse(value);
						} catch (Exception e) {
							e.printStackTrace();
						}
						StockDataFetcher.expireTime = date;
					}
				}
				
				Cursor accountCursor = login.dbHelper.queryAllUsers();
				
                // Updates when the table already holds any row and inserts otherwise; the row gets
                // the typed name and password, not the values the server sent back.
                if (accountCursor.moveToFirst()) {
                	login.dbHelper.updateUser(
					userName, password, StockDataFetcher.accountValue, StockDataFetcher.accountType, StockDataFetcher.expireTime);
                }
                else {
                	login.dbHelper.insertUser(
                			userName, password, StockDataFetcher.accountValue, StockDataFetcher.accountType, StockDataFetcher.expireTime);
                }
                accountCursor.close();
                
                login.loadStockList();
                
				// Constructing a StockDataFetcher builds the shared client that refreshQuotes
				// uses, so it must come before the refresh.
				new StockDataFetcher();
				StockDataFetcher.refreshQuotes();
				login.intent = new Intent(login.getApplicationContext(), StockZiXuan.class);
				login.startActivityForResult(login.intent, 1);
			}
			else {
				login.tipsView.setText("登陆出现问题，请重试。");
			}
			
		} catch (UnknownHostException e) {
			// UnknownHostException is caught ahead of the general Exception so that it gets its
			// own no-network message.
			login.tipsView.setText("网络不通，请开通网络重试。");
			e.printStackTrace();
		} catch (Exception e) {
			login.tipsView.setText("网络不太稳定，请重试。");
			e.printStackTrace();
		}
	
    	
    }
    
}
