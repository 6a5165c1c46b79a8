/*
 * Handles the order query reply after the base listener's handling. A missing or failed reply
 * shows the failure screen; otherwise the reply becomes the activity's order, its two encrypted
 * keys go into keyStore, and the order id decides between the channel list and saving a tip for
 * this wares and charge point.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.app.Activity;

import com.selrovan.pay.mobile.protocol.response.BaseResponse;
import com.selrovan.pay.mobile.protocol.response.OrderResponse;
import com.selrovan.pay.mobile.appchinasecservice.callback.ProgressRequestListener;
import com.selrovan.pay.mobile.appchinasecservice.utils.DesProxy;
import com.selrovan.pay.mobile.appchinasecservice.utils.StringUtil;

final class OrderQueryCallback extends ProgressRequestListener<BaseResponse> {
    private PayActivity activity;

    OrderQueryCallback(PayActivity act, Activity ctx, String prompt) {
	super(ctx, prompt);
	this.activity = act;
    }

    @Override
    public final void onResponse(BaseResponse result) {
	super.onResponse(result);

	if (result == null || result.code != 0) {
	    this.activity.showFailure();
	    return;
	}

	// A reply with code 0 must be an OrderResponse for this cast to hold.
	this.activity.order = ((OrderResponse) result);

	String orderId = this.activity.order.orderId;
	// Both keys go through DesProxy.decrypt with the same desKey and are stored under fixed names.
	String respKey = DesProxy.decrypt(this.activity.order.encRespKey,
		PayActivity.desKey);
	String modKey = DesProxy.decrypt(this.activity.order.encModKey,
		PayActivity.desKey);
	this.activity.keyStore.put("AppRespKey", respKey);
	this.activity.keyStore.put("AppModKey", modKey);
	// The keys are stored even when no order id came back; a null or empty id takes the tip
	// branch.
	if (orderId != null && !"".equals(orderId)) {
	    String toastKey = this.activity.waresId + "|"
		    + this.activity.chargePoint;
	    this.activity.prefs.remove(toastKey);
	    PayActivity.showChannels(this.activity);
	} else {
	    String toastKey = this.activity.waresId + "|"
		    + this.activity.chargePoint;
	    this.activity.tipType = this.activity.order.tipType;
	    // The activity keeps tipTimes one above the server count while the saved string holds the
	    // server count, e.g. server 2 gives 3 here and "|2|" in prefs.
	    this.activity.tipTimes = (1 + this.activity.order.tipTimes);
	    this.activity.tipKey = this.activity.order.tipKey;
	    String tipValue = this.activity.order.tipType + "|"
		    + this.activity.order.tipTimes + "|"
		    + this.activity.order.tipKey + "|" + "0" + "|"
		    + StringUtil.timestamp();
	    this.activity.prefs.put(toastKey, tipValue);
	    // Dialog 1001 appears only when no "tip" preference exists; otherwise the activity closes
	    // with result -1.
	    if (!this.activity.prefs.has("tip")) {
		this.activity.showDialog(1001);
	    } else {
		this.activity.finishWithResult(-1);
	    }
	}
    }
}
