/*
 * Positive button of the repeat-fee warning; the click only starts a ConfirmCheckCallback, which
 * reaches the activity through this listener's parent.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.content.DialogInterface;

final class ConfirmWarnClickListener implements DialogInterface.OnClickListener {
    final ChannelItemClickListener parent;

    ConfirmWarnClickListener(ChannelItemClickListener p) {
	this.parent = p;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	new ConfirmCheckCallback(this, this.parent.activity).start();
    }
}
