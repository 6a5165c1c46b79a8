/*
 * When the user confirms, starts a DownloadTask for the given url in the page's activity and hands
 * it the caller's PayCallback; the dialog is not dismissed here.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.content.DialogInterface;

import com.selrovan.pay.mobile.appchinasecservice.task.DownloadTask;

final class ConfirmRequestListener implements DialogInterface.OnClickListener {
		private PayPage owner;
		private final String url;
		private final PayCallback callback;

		ConfirmRequestListener(PayPage payPage, String url, PayCallback callback) {
			this.owner = payPage;
			this.url = url;
			this.callback = callback;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			// A new task is built on every click, so each confirm starts a separate download.
			DownloadTask task = new DownloadTask(owner.activity, url);
			task.setCallback(callback);
			task.execute();
		}
	}
