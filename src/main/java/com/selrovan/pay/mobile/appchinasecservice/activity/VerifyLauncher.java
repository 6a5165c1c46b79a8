/*
 * Click listener that, on every click, builds a new VerifyCallback from itself and the activity
 * and starts it.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;

/**
 * Opens the sign-in form.
 */
final class VerifyLauncher implements View.OnClickListener {
	final PayActivity activity;

	VerifyLauncher(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		new VerifyCallback(this, activity).start();
	}
}
