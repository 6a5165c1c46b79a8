/*
 * Hosts a JavaScript-enabled WebView for login and a client that turns recognised callback URLs
 * into LoginController calls. Load failures and timeouts go to native code as JSON. loadUrl copies
 * per-request options into the client before loading. pause resets the client and pauses the
 * WebView, and destroy tears down the WebView, stops cookie sync and releases the client. After
 * destroy both fields are null and the instance cannot be reused.
 */
package com.ralnevan.android.core;

import android.content.Context;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralnevan.android.Error;
import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.WebDialogOptions;
import com.ralnevan.android.cn.widget.NgcoreWebViewClient;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Log2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public final class LoginWebView {

	private Context context = null;

	/**
	 * Package-visible and set to null by destroy.
	 */
	WebView webView = null;

	LoginWebViewClient client = null;

	public LoginWebView(Context context) throws SDKException {
		this.context = context;
		this.webView = new WebView(context);
		this.webView.setVerticalScrollBarEnabled(false);
		this.webView.setHorizontalScrollBarEnabled(false);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.setWebChromeClient(new WebChromeClient());
		client = new LoginWebViewClient(webView);
		// The client must be installed as the WebViewClient so that its overridden callbacks see
		// every navigation.
		this.webView.setWebViewClient(client);
	}

	public final void loadUrl(String url, WebDialogOptions params) {

		// With null params the page loads with whatever settings the client already holds.
		if (params != null) {
			if (params.timeoutEnabled && client != null) {
				// A 10000 ms (10 s) limit applies only when timeoutEnabled is set. When the client
				// calls onRetry, the listener reports HTTP 500 with a timeout description instead
				// of reloading.
				client.setTimeoutMs(10000);
				client.setRetryListener(new NgcoreWebViewClient.RetryListener() {
					@Override
					public void onRetry() {
						Log2.error("CNLoginProcess", "WebView is timeout!:"
								+ ((null != webView) ? webView.getUrl() : ""));
						Error error = new Error();
						error.setCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
						error.setDescription("Error.  Request timeout.");
						if (client != null) {
							LoginWebViewClient.sendError(error);
						}
					}
				});
			}

			if (client != null) {
				client.setProgressEnabled(params.showProgress);
			}

			if (client != null) {
				client.setPendingTimeout(params.reloadPending);
			}
		}

		// Not guarded like the lines above: after destroy the client is null, so loadUrl must not
		// be called then.
		client.loadUrl(url);
	}

	public final void pause() {
		if (client != null) {
			client.resetState();
		}

		if (this.webView != null) {
			try {
				// WebView.onPause is looked up by reflection
				final Method m = this.webView.getClass().getMethod("onPause");
				m.invoke(this.webView);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The WebView stops loading before it is destroyed. client is released without a null check,
	 * so destroy must be called only once.
	 */
	public final void destroy() {
		if (this.webView != null) {
			this.webView.stopLoading();
			this.webView.destroy();
			this.webView = null;
		}

		CookieSyncManager.getInstance().stopSync();
		client.release();
		client = null;
	}

	/**
	 * Maps the base client's callback hooks onto LoginController: session to login, OAuth to
	 * setSession, login session to switchAccount, cancel to logout, out to selectAccount and
	 * can-launch to openAccount. Purchase commands are only logged and picked users are ignored.
	 */
	public static final class LoginWebViewClient extends NgcoreWebViewClient {

		public LoginWebViewClient(WebView webView) throws SDKException {
			super(webView);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		protected void onSessionCallback(String url) throws SDKException {
			Log2.debug("CNLoginProcess",
					"##########CNLoginDialog::handleSessionResponse" + url);
			LoginController.getInstance().login(url);
		}

		@Override
		protected void onOAuthCallback(String url) throws SDKException {
			Log2.debug("CNLoginProcess",
					"##########CNLoginDialog::handleTokenUpdateResponse" + url);
			LoginController.getInstance().setSession(url);
		}

		@Override
		protected void onLoginSession(String url) throws SDKException {
			Log2.debug("CNLoginProcess",
					"##########CNLoginDialog::handleSsoLoginResponse" + url);

			LoginController.getInstance().switchAccount(url);
		}

		@Override
		protected void onLoginCancel(String url) throws SDKException {
			Log2.debug("CNLoginProcess",
					"##########CNLoginDialog::handleLoginCancelResponse" + url);

			LoginController.getInstance().logout();
		}

		@Override
		protected void onOut(String url) throws SDKException {
			Log2.debug("CNLoginProcess",
					"##########CNLoginDialog::handleOutgoingResponse" + url);

			LoginController.getInstance().selectAccount(url);
		}

		@Override
		protected void onCanLaunch(String url) throws SDKException {
			Log2.debug("CNLoginProcess",
					"##########CNLoginDialog::handleLaunchingResponse" + url);

			LoginController.getInstance().openAccount(url);
		}

		@Override
		protected void onIabPurchase(String url) throws SDKException {
			Log2.warn("CNLoginProcess", "Cannot handle in-app billing command:" + url);
		}

		@Override
		protected void onUsersPicked(String url) throws SDKException {
		}

		/**
		 * Forwards the WebView's own error code and description unchanged through sendError.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Error error = new Error();
			error.setCode(errorCode);
			error.setDescription(description);
			sendError(error);
		}

		/**
		 * Sends {"method": LOGIN_DIALOG_ON_ERROR ordinal, "error": error JSON} to native code. The
		 * native side relies on the enum order, and any serialisation failure is only logged.
		 */
		public static void sendError(Error error) {
			try {
				JSONObject result = new JSONObject();
				result.put("method",
						JNIProxy.NativeFunctions.LOGIN_DIALOG_ON_ERROR
								.ordinal());
				result.put("error", error.toJson());
				JNIProxy.callNative(result.toString());
			} catch (Exception e) {
				Log2.info("CNLoginProcess", "json serialize error:", e);
			}
		}
	}
}
