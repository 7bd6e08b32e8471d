package com.galtelix.android.stockalarm;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class StockZiXuanWebViewClient extends WebViewClient {

	private StockZiXuan xuan;
	
	StockZiXuanWebViewClient(StockZiXuan xuan) {
		this.xuan = xuan;
	}
	
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// Links to the own site are handed to an external viewer and the page is blanked; other links load in the view
		if ("www.stockquote.example".equals(Uri.parse(url).getHost())) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			xuan.startActivity(intent);
			// After the link is handed off, the view is replaced with an empty black page;
			// returning true keeps the WebView from loading it.
			xuan.tipsWebView.loadData("<html><body bgcolor=black></body></html>", "text/html", "utf-8");
			return true;
        }
		// Every other host, including a URL with no host, is loaded by the WebView itself.
		return false;
	}
	
}
