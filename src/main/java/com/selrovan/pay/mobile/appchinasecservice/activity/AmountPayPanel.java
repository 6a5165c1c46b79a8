/*
 * Fills a purchase request with the amount, the order id and the activity's selected fee. It then
 * opens the shared card form through PurchaseTask, using the plug-in factory's channel list and
 * names as the card types.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.ViewGroup;

import com.selrovan.pay.mobile.appchinasecservice.payplugin.PayPluginFactory;
import com.selrovan.pay.mobile.protocol.request.PurchaseRequest;

/**
 * Pays the order with a phone card of a plug-in channel (yeepayphone_list): channel, number and
 * password.
 */
final class AmountPayPanel {
	private final PayActivity activity;
	private final ViewGroup container;
	private final PurchaseRequest request = new PurchaseRequest();

	AmountPayPanel(PayChannelTask owner, PayActivity activity, ViewGroup container, int amount, String orderId) {
		this.activity = activity;
		this.container = container;
		request.amount = amount;
		request.orderId = orderId;
		// The fee id is read once, here, so showChannels must have filled selectedFee before this
		// panel is built.
		request.feeId = activity.selectedFee.feeId;
	}

	final void show() {
		PayPluginFactory plugins = PayPluginFactory.getInstance(activity);
		new PurchaseTask(activity, container, request, plugins.getPluginList(), plugins.getPluginNames()).start();
	}
}
