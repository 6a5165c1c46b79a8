/*
 * Checks the username and password typed into the form. When both pass, it sends a LoginRequest
 * whose password is encrypted by DesProxy under PayActivity.desKey. The host's submitting flag
 * guards against double taps. It is set before the checks and cleared on every failed check. It
 * stays set while the request is in flight, and LoginResponseHandler deals with it from then on.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selrovan.pay.mobile.appchinasecservice.activity.PayActivity;
import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.ui.LoadingDialog;
import com.selrovan.pay.mobile.appchinasecservice.ui.ToastUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.DesProxy;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.model.Credentials;
import com.selrovan.pay.mobile.protocol.request.LoginRequest;

final class LoginClickListener implements View.OnClickListener {
	final PayFormHost host;
	private final EditText usernameInput;
	private final EditText passwordInput;
	private final LoadingDialog loadingDialog;

	LoginClickListener(PayFormHost host, EditText usernameInput,
			EditText passwordInput, LoadingDialog loadingDialog) {
		this.host = host;
		this.usernameInput = usernameInput;
		this.passwordInput = passwordInput;
		this.loadingDialog = loadingDialog;
	}

	@Override
	public final void onClick(View v) {
		// A tap while submitting is true does nothing.
		if (host.submitting) {
		} else { // 避免重复提交
			host.submitting = true;
			// Both values are trimmed, so "  abc  " counts as three characters in the length
			// checks below.
			String username = usernameInput.getText().toString().trim();
			String pwd = passwordInput.getText().toString().trim();

			if (TextUtils.isEmpty(username)) {
				ToastUtil.show(host.page, ResourceUtil
						.getString("selrovan_pay_active_username_not_null"));
				usernameInput.requestFocus();
				host.submitting = false;
			} else if (TextUtils.isEmpty(pwd)) {
				ToastUtil.show(host.page, ResourceUtil
						.getString("selrovan_pay_active_pwd_not_null"));
				passwordInput.requestFocus();
				host.submitting = false;
			} else if (username.length() < 6) {
				ToastUtil.show(host.page, ResourceUtil
						.getString("selrovan_pay_active_username_longer"));
				usernameInput.requestFocus();
				host.submitting = false;
			} else if (pwd.length() < 6) {
				ToastUtil.show(host.page, ResourceUtil
						.getString("selrovan_pay_active_pwd_longer"));
				passwordInput.requestFocus();
				host.submitting = false;
			} else {
				LoginRequest request = new LoginRequest();
				request.appId = host.appId;
				request.type = 2;

				Credentials auth = new Credentials();
				auth.username = username;
				// Only the encrypted password goes into the request. The plain username is passed
				// separately to the response handler.
				auth.password = DesProxy.encrypt(pwd, PayActivity.desKey);
				request.account = auth;

				PayRequestService.getInstance().send(host.page, request,
						new LoginResponseHandler(this, host.page,
								host.requestTag, loadingDialog, username));
			}
		}

	}

}
