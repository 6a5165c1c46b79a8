/*
 * Dialog button whose click only starts a new ModifyCheckCallback for the activity, so each click
 * runs a fresh check.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.content.DialogInterface;

final class ReloadClickListener implements DialogInterface.OnClickListener {
    final PayActivity activity;

    ReloadClickListener(PayActivity act) {
	this.activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
	new ModifyCheckCallback(this, this.activity).start();
    }
}
