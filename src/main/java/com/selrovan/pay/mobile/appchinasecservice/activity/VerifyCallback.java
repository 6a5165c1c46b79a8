package com.selrovan.pay.mobile.appchinasecservice.activity;

import com.selrovan.pay.mobile.appchinasecservice.PayFormHost;

/**
 * Check result for VerifyLauncher: success runs onSignedIn and failure runs onSignInFailed.
 */
final class VerifyCallback extends PayFormHost {
    final VerifyLauncher parent;

    VerifyCallback(VerifyLauncher p, PayActivity act) {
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
