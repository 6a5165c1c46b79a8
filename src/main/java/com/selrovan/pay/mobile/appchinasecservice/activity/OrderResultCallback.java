package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.selrovan.pay.mobile.protocol.response.BaseResponse;
import com.selrovan.pay.mobile.appchinasecservice.callback.ProgressRequestListener;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.appchinasecservice.ui.ToastUtil;

final class OrderResultCallback extends ProgressRequestListener<BaseResponse> {
    private PayActivity activity;

    OrderResultCallback(PayActivity act, Activity ctx, String prompt) {
	super(ctx, prompt);
	this.activity = act;
    }

    @Override
    public final void onResponse(BaseResponse result) {
	super.onResponse(result);

	// On a null reply or a non-zero code, the server message is shown, or a generic error if that
	// message is empty; then showChannels runs.
	if (result == null || result.code != 0) {
	    String errorMsg = result != null ? result.message : null;
	    errorMsg = TextUtils.isEmpty(errorMsg) ? ResourceUtil
		    .getString("selrovan_pay_error") : errorMsg;
	    ToastUtil.show(this.activity, errorMsg);
	    PayActivity.showChannels(this.activity);
	    return;
	}

	this.activity.showPaySuccess();
    }
}
