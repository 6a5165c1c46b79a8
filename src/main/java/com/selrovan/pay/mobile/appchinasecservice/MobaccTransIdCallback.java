/*
 * On a successful transaction-id reply, stores the id as the page's payParam, picks the carrier
 * with detectOperator, finds the chosen fee's index in feeCodes and calls startPhonePay. A
 * non-zero code shows the error toast and stops.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.app.Activity;

import com.selrovan.pay.mobile.appchinasecservice.callback.ProgressRequestListener;
import com.selrovan.pay.mobile.appchinasecservice.ui.ToastUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.response.TransIdResponse;

/**
 * With the phone-bill order's transaction id, pays the chosen fee through the SIM's carrier.
 */
final class MobaccTransIdCallback extends ProgressRequestListener<TransIdResponse> {
	private final MobaccPayClickListener owner;

	MobaccTransIdCallback(MobaccPayClickListener owner, Activity activity, String prompt) {
		super(activity, prompt);
		this.owner = owner;
	}

	@Override
	public final void onResponse(TransIdResponse response) {
		super.onResponse(response);
		ChargePage page = owner.payPage;
		if (response.code != 0) {
			ToastUtil.show(page.activity, ResourceUtil.getString("selrovan_pay_error"));
			return;
		}
		page.payParam = response.transId;
		page.chargeType = page.detectOperator();
		// The amount is looked up by its decimal string, so mobaccAmount 10 searches for "10"; a
		// value not in feeCodes gives -1, which is passed on unchanged.
		page.pluginIndex = page.feeCodes.indexOf(String.valueOf(page.mobaccAmount));
		ChargePage.startPhonePay(page);
	}
}
