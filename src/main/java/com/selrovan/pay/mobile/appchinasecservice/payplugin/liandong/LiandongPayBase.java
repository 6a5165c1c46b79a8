/*
 * Base for one China Mobile SMS payment. start sends the fee text by SMS, then posts a result
 * query to the server under a progress dialog. It calls the subclass's onPaySuccess only when the
 * server answers with code 0.
 */
package com.selrovan.pay.mobile.appchinasecservice.payplugin.liandong;

import android.telephony.SmsManager;
import android.text.TextUtils;

import com.selrovan.pay.mobile.appchinasecservice.activity.PayActivity;
import com.selrovan.pay.mobile.appchinasecservice.callback.ProgressRequestListener;
import com.selrovan.pay.mobile.appchinasecservice.payplugin.PayPluginInfo;
import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.ui.ToastUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.PrefStore;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.core.model.HuajianOrderRequest;
import com.selrovan.pay.mobile.protocol.response.TransIdResponse;

/**
 * China Mobile SMS billing (UMPay): sends dc ("feeCode#reference") by SMS to the billing number of
 * the settings (liandong_number), then asks the payment server whether the carrier billed it.
 */
public abstract class LiandongPayBase {
	protected final PayActivity activity;
	private final String dc;

	public LiandongPayBase(PayActivity activity, PayPluginInfo plugin, String dc) {
		this.activity = activity;
		this.dc = dc;
	}

	public abstract void onPaySuccess();

	/**
	 * Runs on the UI thread. The SMS is sent right there, and only the query goes to a worker
	 * thread.
	 */
	public final void start() {
		String number = new PrefStore(activity).getString("liandong_number");
		try {
			// No sent or delivery intents are passed, so the code gets no word of the SMS outcome.
			// The server query is what decides success.
			SmsManager.getDefault().sendTextMessage(number, null, dc, null, null);
		} catch (RuntimeException e) {
			ToastUtil.show(activity, ResourceUtil.getString("selrovan_pay_liandong_send_sms_fail"));
			return;
		}
		HuajianOrderRequest request = new HuajianOrderRequest();
		request.payParam = dc;
		// The fee text goes out as payParam with charge type 3.
		request.chargeType = 3;
		PayRequestService.getInstance().post("liandong/result", request, TransIdResponse.class,
				new ProgressRequestListener<TransIdResponse>(activity, ResourceUtil.getString("selrovan_pay_querying_payresult")) {
					@Override
					public void onResponse(TransIdResponse reply) {
						super.onResponse(reply);
						// A non-zero code also covers a failed request, which PayRequestService
						// reports as code -1 with the exception text as the message.
						if (reply.code == 0) {
							onPaySuccess();
						} else {
							ToastUtil.show(activity, TextUtils.isEmpty(reply.message)
									? ResourceUtil.getString("selrovan_pay_liandong_send_sms_fail") : reply.message);
						}
					}
				});
	}
}
