/*
 * Second step of card charging: once the transaction-id request started by
 * ChargeSubmitClickListener succeeds, it stores the returned id on the ChargePage and sends the
 * card itself. Type 0 builds a ChargeRequest whose password is encrypted with PayActivity.desKey
 * and whose card type is the operator index. Type 1 builds a PurchaseRequest whose channel code is
 * looked up by that same index. Both pass the outcome to a CardChargeCallback.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.app.Activity;

import com.selrovan.pay.mobile.appchinasecservice.activity.PayActivity;
import com.selrovan.pay.mobile.appchinasecservice.callback.ProgressRequestListener;
import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.utils.DesProxy;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.request.ChargeRequest;
import com.selrovan.pay.mobile.protocol.request.PurchaseRequest;
import com.selrovan.pay.mobile.protocol.response.Response;
import com.selrovan.pay.mobile.protocol.response.TransIdResponse;

final class ChargeRequestCallback extends ProgressRequestListener {//HTTP request callback
	final ChargeSubmitClickListener owner;
	private final int type;
	private final String cardNo;// 卡号
	private final String password;
	private final int denomination;
	
	ChargeRequestCallback(ChargeSubmitClickListener submitListener, Activity activity,
			String prompt, int type, String cardNo, String password, int denomination) {
		super(activity, prompt);
		this.owner = submitListener;
		
		this.type = type;
		this.cardNo = cardNo;
		this.password = password;
		this.denomination = denomination;
	}
	
	@Override
	public final void onResponse(Response response) {
		// Lets the base class do its own response handling first, before any follow-up request is
		// started.
		super.onResponse(response);
		
		// Only status 0 continues; any other status ends the flow here with no second request. The
		// cast below assumes a status-0 reply is a TransIdResponse.
		if (response.status == 0) {
			TransIdResponse reply = (TransIdResponse) response;
			// Stored on the host so that both branches and the later callback share one id.
			owner.host.transId = reply.transId;
			
			// type is the mode handed over by ChargeSubmitClickListener; values other than 0 and 1
			// send nothing.
			if (type == 0) {
				ChargeRequest charge = new ChargeRequest();
				charge.cardNo = cardNo;
				charge.cardPassword = DesProxy.encrypt(this.password, PayActivity.desKey);
				charge.cardType = owner.host.selectedIndex;
				// The denomination is sent both as card amount and as order amount.
				charge.cardAmount = denomination;
				charge.amount = denomination;
				charge.transId = owner.host.transId;

				PayRequestService.getInstance().sendCharge(owner.host.activity, charge, new CardChargeCallback(owner.host,
						owner.host.activity, ResourceUtil.getString("szfcard_charging")));
				
			} else if (type == 1) {
				PurchaseRequest purchase = new PurchaseRequest();
				purchase.cardNo = this.cardNo;
				purchase.cardAmount = this.denomination;
				// channelCodes needs an entry for every operator position the spinner can select,
				// or get throws.
				purchase.channelCode = (String) owner.host.channelCodes.get(owner.host.selectedIndex);
				purchase.amount = this.denomination;
				purchase.cardPassword = this.password;
				purchase.transId = owner.host.transId;
				
				PayRequestService.getInstance().sendPurchase(owner.host.activity, purchase, new CardChargeCallback(owner.host,
						owner.host.activity, ResourceUtil.getString("szfcard_charging")));
			}
		}
	}
}
