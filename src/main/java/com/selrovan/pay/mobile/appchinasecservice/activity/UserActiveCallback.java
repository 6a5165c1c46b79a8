package com.selrovan.pay.mobile.appchinasecservice.activity;

import com.selrovan.pay.mobile.appchinasecservice.PayFormHost;

/**
 * Result of the check started by the "useractive" span: success runs access$6100 and failure runs
 * access$6200.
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
	    PayActivity.access$6100(this.parent.activity);
	else
	    PayActivity.access$6200(this.parent.activity);
    }
}
