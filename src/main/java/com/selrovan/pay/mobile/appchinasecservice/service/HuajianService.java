/*
 * Singleton that posts a Huajian order request to the "huajian/transid" path and hands the
 * listener a TransIdResponse, both through PayRequestService. The context argument is not used.
 */
package com.selrovan.pay.mobile.appchinasecservice.service;

import android.content.Context;

import com.selrovan.pay.mobile.appchinasecservice.callback.RequestListener;
import com.selrovan.pay.mobile.core.model.HuajianOrderRequest;
import com.selrovan.pay.mobile.protocol.response.TransIdResponse;

/**
 * Gets the transaction id of a carrier (Huajian) phone-bill charge through the payment server.
 */
public final class HuajianService {
	private static final HuajianService INSTANCE = new HuajianService();

	private HuajianService() {
	}

	public static HuajianService getInstance() {
		return INSTANCE;
	}

	/**
	 * The listener's onStart runs on the calling thread, so call this from the UI thread when the
	 * listener shows a dialog.
	 */
	public void requestTransId(Context context, HuajianOrderRequest request, RequestListener listener) {
		PayRequestService.getInstance().post("huajian/transid", request, TransIdResponse.class, listener);
	}
}
