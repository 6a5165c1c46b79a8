/*
 * Opens a ServicePanel in tab2Layout after reporting event 14; an open contact box is first hidden
 * and its pending message 4 removed, as in the other tip listeners.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;

import com.selrovan.pay.log.LogServiceReporter;

final class ServiceClickListener implements View.OnClickListener {
	final PayActivity activity;

	ServiceClickListener(PayActivity act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		if (this.activity.cpInfoView.getVisibility() == View.VISIBLE) {
			this.activity.cpInfoView.setVisibility(View.GONE);
			this.activity.handler.removeMessages(4);
		}
		LogServiceReporter.getInstance(this.activity).report(14, "");
		new ServicePanel(this, this.activity, this.activity.tab2Layout).show();
	}
}
