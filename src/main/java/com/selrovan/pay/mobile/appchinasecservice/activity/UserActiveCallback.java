package com.selrovan.pay.mobile.appchinasecservice.activity;

import com.selrovan.pay.mobile.appchinasecservice.PayFormHost;

/**
 * Result of the check started by the "useractive" span: success runs onSignedIn and failure runs
 * onSignInFailed.
 */
final class UserActiveCallback extends PayFormHost {
    final AgreementSpan parent;

    UserActiveCallback(AgreementSpan p, PayActivity act) {
	super(act);
	this.parent = p;
    }

    @Override
    public final void onResult(boolean success) {
	if (success)
	    PayActivity.onSignedIn(this.parent.activity);
	else
	    PayActivity.onSignInFailed(this.parent.activity);
    }
}
