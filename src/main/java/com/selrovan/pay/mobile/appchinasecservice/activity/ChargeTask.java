package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
		form = ResourceUtil.inflateLayout(activity, "selrovan_pay_szf_chargerinput");
		String[] types = new String[3];
		for (int n = 1; n <= 3; n++) {
			types[n - 1] = ResourceUtil.getString("selrovan_pay_shenzhoufu_charge_card_title" + n);
		}
		((Spinner) form.findViewById(ResourceUtil.getResId(activity, "id", "szf_card_type")))
				.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, types));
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
		request.cardType = ((Spinner) form.findViewById(ResourceUtil.getResId(activity, "id", "szf_card_type")))
				.getSelectedItemPosition();
		request.cardNo = ((EditText) form.findViewById(ResourceUtil.getResId(activity, "id", "szf_card_no"))).getText()
				.toString().trim();
		request.cardPassword = DesProxy.encrypt(((EditText) form.findViewById(ResourceUtil.getResId(activity, "id",
				"szf_card_psd"))).getText().toString().trim(), PayActivity.desKey);
		request.cardAmount = request.amount;
		PayRequestService.getInstance().sendCharge(activity, request,
				new OrderResultCallback(activity, activity, ResourceUtil.getString("szfcard_charging")));
	}
}
