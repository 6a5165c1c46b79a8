/*
 * Runs when the server returns a transaction id for the order. super.onResponse runs first in
 * every case. A non-zero code shows the generic error toast and stops there. Otherwise a
 * ChargeRequest carrying that id, the page's amountCents and the chosen channel is sent, and
 * CardChargeCallback handles its reply, closing the page on success.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.app.Activity;

import com.selrovan.pay.mobile.appchinasecservice.callback.ProgressRequestListener;
import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.ui.ToastUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.request.ChargeRequest;
import com.selrovan.pay.mobile.protocol.response.TransIdResponse;

/**
 * With the bean order's transaction id, charges the amount through the gateway of the channel:
 * 1 Alipay, 2 bank card, 3 yeepay.
 */
final class AliTransIdCallback extends ProgressRequestListener<TransIdResponse> {
	private final AliPayClickListener owner;
	private final int channel;

	AliTransIdCallback(AliPayClickListener owner, Activity activity, String prompt, int channel) {
		super(activity, prompt);
		this.owner = owner;
		this.channel = channel;
	}

	@Override
	public final void onResponse(TransIdResponse response) {
		super.onResponse(response);
		if (response.code != 0) {
			ToastUtil.show(owner.page.activity, ResourceUtil.getString("selrovan_pay_error"));
			return;
		}
		ChargeRequest request = new ChargeRequest();
		request.transId = response.transId;
		// The amount is read from the page when the reply arrives, not when the order was made.
		request.amount = owner.page.amountCents;
		request.channelType = channel;
		request.type = 7;
		PayRequestService.getInstance().sendCharge(owner.page.activity, request,
				new CardChargeCallback(owner.page, owner.page.activity, ResourceUtil.getString("szfcard_charging")));
	}
}
