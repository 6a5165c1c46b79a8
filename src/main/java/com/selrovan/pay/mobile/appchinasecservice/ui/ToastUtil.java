/*
 * Shows a short Toast with the given text.
 */
package com.selrovan.pay.mobile.appchinasecservice.ui;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {
	private ToastUtil() {
	}

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
