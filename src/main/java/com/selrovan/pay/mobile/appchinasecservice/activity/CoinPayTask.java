/*
 * Posts the given coin request unchanged to the server's "coin" path. An OrderResultCallback bound
 * to the activity shows the paying message and handles the reply.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.request.CoinRequest;
import com.selrovan.pay.mobile.protocol.response.BaseResponse;

/**
 * Pays the order with the bank card (coin) gateway.
 */
final class CoinPayTask {
	private final PayActivity activity;
	private final CoinRequest request;

	CoinPayTask(PayChannelTask owner, PayActivity activity, CoinRequest request) {
		this.activity = activity;
		this.request = request;
	}

	/**
	 * The caller builds the request; this class only sends it when start runs.
	 */
	final void start() {
		PayRequestService.getInstance().post("coin", request, BaseResponse.class,
				new OrderResultCallback(activity, activity, ResourceUtil.getString("selrovan_pay_paying")));
	}
}
