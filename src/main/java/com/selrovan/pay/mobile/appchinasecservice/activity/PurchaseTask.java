package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.request.PurchaseRequest;

/**
 * Pays the order with a game card of the settings' card types (dianka_n, "code#name"): type,
 * number and password.
 */
final class PurchaseTask implements View.OnClickListener {
	private final PayActivity activity;
	private final ViewGroup container;
	private final PurchaseRequest request;
	private final java.util.List<String> codes = new java.util.ArrayList<String>();
	private View form;

	PurchaseTask(PayChannelTask owner, PayActivity activity, ViewGroup container, PurchaseRequest request) {
		this.activity = activity;
		this.container = container;
		this.request = request;
		request.cardAmount = request.amount;
	}

	final void start() {
		form = ResourceUtil.inflateLayout(activity, "selrovan_pay_szf_chargerinput");
		java.util.List<String> types = new java.util.ArrayList<String>();
		int count = Integer.parseInt(activity.prefs.getStringWithDefault("dianka_num", "0"));
		for (int n = 0; n < count; n++) {
			String entry = activity.prefs.getString("dianka_" + n);
			if (entry == null || entry.indexOf('#') < 0) continue;
			String[] card = entry.split("#");
			codes.add(card[0]);
			types.add(card[1]);
		}
		((Spinner) form.findViewById(ResourceUtil.getResId(activity, "id", "szf_card_type")))
				.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_spinner_item, types));
		form.findViewById(ResourceUtil.getResId(activity, "id", "submit2")).setOnClickListener(this);
		form.findViewById(ResourceUtil.getResId(activity, "id", "cancel2")).setOnClickListener(this);
		activity.canExit = false;
		activity.mainLayout1.setVisibility(View.GONE);
		container.removeAllViews();
		container.addView(form);
		container.setVisibility(View.VISIBLE);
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
		request.channelCode = type < 0 ? null : codes.get(type);
		request.cardNo = ((EditText) form.findViewById(ResourceUtil.getResId(activity, "id", "szf_card_no"))).getText()
				.toString().trim();
		request.cardPassword = ((EditText) form.findViewById(ResourceUtil.getResId(activity, "id", "szf_card_psd")))
				.getText().toString().trim();
		PayRequestService.getInstance().sendPurchase(activity, request,
				new OrderResultCallback(activity, activity, ResourceUtil.getString("szfcard_charging")));
	}
}
