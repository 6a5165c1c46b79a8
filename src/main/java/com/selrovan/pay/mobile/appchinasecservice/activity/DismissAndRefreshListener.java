package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;

import com.selrovan.pay.mobile.appchinasecservice.ui.LoadingDialog;

/**
 * Closes the loading dialog first and then calls retryRequest on the activity.
 */
final class DismissAndRefreshListener implements View.OnClickListener {
    private PayActivity activity;
    private final LoadingDialog dialog;

    DismissAndRefreshListener(PayActivity act, LoadingDialog dialog) {
	this.activity = act;
	this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
	this.dialog.dismiss();
	PayActivity.retryRequest(this.activity);
    }
}
