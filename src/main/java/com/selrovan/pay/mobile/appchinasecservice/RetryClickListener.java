/*
 * Clears the host's submitting flag so submission works again. When dismissOnRetry is set, it then
 * dismisses the dialog. Otherwise it swaps the views back, showing successView and hiding
 * failView.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.view.View;

import com.selrovan.pay.mobile.appchinasecservice.ui.LoadingDialog;

final class RetryClickListener implements View.OnClickListener {

	private PayFormHost host;
	private final LoadingDialog dialog;
	private final View successView;
	private final View failView;

	RetryClickListener(PayFormHost host, LoadingDialog dialog, View successView,
			View failView) {
		this.host = host;
		this.dialog = dialog;
		this.successView = successView;
		this.failView = failView;
	}

	@Override
	public final void onClick(View v) {
		host.submitting = false;
		if (host.dismissOnRetry) {
			dialog.dismiss();
		} else {
			successView.setVisibility(View.VISIBLE);
			failView.setVisibility(View.GONE);
		}
	}

}
