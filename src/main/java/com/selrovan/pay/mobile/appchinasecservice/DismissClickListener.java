/*
 * Dismisses the loading dialog on a tap. When the host's finishOnDismiss flag is set, it also has
 * the host's page finish with result 0.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.view.View;

import com.selrovan.pay.mobile.appchinasecservice.ui.LoadingDialog;

final class DismissClickListener implements View.OnClickListener {
	private PayFormHost host;
	private final LoadingDialog dialog;

	DismissClickListener(PayFormHost host, LoadingDialog dialog) {
		this.host = host;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		if (host.finishOnDismiss) {
			host.page.finishWithResult(0);
		}
	}

}
