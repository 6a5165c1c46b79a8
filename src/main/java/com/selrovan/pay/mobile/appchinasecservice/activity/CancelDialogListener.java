/*
 * Dialog button listener that only cancels its dialog, which also runs any cancel listener set on
 * that dialog.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    private ExitPrompt prompt;

    CancelDialogListener(ExitPrompt prompt) {
	this.prompt = prompt;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	dialog.cancel();
    }
}
