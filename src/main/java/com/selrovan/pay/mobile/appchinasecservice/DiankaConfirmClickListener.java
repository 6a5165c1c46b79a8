/*
 * Runs when the game-card confirmation is accepted. It dismisses the dialog, builds a
 * PurchaseRequest from the values DiankaSubmitClickListener stored on the page and sends it, and
 * CardChargeCallback handles the reply.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.view.View;

import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.ui.PayDialog;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.request.PurchaseRequest;

/**
 * Submits the confirmed game-card charge.
 */
final class DiankaConfirmClickListener implements View.OnClickListener {
	private final ChargePage page;
	private final PayDialog dialog;

	DiankaConfirmClickListener(ChargePage page, PayDialog dialog) {
		this.page = page;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		PurchaseRequest request = new PurchaseRequest();
		request.cardNo = page.cardNo;
		request.cardPassword = page.cardPwd;
		request.channelCode = page.selectedKey;
		// The denomination is the trimmed text that the submit step accepted: "50" gives 5000 in
		// both amount and cardAmount.
		request.cardAmount = request.amount = Integer.parseInt(page.denomination) * 100;
		PayRequestService.getInstance().sendPurchase(page.activity, request,
				new CardChargeCallback(page, page.activity, ResourceUtil.getString("gamecard_charging")));
	}
}
