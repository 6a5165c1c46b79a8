/*
 * Posts the prepared order to the server's "alipay" path. An OrderResultCallback, bound to the
 * payment activity and showing the paying message, handles the reply.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import com.selrovan.pay.mobile.appchinasecservice.payplugin.alipay.AlipayOrder;
import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.response.BaseResponse;

/**
 * Pays the order through Alipay, reached by the payment server.
 */
final class AlipayTask {
	private final PayActivity activity;
	private final AlipayOrder order;

	AlipayTask(PayChannelTask owner, PayActivity activity, AlipayOrder order) {
		this.activity = activity;
		this.order = order;
	}

	/**
	 * Nothing is sent until start is called, and the order object is posted as it was passed in.
	 */
	final void start() {
		PayRequestService.getInstance().post("alipay", order, BaseResponse.class,
				new OrderResultCallback(activity, activity, ResourceUtil.getString("selrovan_pay_paying")));
	}
}
