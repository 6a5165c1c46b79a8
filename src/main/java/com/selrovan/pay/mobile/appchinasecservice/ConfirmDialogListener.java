/*
 * Dialog button handler for a PayResult. With autoClose set it finishes the page through
 * finishWithCallback; otherwise it calls the callback directly. The dialog is dismissed in every
 * case, even when the callback or result is null.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.content.DialogInterface;

import com.selrovan.pay.mobile.protocol.response.PayResult;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	private PayPage owner;
	private final PayCallback callback;
	private final PayResult item;
	private final boolean finishPage;

	ConfirmDialogListener(PayPage payPage, PayCallback callback, PayResult result, boolean autoClose) {
		this.owner = payPage;
		this.callback = callback;
		this.item = result;
		this.finishPage = autoClose;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.callback != null && this.item != null) {
			if (this.finishPage) {
				owner.finishWithCallback(owner, this.item, this.callback);
			} else {
				this.callback.onResult(this.item);
			}
		}
		dialog.dismiss();
	}
}
