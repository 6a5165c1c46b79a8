/*
 * Dialog button listener whose click cancels the dialog, so its cancel listener runs, with no
 * other effect here.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    private PayActivity activity;

    DialogDismissListener(PayActivity act) {
	activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	dialog.cancel();
    }
}
