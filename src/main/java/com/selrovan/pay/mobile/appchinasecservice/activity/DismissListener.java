/*
 * View click listener that dismisses the LoadingDialog given at construction and starts nothing
 * else, unlike DismissAndRefreshListener, which also retries.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;

import com.selrovan.pay.mobile.appchinasecservice.ui.LoadingDialog;

final class DismissListener implements View.OnClickListener {
	private PayActivity activity;
	private final LoadingDialog dialog;

	DismissListener(PayActivity act, LoadingDialog dialog) {
		activity = act;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		this.dialog.dismiss();
	}
}
