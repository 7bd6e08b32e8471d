/*
 * Loads the help page into a WebView, passing the current user name and password as query
 * parameters encoded by StockDataFetcher.encode. It also wires the navigation buttons and makes
 * the back key step through page history before leaving. The other lifecycle overrides only call
 * the superclass.
 */
package com.galtelix.android.stockalarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class HelpActivity extends Activity
{
	private WebView	webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		webView = (WebView) findViewById(R.id.webviewHelp);
		// With a WebViewClient set, links load inside this WebView instead of an external browser,
		// which gives canGoBack a history to walk.
		webView.setWebViewClient(new WebViewClient());
		String helpurl = "http://www.stockservice.example/stock_android/help.aspx"
				+ "?user_name=" + StockDataFetcher.encode(StockDataFetcher.userName) + "&pass=" + StockDataFetcher.encode(StockDataFetcher.password);
		webView.loadUrl(helpurl);

		((Button) findViewById(R.id.buttonAlarm)).setOnClickListener(new OpenStockListClickListener(this));
		((Button) findViewById(R.id.buttonAccount)).setOnClickListener(new BuyAccountClickListener(this));
		((Button) findViewById(R.id.buttonConfig)).setOnClickListener(new OpenPreferenceClickListener(this));
		((Button) findViewById(R.id.buttonHelp)).setOnClickListener(new OpenHelpClickListener(this));
		((Button) findViewById(R.id.buttonLogin)).setOnClickListener(new OpenLoginClickListener(this));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed while the WebView has history; at the first page it falls through to
		// the default handling, which finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
		{
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

}
