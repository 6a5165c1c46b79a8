package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;
import android.view.ViewGroup;

import com.selrovan.pay.mobile.appchinasecservice.ChargePage;

/**
 * Charge page opened when the bean balance is short of the amount; the tip tells by how much.
 */
final class ShortfallChargePage extends ChargePage {
	final PayChannelTask parent;

	ShortfallChargePage(PayChannelTask p, PayActivity act, ViewGroup v, String tip) {
		super(act, v, tip);
		this.parent = p;
	}

	@Override
	public final void onOpen() {
		this.parent.parent.activity.canExit = false;
		this.parent.parent.activity.mainLayout1.setVisibility(View.GONE);
		this.parent.parent.activity.mainLayout2.removeAllViews();
		this.parent.parent.activity.mainLayout2.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onOrderCreated(String orderId) {
		this.parent.parent.activity.orderId = orderId;
		PayActivity.checkCharge(this.parent.parent.activity);
	}

	@Override
	public final void onClose() {
		this.parent.parent.activity.canExit = true;
		this.parent.parent.activity.mainLayout1.setVisibility(View.VISIBLE);
		this.parent.parent.activity.mainLayout2.setVisibility(View.GONE);
	}
}
