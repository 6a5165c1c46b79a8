/*
 * Charge page opened from an AgreementSpan: while it is open, mainLayout2 replaces mainLayout1 and
 * canExit is false, and a created order id goes on to PayActivity.checkCharge.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;
import android.view.ViewGroup;

import com.selrovan.pay.mobile.appchinasecservice.ChargePage;

final class ChargeCallback extends ChargePage {
	final AgreementSpan parent;

	ChargeCallback(AgreementSpan p, PayActivity act, ViewGroup v) {
		super(act, v, null);
		this.parent = p;
	}

	@Override
	public final void onOpen() {
		this.parent.activity.canExit = false;
		// Unlike ProgressCallback and PayChannelTask, mainLayout2 is not emptied first, so views
		// already in it stay.
		this.parent.activity.mainLayout1.setVisibility(View.GONE);
		this.parent.activity.mainLayout2.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onOrderCreated(String orderId) {
		// The created order id is stored on the activity before checkCharge runs.
		this.parent.activity.orderId = orderId;
		PayActivity.checkCharge(this.parent.activity);
	}

	@Override
	public final void onClose() {
		this.parent.activity.canExit = true;
		this.parent.activity.mainLayout1.setVisibility(View.VISIBLE);
		this.parent.activity.mainLayout2.setVisibility(View.GONE);
	}
}
