/*
 * Click handler that starts PreferenceActivity from the given FeedbackActivity with request code
 * 0, building the Intent from that activity's application context.
 */
package com.galtelix.android.stockalarm;

import android.content.Intent;
import android.view.View;

final class FeedbackPreferenceListener implements View.OnClickListener {

	private FeedbackActivity activity;
	
	FeedbackPreferenceListener(FeedbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(activity.getApplicationContext(), PreferenceActivity.class);
		activity.startActivityForResult(intent, 0);
		
	}


}
