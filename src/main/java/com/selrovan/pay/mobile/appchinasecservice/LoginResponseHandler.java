/*
 * Handles the login reply. On status 0 it dismisses the dialog. If result is 1, it also decrypts
 * data with PayActivity.desKey and saves it to DataStore, joined with the MAC address and, when
 * present, the SIM id. It then records the username and sets the host's charge mode. Any other
 * status clears the host's submitting flag so the login button works again.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.app.Activity;
import android.text.TextUtils;

import com.selrovan.pay.mobile.appchinasecservice.activity.PayActivity;
import com.selrovan.pay.mobile.appchinasecservice.callback.ProgressRequestListener;
import com.selrovan.pay.mobile.appchinasecservice.ui.LoadingDialog;
import com.selrovan.pay.mobile.appchinasecservice.utils.DataStore;
import com.selrovan.pay.mobile.appchinasecservice.utils.DesProxy;
import com.selrovan.pay.mobile.appchinasecservice.utils.DeviceUtil;
import com.selrovan.pay.mobile.protocol.response.BaseResponse;
import com.selrovan.pay.mobile.protocol.response.LoginResponse;

final class LoginResponseHandler extends ProgressRequestListener<BaseResponse> {
	private LoginClickListener outer;
	private final LoadingDialog dialog;
	private final String username;

	LoginResponseHandler(LoginClickListener outer, Activity page, String prompt,
			LoadingDialog dialog, String username) {
		super(page, prompt);
		this.outer = outer;
		this.dialog = dialog;
		this.username = username;
	}

	@Override
	public final void onResponse(BaseResponse response) {
		// The base class handling runs first, before any field of the response is read.
		super.onResponse(response);
		int status = response.status;
		if (status == 0) {
			dialog.dismiss();
			LoginResponse login = ((LoginResponse) response);
			boolean result = (login.result == 1);
			if (result) {
				String data = DesProxy.decrypt(login.data, PayActivity.desKey);
				String dc;
				// An empty SIM id is left out, which gives "mac|data" instead of "mac|sim|data".
				if (TextUtils.isEmpty(DeviceUtil.getSimId(outer.host.page))) {
					dc = DeviceUtil.getMacAddress(outer.host.page) + "|"
							+ data;
				} else {
					dc = DeviceUtil.getMacAddress(outer.host.page) + "|"
							+ DeviceUtil.getSimId(outer.host.page) + "|"
							+ data;
				}
				DataStore.getInstance().save(dc);
				DataStore.getInstance().commit(outer.host.page);
			}
			PayActivity.showBalance = true;
			PayActivity.username = username;
			// When result is not 1, setChargeMode receives false, yet showBalance and username are
			// still set.
			outer.host.setChargeMode(result);

		} else {
			outer.host.submitting = false;
		}
	}
}
