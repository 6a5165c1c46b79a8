package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.content.DialogInterface;

/**
 * Finishes the owning activity with result 0, the same as ExitClickListener.
 */
final class RetryDialogListener implements DialogInterface.OnClickListener {

    private ExitPrompt activity;

    RetryDialogListener(ExitPrompt act) {
	this.activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	this.activity.activity.finishWithResult(0);
    }
}
