/*
 * Dialog button that closes the activity with result code 0, reaching it through the ExitPrompt
 * passed in.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.content.DialogInterface;

final class RetryDialogListener implements DialogInterface.OnClickListener {

    private ExitPrompt prompt;

    RetryDialogListener(ExitPrompt prompt) {
	this.prompt = prompt;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	this.prompt.activity.finishWithResult(0);
    }
}
