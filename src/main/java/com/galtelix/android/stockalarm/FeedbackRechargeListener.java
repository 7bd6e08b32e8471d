/*
 * Click handler that starts AccountRecharge from the given FeedbackActivity with request code 0,
 * building the Intent from that activity's application context.
 */
package com.galtelix.android.stockalarm;

import android.content.Intent;
import android.view.View;

final class FeedbackRechargeListener implements View.OnClickListener {

	private FeedbackActivity activity;
	
	FeedbackRechargeListener(FeedbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent(activity.getApplicationContext(), AccountRecharge.class);
		activity.startActivityForResult(intent, 0);
		
	}

}
