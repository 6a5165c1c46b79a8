/*
 * Click handler that shows a confirm dialog with the client title, icon and exit question. The
 * positive and negative buttons get listeners built on this prompt, and those listeners reach the
 * activity through its field.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.app.AlertDialog;
import android.view.View;

import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;

/**
 * Asks whether to leave the payment; yes finishes with result 0.
 */
final class ExitPrompt implements View.OnClickListener {
	final PayActivity activity;

	ExitPrompt(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// onBackPressed calls this with a null view, which works because the view argument is
		// never read.
		new AlertDialog.Builder(activity).setTitle(ResourceUtil.getString("selrovan_pay_client_title"))
				.setIcon(ResourceUtil.getDrawableId("selrovan_pay_title_icon"))
				.setMessage(ResourceUtil.getString("selrovan_pay_is_exit"))
				.setPositiveButton(ResourceUtil.getString("selrovan_pay_btn_sure"), new RetryDialogListener(this))
				.setNegativeButton(ResourceUtil.getString("selrovan_pay_btn_cancel"), new CancelDialogListener(this))
				.show();
	}
}
