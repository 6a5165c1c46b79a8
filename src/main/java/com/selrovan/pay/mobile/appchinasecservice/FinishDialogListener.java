package com.selrovan.pay.mobile.appchinasecservice;

import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {
		private MobaccPayClickListener owner;

		FinishDialogListener(MobaccPayClickListener paramA) {
			this.owner = paramA;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			owner.payPage.context.finish();
		}
	}
