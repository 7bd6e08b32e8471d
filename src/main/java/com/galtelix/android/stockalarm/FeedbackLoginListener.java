/*
 * Click handler that starts StockAlarmLogin2 from the given FeedbackActivity with request code 0,
 * building the Intent from that activity's application context.
 */
package com.galtelix.android.stockalarm;

import android.content.Intent;
import android.view.View;

final class FeedbackLoginListener implements View.OnClickListener {

	private FeedbackActivity activity;
	
	FeedbackLoginListener(FeedbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(activity.getApplicationContext(), StockAlarmLogin2.class);
		activity.startActivityForResult(intent, 0);
		
	}


}
