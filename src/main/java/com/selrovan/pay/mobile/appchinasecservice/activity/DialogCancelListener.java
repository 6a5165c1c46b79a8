/*
 * Negative button of ChannelItemClickListener's repeat-fee warning; it cancels the dialog and
 * opens no payment panel.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    private PayActivity activity;

    DialogCancelListener(PayActivity act) {
	this.activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	dialog.cancel();
    }
}
