/*
 * Clickable text span whose action string decides the click. "useractive" reports event 8 and
 * starts a UserActiveCallback check. "usercharge" reports event 9, clears isSecure and opens a
 * ChargeCallback page kept as pendingTask. "quickcharge" does the same only when showBalance is
 * set and otherwise shows sign-in; any other action does nothing.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.text.style.ClickableSpan;
import android.view.View;

import com.selrovan.pay.log.LogServiceReporter;

final class AgreementSpan extends ClickableSpan {
	final PayActivity activity;
	private String action;

	AgreementSpan(PayActivity activity, String action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public final void onClick(View view) {
		if ("useractive".equals(action)) {
			LogServiceReporter.getInstance(activity).report(8, "");
			new UserActiveCallback(this, activity).start();
		} else if ("usercharge".equals(action) || "quickcharge".equals(action)) {
			if (!"quickcharge".equals(action) || PayActivity.showBalance) {
				LogServiceReporter.getInstance(activity).report(9, "");
				activity.isSecure = false;
				activity.pendingTask = new ChargeCallback(this, activity,
						activity.mainLayout2);
				activity.pendingTask.show();
			} else {
				PayActivity.showSignIn(activity);
			}
		}
	}
}
