package com.ralnevan.android.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.sydelix.account.b.SessionToken;
import com.sydelix.account.d.AccountUtils;
import com.ralnevan.android.Error;
import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Platform;
import com.ralnevan.android.cn.widget.NgcoreWebViewClient;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.cn.LBS;
import com.ralnevan.android.utils.Log2;
import com.ralnevan.android.utils.UrlParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class PortalWebViewClient extends NgcoreWebViewClient {

	/**
	 * Host activity that several commands finish; release sets it to null.
	 */
	private Activity activity;

	public PortalWebViewClient(WebView mWebView, Activity activity)
			throws SDKException {
		super(mWebView);
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// Only URLs that start with "file:" are handed to a viewer app. Returning true keeps the
		// WebView from loading them even when no app accepts the intent and the exception is
		// swallowed.
		if (url.contains("file:") && url.indexOf("file:") == 0) {
			Intent intent = new Intent();

			intent.setAction(Intent.ACTION_VIEW);
			Log2.debug("CNPortalWebViewClient", "Download URL ==> " + url);
			
			intent.setData(Uri.parse(url));
			try {
				this.activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}

			return true;
		}

		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	protected void handleNgcoreCommand(String url, Bundle urlBundle)
			throws SDKException {
		// The "out" command URL-decodes its url parameter and picks a route by the decoded URI's
		// scheme.
		if (url.startsWith("ngcore:///out")) {
			urlBundle = UrlParser.parseUrl(url);
			Log2.debug("CNPortalWebViewClient", "urlBundle=" + urlBundle);

			if (urlBundle.containsKey("url")) {
				String intentUrl = urlBundle.getString("url");
				String urlDecoder = URLDecoder.decode(intentUrl);
				Uri uri = Uri.parse(urlDecoder);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// The scheme "ralnevan-cn-" plus clientId means a return to this game. The host
				// activity is finished and CnEnvironment.activityClass is started again only when
				// a non-empty user id exists.
				if (intent.getScheme().equals(
						"ralnevan-cn-" + CnEnvironment.clientId)) {
					Log2.debug("CNPortalWebViewClient", "startGame() start");
					this.activity.finish();

					String userId = Platform.getInstance().getUserId();
					if (userId != null && userId.length() != 0) {
						Intent intentOut = new Intent(CnEnvironment.activity,
								CnEnvironment.activityClass);
						CnEnvironment.activity.startActivity(intentOut);
						Log2.debug("CNPortalWebViewClient", "startGame() done");
					} else {
						Log2.warn("CNPortalWebViewClient", "startGame() invalid user_id");
					}
					return;
				} else if (intent.getScheme().equals("ralnevan-cn")) {
					uri = Uri.parse(urlDecoder + "&packageName="
							+ CnEnvironment.activity.getComponentName().getPackageName());
					intent = new Intent(Intent.ACTION_VIEW, uri);
				}
				Log2.debug("CNPortalWebViewClient", "handleNgcoreCommand out uri=" + uri);
				Log2.debug("CNPortalWebViewClient", "handleNgcoreCommand out intent=" + intent);

				// Lists every installed activity that can handle the intent; its package names are
				// matched against the page's preferred packages below.
				List<ResolveInfo> installAppList = CnEnvironment.activity
						.getPackageManager().queryIntentActivities(
								intent,
								0);
				Log2.debug("CNPortalWebViewClient", "installAppList" + installAppList);

				List<String> packageNameList = new ArrayList<String>();
				for (ResolveInfo info : installAppList) {
					packageNameList.add(info.activityInfo.packageName);
					Log2.debug("CNPortalWebViewClient", " packageNameList.add("
							+ info.activityInfo.packageName);
				}
				String[] packages = null;

				// packages is a colon-separated preference list, for example "a.b:c.d" gives
				// ["a.b", "c.d"]. A missing or empty value leaves it null.
				if (urlBundle.containsKey("packages")) {
					String packageNames = urlBundle.getString("packages");
					if (packageNames != null && packageNames.length() > 0) {
						packages = packageNames.split(":");
					}
				}
				// Without a list the intent starts only if some handler exists. With a list, the
				// first listed package that is installed is pinned with setPackage, and if none is
				// installed nothing starts.
				if (packages == null) {
					if (packageNameList.size() > 0) {
						CnEnvironment.activity.startActivity(intent);
					}
				} else {
					for (int i = 0; i < packages.length; i++) {
						Log2.debug("CNPortalWebViewClient", "startActivity packageName="
								+ packages[i]);
						if (packageNameList.contains(packages[i])) {
							Log2.debug("CNPortalWebViewClient",
									"startActivity packageName found");
							intent.setPackage(packages[i]);
							CnEnvironment.activity.startActivity(intent);
							break;
						}
					}
				}
			}

		} else if (url.startsWith("ngcore:///can_launch")) {
			// Answers the page by running its JavaScript can_launch(n) and starts nothing itself.
			urlBundle = UrlParser.parseUrl(url);
			Log2.debug("CNPortalWebViewClient", "urlBundle=" + urlBundle);

			if (urlBundle.containsKey("url")) {
				String intentUrl = urlBundle.getString("url");
				Uri uri = Uri.parse(intentUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				List<ResolveInfo> installAppList = CnEnvironment.activity
						.getPackageManager().queryIntentActivities(
								intent,
								0);
				Log2.debug("CNPortalWebViewClient", "installAppList" + installAppList);

				List<String> packageNameList = new ArrayList<String>();
				for (ResolveInfo info : installAppList) {
					packageNameList.add(info.activityInfo.packageName);
				}
				String[] packages = null;

				if (urlBundle.containsKey("packages")) {
					String packageNames = urlBundle.getString("packages");
					if (packageNames != null && packageNames.length() > 0) {
						packages = packageNames.split(":");
					}
				}

				// With a list, n is the 1-based position of the first installed package, so "x:y"
				// with only y installed gives 2. Without a list, n is 1 if any handler exists, and
				// 0 means not launchable.
				int canLaunch = 0;
				if (packages != null) {
					for (int i = 0; i < packages.length; i++) {
						Log2.debug("CNPortalWebViewClient", "packageName=" + packages[i]);
						if (packageNameList.contains(packages[i])) {
							canLaunch = i + 1;
							break;
						}
					}
				} else {
					canLaunch = packageNameList.size() > 0 ? 1 : 0;
				}
				super.loadUrl("javascript:can_launch(" + canLaunch + ");");
			} else if (urlBundle.containsKey("action")) {
				// An action parameter is checked only when no url parameter is present, and the
				// answer is 1 or 0.
				String intentAction = urlBundle.getString("action");

				Intent intent = new Intent(intentAction);
				// The default category matches the category startActivity adds to implicit
				// intents, so the answer agrees with a real launch.
				intent.addCategory(Intent.CATEGORY_DEFAULT);

				ResolveInfo resolveActivity = CnEnvironment.activity
						.getPackageManager().resolveActivity(intent,
								0);

				boolean isLaunch = true;
				if (resolveActivity == null) {
					isLaunch = false;
				}

				super.loadUrl("javascript:can_launch(" + (isLaunch ? 1 : 0)
						+ ");");
			}
		} else if (url.startsWith("ngcore:///game_launch")) {
			// Starts the action with no answer to the page; a missing handler is silently ignored.
			urlBundle = UrlParser.parseUrl(url);

			if (urlBundle.containsKey("action")) {
				String intentAction = urlBundle.getString("action");
				Intent intent = new Intent(intentAction);
				try {
					CnEnvironment.activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
			}
		} else if (url.startsWith("ngcore:///users_picked")) {
			// The command name is the path without its leading slash, and its parameters come from
			// the URI's encoded fragment.
			Uri uri = Uri.parse(url);
			String path = uri.getPath();

			// For example "/users_picked" becomes "users_picked".
			if (path.indexOf("/") == 0) {
				path = path.substring(1, path.length());
			}

			HashMap<String, String> params = parseQuery(uri.getEncodedFragment());
			PortalWebViewClient.sendNgCommand(path, params);
			// onUsersPicked finishes the current activity.
			onUsersPicked(url);
		} else if (url.startsWith("ngcore:///open_with_new_view")) {
			// The url fragment parameter is loaded into this same WebView through this class's
			// loadUrl, so login is refreshed first.
			Uri uri = Uri.parse(url);
			HashMap<String, String> params = parseQuery(uri.getEncodedFragment());
			String redirect = params.get("url");
			if (redirect != null) {
				loadUrl(redirect);
			}
		} else if (url.startsWith("ngcore:///switchAccount")) {
			// Does nothing unless switch_complete is present.
			urlBundle = UrlParser.parseUrl(url);
			if (urlBundle.containsKey("switch_complete")) {
				String userId = urlBundle.getString("user_id");
				String token = urlBundle.getString("token");
				String nickname = urlBundle.getString("nickname");

				// A token counts only when it is non-null, non-empty and not the literal text
				// "null"; otherwise nothing is saved.
				boolean isSignedIn = (null != token && !token.equals("") && !token
						.equals("null"));

				if (isSignedIn) {
					SessionToken t = new SessionToken(token, userId, nickname);
					AccountUtils.saveToken(t);
				}

				// Cookies are cleared, the toast is shown and the activity is finished even when
				// no token was saved.
				CNLoginController.clearCookies();
				Toast.makeText(this.activity, "账号切换成功，请退出游戏重新登录",
						Toast.LENGTH_LONG).show();
				this.activity.finish();
			}

		} else if (url.startsWith("ngcore:///places_settings_callback")) {
			// Asks LBS to resend its location update and then finishes the host activity; the
			// parsed bundle is used only for logging.
			Log2.debug("CNPortalWebViewClient", "Recall Update LBS");
			LBS.resendLocationUpdate();
			Log2.debug("CNPortalWebViewClient",
					"CNPortalWebViewClient::handlePageComfirmedResponse");
			Log2.verbose("CNPortalWebViewClient", "urlBundle=" + UrlParser.parseUrl(url));

			if (this.activity != null) {
				this.activity.finish();
			}

		}
	}

	/**
	 * Sends {"method": CN_PORTAL_ON_NG_COMMAND ordinal, "command": name, "params": {string pairs}}
	 * to native code; serialisation failures are only logged.
	 */
	private static void sendNgCommand(String command,
			HashMap<String, String> params) {
		try {
			JSONObject result = new JSONObject();
			result.put("method",
					JNIProxy.NativeFunctions.CN_PORTAL_ON_NG_COMMAND.ordinal());
			JSONObject paramJson = new JSONObject();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				paramJson.put(entry.getKey(), entry.getValue());
			}

			result.put("command", command);
			result.put("params", paramJson);

			JNIProxy.callNative(result.toString());
		} catch (Exception e) {
			Log2.info("CNPortalWebViewClient", "json serialize error:", e);
		}
	}

	/**
	 * Reports load errors to native code with the same JSON shape as the login client, but under
	 * WEBVIEW_DIALOG_ON_ERROR. Failures are dropped without logging.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Error error = new Error();
		error.setCode(errorCode);
		error.setDescription(description);

		try {
			JSONObject result = new JSONObject();
			result.put("method",
					JNIProxy.NativeFunctions.WEBVIEW_DIALOG_ON_ERROR.ordinal());
			result.put("error", error.toJson());
			JNIProxy.callNative(result.toString());
		} catch (Exception e) {

		}
	}

	/**
	 * A failed refresh is printed and the page still loads.
	 */
	@Override
	public void loadUrl(String url) {
		try {
			LoginController.getInstance().refresh();
		} catch (SDKException e) {
			e.printStackTrace();
		}
		super.loadUrl(url);
	}

	/**
	 * This hook and the ones after it do nothing for the portal, except onUsersPicked.
	 */
	@Override
	protected void onSessionCallback(String url) throws SDKException {

	}

	@Override
	protected void onOAuthCallback(String url) throws SDKException {

	}

	@Override
	protected void onLoginSession(String url) throws SDKException {

	}

	@Override
	protected void onLoginCancel(String url) throws SDKException {

	}

	@Override
	protected void onOut(String url) throws SDKException {

	}

	@Override
	protected void onCanLaunch(String url) throws SDKException {

	}

	@Override
	protected void onIabPurchase(String url) throws SDKException {

	}

	/**
	 * Parses the URL only to log it, then finishes the host activity unless release has already
	 * cleared it.
	 */
	@Override
	protected void onUsersPicked(String url) throws SDKException {
		Log2.debug("CNPortalWebViewClient",
				"CNPortalWebViewClient::handleUsersPickedResponse");
		Log2.verbose("CNPortalWebViewClient", "urlBundle=" + UrlParser.parseUrl(url));

		if (this.activity != null) {
			this.activity.finish();
		}
	}

	/**
	 * The base release runs first, then the activity reference is dropped; the finish paths that
	 * check for null then do nothing.
	 */
	@Override
	public final void release() {
		super.release();
		this.activity = null;
	}
}
