/*
 * Submit button handler that hides the soft keyboard for the ChargePage and then calls its
 * submitOrder.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.view.View;

final class SubmitClickListener implements View.OnClickListener {
	private ChargePage host;
	SubmitClickListener(ChargePage host) {
		this.host = host;
	}

	@Override
	public final void onClick(View v) {
		ChargePage.hideSoftInput(this.host);
		host.submitOrder();
	}
}
