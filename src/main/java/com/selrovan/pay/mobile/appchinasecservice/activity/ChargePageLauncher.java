/*
 * Click handler on the balance line: it clears the secure flag and opens a charge page in
 * mainLayout2, keeping that page as the activity's pending task.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;

/**
 * Opens the charge page in place of the channels.
 */
final class ChargePageLauncher implements View.OnClickListener {
	final PayActivity activity;

	ChargePageLauncher(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.isSecure = false;
		activity.pendingTask = new ProgressCallback(this, activity, activity.mainLayout2);
		activity.pendingTask.show();
	}
}
