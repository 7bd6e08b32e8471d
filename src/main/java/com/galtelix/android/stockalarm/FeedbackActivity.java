/*
 * Shows the feedback web page in a WebView and wires seven navigation buttons, each to a listener
 * built with this activity. The remaining lifecycle overrides only call the superclass.
 */
package com.galtelix.android.stockalarm;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;

public class FeedbackActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById runs, or every lookup returns null and the
		// listener wiring below throws.
		setContentView(R.layout.feedback);
		final WebView webViewFeedback = (WebView) findViewById(R.id.webviewFeedback);

		webViewFeedback.loadUrl("http://www.stockservice.example/stock_android/feedback.aspx");

		((Button) findViewById(R.id.buttonZiXuan)).setOnClickListener(new OpenStockListClickListener(this));
		((Button) findViewById(R.id.buttonAccount)).setOnClickListener(new FeedbackBuyListener(this));
		((Button) findViewById(R.id.ButtonRecharge)).setOnClickListener(new FeedbackRechargeListener(this));
		((Button) findViewById(R.id.buttonConfig)).setOnClickListener(new FeedbackPreferenceListener(this));
		((Button) findViewById(R.id.buttonHelp)).setOnClickListener(new FeedbackHelpListener(this));
		((Button) findViewById(R.id.buttonFeedback)).setOnClickListener(new FeedbackButtonListener(this));
		((Button) findViewById(R.id.buttonLogin)).setOnClickListener(new FeedbackLoginListener(this));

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
