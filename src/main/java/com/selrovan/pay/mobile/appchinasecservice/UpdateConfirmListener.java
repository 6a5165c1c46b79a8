package com.selrovan.pay.mobile.appchinasecservice;

import android.content.DialogInterface;

import com.selrovan.pay.mobile.appchinasecservice.task.DownloadTask;
import com.selrovan.pay.mobile.protocol.response.Response;
import com.selrovan.pay.mobile.protocol.response.UpdateResponse;

/**
 * Confirms the offered update: downloads it.
 */
final class UpdateConfirmListener implements DialogInterface.OnClickListener {
	private final VersionCheckCallback owner;
	private final PayCallback callback;
	private final Response response;

	UpdateConfirmListener(VersionCheckCallback owner, PayCallback callback, Response response) {
		this.owner = owner;
		this.callback = callback;
		this.response = response;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DownloadTask task = new DownloadTask(owner.owner.activity, ((UpdateResponse) response).downloadUrl);
		task.setCallback(callback);
		task.execute(new Void[0]);
	}
}
