/*
 * Handles the carrier transaction reply behind a progress prompt. It looks up the plug-in config
 * for the current total and channel, and on success posts a billing request to the server's
 * "huajian/pay" path with an OrderResultCallback for the final result. A non-zero code or a
 * missing config shows an error toast and rebuilds the channel view.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import com.selrovan.pay.mobile.appchinasecservice.callback.ProgressRequestListener;
import com.selrovan.pay.mobile.appchinasecservice.payplugin.PayPluginConfig;
import com.selrovan.pay.mobile.appchinasecservice.payplugin.PayPluginFactory;
import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.ui.ToastUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.core.model.HuajianOrderRequest;
import com.selrovan.pay.mobile.protocol.model.ChargeTypeChecker;
import com.selrovan.pay.mobile.protocol.response.BaseResponse;
import com.selrovan.pay.mobile.protocol.response.TransIdResponse;

/**
 * With the order's carrier transaction, has the carrier (Huajian) bill the phone for the amount
 * (channel 4 Unicom, 5 Telecom).
 */
final class TransIdCallback extends ProgressRequestListener<TransIdResponse> {
	private final PayActivity activity;
	private final ChargeTypeChecker channel;

	TransIdCallback(PayChannelTask owner, PayActivity activity, String prompt, ChargeTypeChecker channel) {
		super(activity, prompt);
		this.activity = activity;
		this.channel = channel;
	}

	@Override
	public final void onResponse(TransIdResponse response) {
		super.onResponse(response);
		// The config is chosen by totalAmount, so the amount must already be priced for this
		// channel when the reply arrives.
		PayPluginConfig config = PayPluginFactory.getInstance(activity).getPluginConfig(activity.totalAmount,
				channel.getId());
		if (response.code != 0 || config == null) {
			ToastUtil.show(activity, ResourceUtil.getString("selrovan_pay_error"));
			PayActivity.showChannels(activity);
			return;
		}
		HuajianOrderRequest request = new HuajianOrderRequest();
		// payParam joins the channel id, the plug-in id and the reply's serial id with '#'; for
		// example 3, 8 and "s1" give "3#8#s1".
		request.payParam = config.channelId + "#" + config.pluginId + "#" + response.serialId;
		request.chargeType = channel.getId();
		PayRequestService.getInstance().post("huajian/pay", request, BaseResponse.class,
				new OrderResultCallback(activity, activity, ResourceUtil.getString("selrovan_pay_paying")));
	}
}
