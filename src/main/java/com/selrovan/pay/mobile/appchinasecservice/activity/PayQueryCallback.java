/*
 * Reply listener for a pay query, bound to one PayActivity; the base ProgressRequestListener
 * handles each reply before the result code picks the next screen.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.app.Activity;

import com.selrovan.pay.mobile.protocol.response.BaseResponse;
import com.selrovan.pay.mobile.appchinasecservice.callback.ProgressRequestListener;

final class PayQueryCallback extends ProgressRequestListener<BaseResponse> {
    private PayActivity activity;

    PayQueryCallback(PayActivity act, Activity ctx, String prompt) {
	super(ctx, prompt);
	this.activity = act;
    }

    @Override
    public final void onResponse(BaseResponse result) {
	super.onResponse(result);

	// Code 0 runs onSignedIn; any other code shows the failure screen.
	if (result.code == 0) {
	    PayActivity.onSignedIn(this.activity);
	} else {
	    this.activity.showFailure();
	}
    }
}
