/*
 * Title-less Dialog, used as the SDK's base for forms and waits.
 */
package com.selrovan.pay.mobile.appchinasecservice.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog without a title bar for the SDK's forms and waits.
 */
public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context) {
		super(context);
		// The title must be removed before content is set, which is why this happens in the
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
