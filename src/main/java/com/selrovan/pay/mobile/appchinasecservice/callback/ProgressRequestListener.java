/*
 * Listener base that puts up a non-cancelable, indeterminate progress dialog when a request starts
 * and takes it down when the reply arrives. Subclasses that override onResponse must call
 * super.onResponse, or the dialog stays on screen.
 */
package com.selrovan.pay.mobile.appchinasecservice.callback;

import android.app.Activity;
import android.app.ProgressDialog;

import com.selrovan.pay.mobile.protocol.response.Response;

/**
 * A request listener that shows a progress dialog with its prompt until the reply comes.
 */
public class ProgressRequestListener<T extends Response> implements RequestListener<T> {
	private final Activity activity;
	private final String prompt;
	private ProgressDialog dialog;

	public ProgressRequestListener(Activity activity, String prompt) {
		this.activity = activity;
		this.prompt = prompt;
	}

	@Override
	public void onStart() {
		// A null prompt means no dialog at all. A finishing activity is skipped, because showing a
		// dialog on it would fail.
		if (prompt != null && !activity.isFinishing()) {
			dialog = ProgressDialog.show(activity, null, prompt, true, false);
		}
	}

	@Override
	public void onResponse(T response) {
		// The dialog may never have been shown, or may already be closed, so it is dismissed only
		// when it exists and is showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
