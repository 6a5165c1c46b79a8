/*
 * Handles the reply both to the gateway charge sent by AliTransIdCallback and to the game-card
 * purchase sent by DiankaConfirmClickListener. On code 0 it shows the success toast, closes the
 * page and passes the transaction id to onOrderCreated; otherwise it shows the server's message or
 * a local failure string.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.app.Activity;
import android.text.TextUtils;

import com.selrovan.pay.mobile.appchinasecservice.callback.ProgressRequestListener;
import com.selrovan.pay.mobile.appchinasecservice.ui.ToastUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.response.TransIdResponse;

/**
 * Shows a charge's result; a charge that went through closes the page and hands on its
 * transaction id as the charge order.
 */
final class CardChargeCallback extends ProgressRequestListener<TransIdResponse> {
	private final ChargePage page;

	CardChargeCallback(ChargePage page, Activity activity, String prompt) {
		super(activity, prompt);
		this.page = page;
	}

	@Override
	public final void onResponse(TransIdResponse response) {
		super.onResponse(response);
		if (response.code == 0) {
			ToastUtil.show(page.activity, ResourceUtil.getString("selrovan_pay_card_charge_succ"));
			page.closePage();
			page.onOrderCreated(response.transId);
		} else {
			// TextUtils.isEmpty covers both null and "", so either falls back to the local failure
			// string.
			ToastUtil.show(page.activity, TextUtils.isEmpty(response.message)
					? ResourceUtil.getString("selrovan_pay_card_charge_fail") : response.message);
		}
	}
}
