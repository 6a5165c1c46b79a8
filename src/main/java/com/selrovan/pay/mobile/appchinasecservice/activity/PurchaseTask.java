/*
 * Builds a card payment form and sends its values as a purchase request. The settings-based
 * constructor reads dianka_num and each dianka_n entry into parallel code and name lists. The
 * second constructor takes those lists directly, as AmountPayPanel does with plug-in channels.
 * start shows the form through showCardForm, which ChargeTask also uses, and onClick maps the
 * chosen spinner position back to its code before sending.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.request.PurchaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Pays the order with a card: its type (by default the settings' game cards, dianka_n, "code#name"),
 * number and password.
 */
final class PurchaseTask implements View.OnClickListener {
	private final PayActivity activity;
	private final ViewGroup container;
	private final PurchaseRequest request;
	private final List<String> codes;
	private final List<String> types;
	private View form;

	PurchaseTask(PayChannelTask owner, PayActivity activity, ViewGroup container, PurchaseRequest request) {
		this(activity, container, request, new ArrayList<String>(), new ArrayList<String>());
		// A missing count reads as "0", so no cards are listed; a non-numeric value throws
		// NumberFormatException.
		int count = Integer.parseInt(activity.prefs.getStringWithDefault("dianka_num", "0"));
		for (int n = 0; n < count; n++) {
			String entry = activity.prefs.getString("dianka_" + n);
			// Entries that are absent or lack a '#' are skipped, which keeps codes and types the
			// same length so one spinner position indexes both; for example, "12#Card" adds code
			// 12 and name Card.
			if (entry == null || entry.indexOf('#') < 0) continue;
			String[] card = entry.split("#");
			codes.add(card[0]);
			types.add(card[1]);
		}
	}

	PurchaseTask(PayActivity activity, ViewGroup container, PurchaseRequest request, List<String> codes, List<String> types) {
		this.activity = activity;
		this.container = container;
		this.request = request;
		this.codes = codes;
		this.types = types;
		// The card amount is always the amount already set on the request before construction.
		request.cardAmount = request.amount;
	}

	final void start() {
		form = showCardForm(activity, container, types, this);
	}

	/** Shows the card form (type, number, password) in the panel area; submit and cancel go to the listener. */
	static View showCardForm(PayActivity activity, ViewGroup container, List<String> types, View.OnClickListener listener) {
		View form = ResourceUtil.inflateLayout(activity, "selrovan_pay_szf_chargerinput");
		((Spinner) form.findViewById(ResourceUtil.getResId(activity, "id", "szf_card_type")))
				.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, types));
		form.findViewById(ResourceUtil.getResId(activity, "id", "submit2")).setOnClickListener(listener);
		form.findViewById(ResourceUtil.getResId(activity, "id", "cancel2")).setOnClickListener(listener);
		// Clearing canExit makes Back rebuild the channels rather than ask to exit.
		activity.canExit = false;
		activity.mainLayout1.setVisibility(View.GONE);
		container.removeAllViews();
		container.addView(form);
		container.setVisibility(View.VISIBLE);
		return form;
	}

	/** Submit pays; cancel goes back to the channels. */
	@Override
	public final void onClick(View v) {
		if (v.getId() != ResourceUtil.getResId(activity, "id", "submit2")) {
			PayActivity.showChannels(activity);
			return;
		}
		int type = ((Spinner) form.findViewById(ResourceUtil.getResId(activity, "id", "szf_card_type")))
				.getSelectedItemPosition();
		// Position -1 (Spinner.INVALID_POSITION, for example when the list is empty) sends a null
		// code. Otherwise the code at the same index is sent, so position 1 sends codes.get(1).
		request.channelCode = type < 0 ? null : codes.get(type);
		request.cardNo = ((EditText) form.findViewById(ResourceUtil.getResId(activity, "id", "szf_card_no"))).getText()
				.toString().trim();
		request.cardPassword = ((EditText) form.findViewById(ResourceUtil.getResId(activity, "id", "szf_card_psd")))
				.getText().toString().trim();
		PayRequestService.getInstance().sendPurchase(activity, request,
				new OrderResultCallback(activity, activity, ResourceUtil.getString("szfcard_charging")));
	}
}
