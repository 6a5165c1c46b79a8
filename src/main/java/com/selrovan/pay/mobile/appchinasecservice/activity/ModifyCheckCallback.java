package com.selrovan.pay.mobile.appchinasecservice.activity;

import com.selrovan.pay.mobile.appchinasecservice.PayFormHost;

/**
 * Result of the check started by ReloadClickListener: success runs onSignedIn and failure runs
 * onSignInFailed.
 */
final class ModifyCheckCallback extends PayFormHost {
	final ReloadClickListener parent;

	ModifyCheckCallback(ReloadClickListener p, PayActivity act) {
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
