package com.selrovan.pay.mobile.appchinasecservice.activity;

import com.selrovan.pay.mobile.appchinasecservice.PayFormHost;

/**
 * Result of the check started from the repeat-fee warning. True runs access$6100 and false runs
 * access$6200.
 */
final class ConfirmCheckCallback extends PayFormHost {
    private ConfirmWarnClickListener parent;

    ConfirmCheckCallback(ConfirmWarnClickListener p, PayActivity act) {
	super(act);
	this.parent = p;
    }

    @Override
    public final void onResult(boolean paramBoolean) {
	if (paramBoolean)
	    PayActivity.access$6100(this.parent.parent.activity);
	else
	    PayActivity.access$6200(this.parent.parent.activity);
    }
}
