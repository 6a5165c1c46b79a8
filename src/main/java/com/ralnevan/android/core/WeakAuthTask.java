/*
 * Checks the weak account with the server off the UI thread, then acts on the answer on the UI
 * thread. doInBackground stores the result or an error flag in fields, which onPostExecute reads
 * after the task finishes. An error shows a blocking dialog offering exit or retry. A login-view
 * status opens the weak account screen, and a completed login stores the session, passes the user
 * id to native code and updates the credentials.
 */
package com.ralnevan.android.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.sydelix.account.a.CheckAndAuthApi;
import com.sydelix.account.d.AccountException;
import com.sydelix.account.d.AccountUtils;
import com.sydelix.account.b.AuthResult;
import com.sydelix.account.b.SdkChkAndAuthRequest;
import com.sydelix.account.b.SessionToken;
import com.sydelix.account.weakaccount.WeakAccountActivity;
import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.Platform;
import com.ralnevan.android.SdkConfig;
import com.ralnevan.android.SdkContext;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Log2;

import java.io.IOException;

import org.json.JSONObject;

final public class WeakAuthTask extends AsyncTask<Object, Object, Object> {
	private AuthResult authResult = null;
	/**
	 * Set by checkAccount on any failure, including an SSL web URL that can't be resolved; it
	 * takes precedence over authResult.
	 */
	private Boolean showError = false;

	@Override
	protected final Object doInBackground(Object... params) {
		// Always returns true; the outcome travels in authResult and showError instead.
		return checkAccount();
	}

	@Override
	protected final void onPostExecute(Object res) {
		if (showError) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SdkContext
					.getInstance().getContext());
			// Not cancelable, so the user must pick exit, which ends the process with
			// System.exit(0), or retry.
			builder.setCancelable(false)
					.setNegativeButton("退出",
							new DialogInterface.OnClickListener() {

								@Override
								public final void onClick(
										DialogInterface dialog, int id) {
									dialog.cancel();
									System.exit(0);

								}
							})
					.setPositiveButton("重试",
							new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(
										DialogInterface dialog, int id) {
									dialog.cancel();
									// Retry starts a new task because an AsyncTask instance can
									// execute only once.
									new WeakAuthTask().execute();
								}
							});

			AlertDialog d = builder.create();
			d.setMessage("服务器出错，请稍后重试");
			d.show();

		} else if (authResult != null) {
			if ("please_login_view".equals(authResult.getStatus())) {

				final String viewUrl = authResult.getViewUrl();
				final String btnUrl = authResult.getBtnUrl();

				WeakAccountActivity.start(SdkContext.getInstance().getContext()
						.getApplicationContext(), viewUrl, btnUrl);
				return;

			} else if ("login_complete".equals(authResult.getStatus())) {
				Log2.verbose("SdkChkAndAuthTask", "updating credentials info...");
				// The session id may arrive as the literal text "null", which is treated like a
				// missing id and not saved.
				if (authResult.getSessionId() != null
						&& !"null".equals(authResult.getSessionId())) {

					SessionToken sessionToken = new SessionToken(authResult.getSessionId(),
							authResult.getUserId(), authResult.getAccountId());
					AccountUtils.saveToken(sessionToken);
				}

				String credentialsInfo = authResult.getCredentialsInfo();
				String appInfo = authResult.getAppInfo();
				String userId = authResult.getUserId();
				if (userId != null) {
					JSONObject jsonArg = null;
					try {
						jsonArg = new JSONObject();
						// The native login call receives JSON holding the SET_USER_ID ordinal as
						// method and the user id. A serialization failure is only logged, and the
						// Java-side user id is still set.
						jsonArg.put(
								"method",
								JNIProxy.JPLoginFunctions.SET_USER_ID
										.ordinal());
						jsonArg.put("user_id", userId);
						Log2.verbose("SdkChkAndAuthTask", "setUserId returns "+JNIProxy.callNativeCNLogin(jsonArg.toString()));

					}catch (Exception e) {
                        Log2.error("SdkChkAndAuthTask","json serialize error:", e);
                    }
					Platform.getInstance().setUserId(userId);
				}
				AccountUtils.showToast( SdkContext.getInstance().getContext(), authResult.getAccountId() , authResult.isNameChanged());
				try {
					((CNLoginController) CNLoginController.getInstance())
							.updateCredentialsInfo(credentialsInfo, appInfo);
				} catch (SDKException e) {
					e.printStackTrace();
				}

			} else {
				// Any other status is only logged, and nothing else changes.
				Log.e("RalnevanActivity", authResult.getStatus());
				return;
			}

		}

	}

	/**
	 * Returns early with showError set if the endpoint URL can't be resolved. API or network
	 * failures also set showError, leaving authResult null.
	 */
	private Boolean checkAccount() {

		String endpoint = "";
		try {
			endpoint = SdkConfig.getInstance().getSslWebUrl() + "/_sdk_weak_chk_and_auth";

		} catch (SDKException e1) {
			e1.printStackTrace();
			showError = true;
			return true;
		}
		SdkChkAndAuthRequest request = new SdkChkAndAuthRequest(SdkContext.getInstance()
				.getContext().getApplicationContext(), endpoint);
		CheckAndAuthApi api = new CheckAndAuthApi();
		try {
			authResult = api.checkAndAuth(request);

		} catch (AccountException e) {
			e.printStackTrace();
			showError = true;

		} catch (IOException e) {
			e.printStackTrace();
			showError = true;
		}

		return true;

	}

}
