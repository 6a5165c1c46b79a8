/*
 * Shows the shared card form with three card type titles taken from resources. On submit it reads
 * the chosen type position, card number and password from that form, encrypts the password with
 * the activity's static key and sends the charge; an OrderResultCallback handles the reply. Cancel
 * rebuilds the channel view instead.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.utils.DesProxy;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.request.ChargeRequest;

/**
 * Pays the order with a Shenzhoufu phone card: card type, number and password (sent DES-encrypted).
 */
final class ChargeTask implements View.OnClickListener {
	private final PayActivity activity;
	private final ViewGroup container;
	private final ChargeRequest request;
	private View form;

	ChargeTask(PayChannelTask owner, PayActivity activity, ViewGroup container, ChargeRequest request) {
		this.activity = activity;
		this.container = container;
		this.request = request;
	}

	final void show() {
		java.util.List<String> types = new java.util.ArrayList<String>();
		// Titles are looked up with the suffixes 1 to 3, so spinner position 0 is the title ending
		// in 1, and that position is what cardType carries.
		for (int n = 1; n <= 3; n++) {
			types.add(ResourceUtil.getString("selrovan_pay_shenzhoufu_charge_card_title" + n));
		}
		// The form is kept so onClick can read its fields, which means show must run before any
		// click.
		form = PurchaseTask.showCardForm(activity, container, types, this);
	}

	/** Submit pays; cancel goes back to the channels. */
	@Override
	public final void onClick(View v) {
		if (v.getId() != ResourceUtil.getResId(activity, "id", "submit2")) {
			PayActivity.showChannels(activity);
			return;
		}
		request.cardType = ((Spinner) form.findViewById(ResourceUtil.getResId(activity, "id", "szf_card_type")))
				.getSelectedItemPosition();
		request.cardNo = ((EditText) form.findViewById(ResourceUtil.getResId(activity, "id", "szf_card_no"))).getText()
				.toString().trim();
		request.cardPassword = DesProxy.encrypt(((EditText) form.findViewById(ResourceUtil.getResId(activity, "id",
				"szf_card_psd"))).getText().toString().trim(), PayActivity.desKey);
		// The card amount always mirrors the amount the caller set on the request.
		request.cardAmount = request.amount;
		PayRequestService.getInstance().sendCharge(activity, request,
				new OrderResultCallback(activity, activity, ResourceUtil.getString("szfcard_charging")));
	}
}
