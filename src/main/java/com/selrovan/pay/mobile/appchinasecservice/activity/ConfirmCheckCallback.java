package com.selrovan.pay.mobile.appchinasecservice.activity;

import com.selrovan.pay.mobile.appchinasecservice.PayFormHost;

/**
 * Result of the check started from the repeat-fee warning. True runs onSignedIn and false runs
 * onSignInFailed.
 */
final class ConfirmCheckCallback extends PayFormHost {
    private ConfirmWarnClickListener parent;

    ConfirmCheckCallback(ConfirmWarnClickListener p, PayActivity act) {
	super(act);
	this.parent = p;
    }

    @Override
    public final void onResult(boolean success) {
	if (success)
	    PayActivity.onSignedIn(this.parent.parent.activity);
	else
	    PayActivity.onSignInFailed(this.parent.parent.activity);
    }
}
