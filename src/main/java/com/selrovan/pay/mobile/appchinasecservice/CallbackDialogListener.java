/*
 * Dialog button handler that passes a stored PayResult to the caller's PayCallback and then
 * dismisses the dialog. When either is null only the dismiss happens, and unlike
 * ConfirmDialogListener it never finishes the page.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.content.DialogInterface;

import com.selrovan.pay.mobile.protocol.response.PayResult;

final class CallbackDialogListener implements DialogInterface.OnClickListener {
	private PayPage owner;
	private final PayCallback callback;
	private final PayResult item;

	CallbackDialogListener(PayPage basePage, PayCallback callback, PayResult result) {
		this.owner = basePage;
		this.callback = callback;
		this.item = result;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.callback != null && this.item != null) {
			this.callback.onResult(this.item);
		}
		dialog.dismiss();
	}
}
