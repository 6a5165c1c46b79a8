/*
 * Closes the charge activity when the dialog button is pressed; each constructor only takes the
 * ChargePage from the given listener.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {
		private final ChargePage page;

		FinishDialogListener(MobaccPayClickListener listener) {
			this.page = listener.payPage;
		}

		FinishDialogListener(AliPayClickListener listener) {
			this.page = listener.page;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			page.activity.finish();
		}
	}
