/*
 * Title-less Dialog used for confirmations.
 */
package com.selrovan.pay.mobile.appchinasecservice.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog without a title bar for confirmations.
 */
public class PayDialog extends Dialog {
	public PayDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
