package com.sydelix.account.weakaccount;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sydelix.account.b.SessionToken;
import com.sydelix.account.d.AccountUtils;
import com.ralnevan.android.core.CNLoginController;
import com.ralnevan.android.core.CnEnvironment;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Log2;
import com.ralnevan.android.utils.UrlParser;

import org.json.JSONObject;

public final class WeakAccountWebViewClient extends WebViewClient {

	private static String serverErrorMessage = "Server connection failed.";
	private static String connectionErrorMessage = "Unable to connect to server. Please check your connection before attempting to access again.";
	
	private WeakAccountActivity activity;
	
	private ProgressBar progressBar;
	private String userAgent;
	private JSONObject authRequestInfo = null;
	
	public WeakAccountWebViewClient( ProgressBar progressBar, Activity activity ) {
		// Any Activity that is not a WeakAccountActivity makes this cast throw ClassCastException.
		this.activity = (WeakAccountActivity) activity;
		this.progressBar = progressBar;
		this.userAgent = CnEnvironment.userAgent;
		Log2.verbose( "WeakAccountWebViewClient", "userAgent=" + userAgent );
	}
	
	@Override
	public final void onReceivedHttpAuthRequest(WebView view, final HttpAuthHandler handler, final String host, final String realm) {
		Log2.debug( "WeakAccountWebViewClient", "onReceivedHttpAuthRequest" + host + realm );
		// Credentials already stored in the WebView for this host and realm are replayed, with
		// auth[0] as the user name and auth[1] as the password.
		String[] auth = view.getHttpAuthUsernamePassword(host, realm);
		if (auth == null) { // no stored credential for this host at this device, so the request is cancelled
			Log2.info( "WeakAccountWebViewClient", "Http Auth is required" );
			if (authRequestInfo != null) {
				try {
					authRequestInfo.put("host", host);
					authRequestInfo.put("realm", realm);
				} catch (Exception e) {
					Log2.error("WeakAccountWebViewClient", e.getMessage());
				}
			}
			handler.cancel();
		} else {
			handler.proceed(auth[0], auth[1]);
		}
	}
	
	@Override
	public final void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
		// Every certificate error cancels the load, so a page with an invalid certificate is never
		// shown.
		handler.cancel();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null) {
			Log2.debug( "WeakAccountWebViewClient", "@@URL ==> " + url );
			// Returning true stops the WebView from loading the URL itself; an ngcore URL that
			// matches no command returns false and is handed back to the WebView to load.
			if (url.startsWith("ngcore:///")) {
				return handleNgcoreCommand(url);
			} else {
				// Only URLs that begin with file: go to an ACTION_VIEW intent, and true is
				// returned even when no app can open them, so the WebView never loads them.
				if (url.contains("file:") && url.indexOf("file:") == 0) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Log2.debug( "WeakAccountWebViewClient", "Download URL ==> " + url );
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					try {
						this.activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log2.verbose( "WeakAccountWebViewClient", "onPageStarted=" + url );
		Log2.verbose( "TAG", "showProgressDialog()" );
		progressBar.setVisibility(View.VISIBLE);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Requests a cookie sync after each page, so cookies set by the server are persisted.
		CookieSyncManager.getInstance().sync();

		Log2.verbose( "WeakAccountWebViewClient", "onPageFinished.url=" + url );
		Log2.verbose( "TAG", "disableProgressDialog()" );
		progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Load errors are only logged; nothing is shown to the user.
		Log2.debug("WeakAccountWebViewClient", "onReceivedError" + errorCode + ":" + description + ":" + failingUrl);
	}

	private boolean handleNgcoreCommand(final String url) {
		boolean handled = true;
		
		Log2.debug("handleNgcoreCommand", "ngcore command= " + url);
		if (url.startsWith("ngcore:///closeApp")) {
			CnEnvironment.activity.finish();
			activity.finish();
		} else if (url.startsWith("ngcore:///onLoginSuccessed")) {
			// Query parameters become bundle entries; without login_complete the command still
			// counts as handled but does nothing, and the page stays open.
			Bundle bundle = UrlParser.parseUrl(url);
			boolean hidePromtInfo = false;
			if (bundle.containsKey("login_complete")) {
				String userId = bundle.getString("user_id");
				String token = bundle.getString("token");
				String name = bundle.getString("nickname");
				String chg_flg = bundle.getString("chg_flg");
				// A chg_flg of "0" keeps the modify prompt visible; any other value, including an
				// absent one, hides it. For example, chg_flg=1 hides the prompt.
				if (!"0".equals(chg_flg)) {
					hidePromtInfo = true;
				}

				// saveToken ignores a blank token or user id, so sign-in and the toast still run
				// even when nothing is saved.
				AccountUtils.saveToken(new SessionToken(token, userId, name));
				try {
					// A failed sign-in is only logged; the toast and finish still follow.
					CNLoginController.getInstance().signInAs(userId);
				} catch (SDKException e) {
					e.printStackTrace();
				}
				AccountUtils.showToast(this.activity, name, hidePromtInfo);
				
				// Cookies are synced before finish, so the login session is stored before the
				// activity closes.
				CookieSyncManager.getInstance().sync();

				activity.finish();
			}
		} else if (url.startsWith("ngcore:///hideButton")) {
			this.activity.hideButton();
		} else {
			handled = false;
		}

		return handled;
	}

}
