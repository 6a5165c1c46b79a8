package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.appchinasecservice.payplugin.PayPluginFactory;
import com.selrovan.pay.mobile.protocol.request.PurchaseRequest;

/**
 * Pays the order with a phone card of a plug-in channel (yeepayphone_list): channel, number and
 * password.
 */
final class AmountPayPanel implements View.OnClickListener {
	private final PayActivity activity;
	private final ViewGroup container;
	private final PurchaseRequest request = new PurchaseRequest();
	private View form;

	AmountPayPanel(PayChannelTask owner, PayActivity activity, ViewGroup container, int amount, String orderId) {
		this.activity = activity;
		this.container = container;
		request.amount = request.cardAmount = amount;
		request.orderId = orderId;
		request.feeId = activity.selectedFee.feeId;
	}

	final void show() {
		form = ResourceUtil.inflateLayout(activity, "selrovan_pay_szf_chargerinput");
		java.util.List types = PayPluginFactory.getInstance(activity).getPluginNames();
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
		request.channelCode = type < 0 ? null : (String) PayPluginFactory.getInstance(activity).getPluginList().get(type);
		request.cardNo = ((EditText) form.findViewById(ResourceUtil.getResId(activity, "id", "szf_card_no"))).getText()
				.toString().trim();
		request.cardPassword = ((EditText) form.findViewById(ResourceUtil.getResId(activity, "id", "szf_card_psd")))
				.getText().toString().trim();
		PayRequestService.getInstance().sendPurchase(activity, request,
				new OrderResultCallback(activity, activity, ResourceUtil.getString("szfcard_charging")));
	}
}
