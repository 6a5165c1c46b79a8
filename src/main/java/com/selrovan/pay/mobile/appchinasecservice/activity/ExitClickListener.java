/*
 * Dialog button that reports event 6 and then closes the activity through finishWithResult(0); the
 * report is made first, while the activity is still live.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.content.DialogInterface;

import com.selrovan.pay.log.LogServiceReporter;

final class ExitClickListener implements DialogInterface.OnClickListener {
    private PayActivity activity;

    ExitClickListener(PayActivity act) {
	activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialog,
	    int which) {
	LogServiceReporter.getInstance(this.activity).report(6, "");
	this.activity.finishWithResult(0);
    }
}
