/*
 * Click listener that opens FeedbackActivity from the FeedbackActivity it belongs to, for a result
 * with request code 0.
 */
package com.galtelix.android.stockalarm;

import android.content.Intent;
import android.view.View;

final class FeedbackButtonListener implements View.OnClickListener {

	private FeedbackActivity activity;
	
	FeedbackButtonListener(FeedbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(activity.getApplicationContext(), FeedbackActivity.class);
		activity.startActivityForResult(intent, 0);
		
	}


}
