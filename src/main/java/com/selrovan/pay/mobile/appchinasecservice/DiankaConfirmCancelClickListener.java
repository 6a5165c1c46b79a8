/*
 * Only dismisses the dialog; the card number, password and denomination that
 * DiankaSubmitClickListener stored on the page stay until the next submit overwrites them.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.view.View;

import com.selrovan.pay.mobile.appchinasecservice.ui.PayDialog;

/**
 * Closes the game-card confirmation and leaves the entry page as it is.
 */
final class DiankaConfirmCancelClickListener implements View.OnClickListener {
	private final PayDialog dialog;

	DiankaConfirmCancelClickListener(ChargePage page, PayDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
