/*
 * Handles the positive button of the optional update dialog by passing the click to a
 * ConfirmRequestListener. That listener is built from the update reply's download URL, so both
 * update dialogs share one download path.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.content.DialogInterface;

import com.selrovan.pay.mobile.protocol.response.Response;
import com.selrovan.pay.mobile.protocol.response.UpdateResponse;

/**
 * Confirms the offered update: downloads it as the forced update's dialog does.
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
		// The cast requires the stored reply to be an UpdateResponse; any other Response type
		// throws ClassCastException here.
		new ConfirmRequestListener(owner.owner, ((UpdateResponse) response).downloadUrl, callback).onClick(dialog, which);
	}
}
