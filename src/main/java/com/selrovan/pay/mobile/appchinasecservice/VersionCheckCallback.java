/*
 * Handles the version check response before payment. A non-empty downloadUrl means an update: a
 * forced update goes through PayPage.showUpdateDialog, otherwise a dialog lets the user confirm
 * through UpdateConfirmListener. An empty url resets local state, rebuilds it from the response
 * and AppInfo, and then runs PayPage.startPayment. A null or failed response cancels a cancelable
 * callback and finishes the activity.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.selrovan.pay.mobile.appchinasecservice.activity.PayActivity;
import com.selrovan.pay.mobile.appchinasecservice.callback.RequestListener;
import com.selrovan.pay.mobile.appchinasecservice.utils.AppInfo;
import com.selrovan.pay.mobile.appchinasecservice.utils.DataStore;
import com.selrovan.pay.mobile.appchinasecservice.utils.DesProxy;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.response.Response;
import com.selrovan.pay.mobile.protocol.response.UpdateResponse;

final class VersionCheckCallback implements RequestListener {
	final PayPage owner;
	private final PayCallback callback;
	private final AppInfo info;
	private final boolean finishPage;

	VersionCheckCallback(PayPage payPage, PayCallback callback, AppInfo info) {
		this.owner = payPage;
		this.callback = callback;
		this.info = info;
		// Always true, so startPayment is always asked to finish the page.
		this.finishPage = true;
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onResponse(Response response) {
		// The null check comes first so that a missing response takes the same failure branch as a
		// non-zero status.
		if ((response != null) && (response.status == 0)) {
			// The cast assumes a status-0 reply is an UpdateResponse.
			UpdateResponse updatResponse = (UpdateResponse) response;
			String url = updatResponse.downloadUrl;
			if (!TextUtils.isEmpty(url)) {
				if (owner.forceUpdate) {
					// 重要更新
					owner.showUpdateDialog(url, ResourceUtil.getString("selrovan_pay_important_update"),
							true, callback, null, true);
					
				} else {
					// 普通更新
					AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.activity);
					builder.setTitle(ResourceUtil.getString("selrovan_pay_client_update"));
					builder.setIcon(ResourceUtil.getDrawableId("selrovan_pay_title_icon"));
					builder.setMessage(ResourceUtil.getString("selrovan_pay_is_overdue"));
					// Only a confirm button is set, so the dialog offers no explicit decline.
					builder.setPositiveButton(ResourceUtil.getString("selrovan_pay_btn_sure"),
							new UpdateConfirmListener(this,callback, response));
					builder.show();
				}
				
			} else {
				Context context = this.owner.activity;
				// Clears cached and stored data, three preference files and the static showBalance
				// and username, so nothing from an earlier session carries into the new one.
				DataStore.getInstance().clearCache();
				DataStore.getInstance().clearStorage(context);
				PayActivity.showBalance = false;
				PayActivity.username = null;

				context.getSharedPreferences("selrovan_pay_default", Context.MODE_PRIVATE).edit().clear().commit();

				context.getSharedPreferences("selrovan_pay_tmpkeyfile", Context.MODE_PRIVATE).edit().clear().commit();
				context.getSharedPreferences("HelpInfo", Context.MODE_PRIVATE).edit().clear().commit();

				// A fresh DES key is made on every pass. App id and key come from AppInfo, and
				// token and secret from this response. commit persists them before startPayment
				// runs, so the payment flow reads the new values.
				DataStore.getInstance().setDesKey(DesProxy.newKey());
				DataStore.getInstance().setAppId(this.info.getAppId());
				DataStore.getInstance().setAppKey(this.info.getAppKey());
				DataStore.getInstance().setToken(updatResponse.token);
				DataStore.getInstance().setSecret(updatResponse.secret);
				DataStore.getInstance().commit(this.owner.activity);
				this.owner.startPayment(this.callback, this.finishPage);
			}
		} else {
			// Only a CancelablePayCallback is told about the failure; a plain PayCallback gets no
			// notice before the activity closes.
			if ((callback != null) && ((this.callback instanceof CancelablePayCallback))) {
				((CancelablePayCallback) this.callback).onCancel();
			}
			owner.activity.finish();
		}
	}
}
