/*
 * Builds a carrier billing request from the stored dc string and the charge page's channel type,
 * then posts it to the server's "huajian/pay" path. The reply goes to a CardChargeCallback that
 * gets the same page, activity and progress message.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.app.Activity;

import com.selrovan.pay.mobile.appchinasecservice.payplugin.PayPluginConfig;
import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.core.model.HuajianOrderRequest;
import com.selrovan.pay.mobile.protocol.response.TransIdResponse;

/**
 * Has the carrier (Huajian) bill the phone for the product dc ("channelId#pluginId#serialId").
 */
final class ProductQueryTask {
	private final ProductQueryCallback owner;
	private final Activity activity;
	private final String dc;
	private final String message;

	ProductQueryTask(ProductQueryCallback owner, Activity activity, PayPluginConfig config, String dc, String message) {
		this.owner = owner;
		this.activity = activity;
		this.dc = dc;
		this.message = message;
	}

	final void execute() {
		HuajianOrderRequest request = new HuajianOrderRequest();
		request.payParam = dc;
		// The charge type is read from owner.page when execute runs, so the page must already be
		// set by then.
		request.chargeType = owner.page.channelType;
		PayRequestService.getInstance().post("huajian/pay", request, TransIdResponse.class,
				new CardChargeCallback(owner.page, activity, message));
	}
}
