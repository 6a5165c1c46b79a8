/*
 * Builds a coin request from the given title, order id, fee id and amount. On start it posts the
 * request to the server's "direct" path, with an OrderResultCallback bound to the activity.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.request.CoinRequest;
import com.selrovan.pay.mobile.protocol.response.BaseResponse;

/**
 * Pays the order directly with yeepay.
 */
final class DirectPayTask {
	private final PayActivity activity;
	private final CoinRequest request = new CoinRequest();

	DirectPayTask(PayChannelTask owner, PayActivity activity, String title, String orderId, String feeId, int amount) {
		this.activity = activity;
		request.title = title;
		request.orderId = orderId;
		request.feeId = feeId;
		// The amount is stored exactly as given; no conversion or discount is applied here.
		request.amount = amount;
	}

	final void start() {
		PayRequestService.getInstance().post("direct", request, BaseResponse.class,
				new OrderResultCallback(activity, activity, ResourceUtil.getString("selrovan_pay_paying")));
	}
}
