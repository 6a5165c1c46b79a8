package com.selrovan.pay.mobile.appchinasecservice;

import android.content.DialogInterface;

final class FinishDialogListener implements DialogInterface.OnClickListener {
		private final ChargePage page;

		FinishDialogListener(MobaccPayClickListener paramA) {
			this.page = paramA.payPage;
		}

		FinishDialogListener(AliPayClickListener paramA) {
			this.page = paramA.page;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			page.activity.finish();
		}
	}
