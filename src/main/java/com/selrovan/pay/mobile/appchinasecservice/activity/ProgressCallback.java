/*
 * Charge page opened through a ChargePageLauncher: while open it replaces mainLayout1 with an
 * emptied mainLayout2 and sets canExit false, and a created order id goes on to
 * PayActivity.checkCharge; closing brings mainLayout1 back and allows exit.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;
import android.view.ViewGroup;

import com.selrovan.pay.mobile.appchinasecservice.ChargePage;

class ProgressCallback extends ChargePage {
    final ChargePageLauncher parent;

    ProgressCallback(ChargePageLauncher p, PayActivity act, ViewGroup v) {
	// Without a tip the page is built with a null tip, as ChargeCallback does.
	this(p, act, v, null);
    }

    ProgressCallback(ChargePageLauncher p, PayActivity act, ViewGroup v, String tip) {
	super(act, v, tip);
	this.parent = p;
    }

    @Override
    public final void onOpen() {
	this.parent.activity.canExit = false;
	this.parent.activity.mainLayout1.setVisibility(View.GONE);
	this.parent.activity.mainLayout2.removeAllViews();
	this.parent.activity.mainLayout2.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onOrderCreated(String orderId) {
	// The new order id is written to the activity before checkCharge is called.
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
