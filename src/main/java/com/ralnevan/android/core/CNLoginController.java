/*
 * Runs a web-based login and session flow. A hidden LoginWebView loads signed pages from the
 * configured web hosts. Responses come back as URL strings to login, setSession, openAccount and
 * selectAccount, which parse them into bundles whose keys choose the next step. Results go to
 * native code through JNIProxy.callNativeCNLogin as JSON requests whose "method" field is a
 * JPLoginFunctions ordinal. Before each signed request, refresh writes device and package cookies
 * so the server receives them. The shared Credentials object supplies consumer and token values to
 * every OAuthSigner, and loginWithKey starts a timer that requests a new token at three quarters
 * of its lifetime until cancel, onLogout or release stops it.
 */
package com.ralnevan.android.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;

import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.JNIProxy.JPLoginFunctions;
import com.ralnevan.android.WebDialogOptions;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.SdkConfig;
import com.ralnevan.android.SdkContext;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Credentials;
import com.ralnevan.android.utils.Crypto;
import com.ralnevan.android.utils.Log2;
import com.ralnevan.android.utils.OAuthSigner;
import com.ralnevan.android.utils.UrlParser;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Final LoginController implementation that holds one web view and one Credentials instance for
 * its whole life; all page loads go through the private loadUrl, so they share that single web
 * view.
 */
public final class CNLoginController extends com.ralnevan.android.LoginController {
	
	/**
	 * Names the trigger of a token request; buildLoginParams turns it into exactly one "1" flag,
	 * and DEFAULT, used by the periodic updater, sets none of them.
	 */
	public enum LoginEvent {
		DEFAULT,
		ON_LOGIN,
		ON_LAUNCH,
		ON_RESUME,
		ON_INIT,
	}
	
	/**
	 * Default contstructor
	 * @throws SDKException
	 */
	public CNLoginController() throws SDKException {

		Log2.verbose(
			CNLoginController.class.getSimpleName(),
			"constructor of " +
			CNLoginController.class.getSimpleName() +
			" called"
		);

		// The web view is built on the application context rather than the activity. If building
		// it throws SDKException, the error is only printed and loader stays null, and loadUrl
		// dereferences loader without a check.
		try {
			loader = new LoginWebView(
				SdkContext.getInstance().getActivity().getApplicationContext()
			);
		} catch (SDKException e) {
			e.printStackTrace();
		}

		// Starts with an empty Credentials; setConsumerInfo and loginWithKey fill it in before
		// OAuthSigner can sign with it.
		credentials = new Credentials();
		
	};

	private LoginWebView loader;
	private Credentials credentials;

	@Override
	public final void cancel() {
		// Cancelling only stops the periodic token refresh; the session and cookies are left as
		// they are.
		stopTokenUpdater();
	}

	@Override
	public final void onResume() {

		android.content.Intent intent
			= SdkContext.getInstance().getActivity().getIntent();
		Log2.debug(
			CNLoginController.class.getSimpleName(), "onResume() intent="+intent
		);
		Log2.debug(
			CNLoginController.class.getSimpleName(),
			"onResume() data=" + intent.getDataString()
		);
		android.os.Bundle extras = intent.getExtras();
		Log2.debug(
			CNLoginController.class.getSimpleName(),
			"Invoking intent=" + intent.toString()
		);
		Log2.debug(
			CNLoginController.class.getSimpleName(),
			"Intent data=" + intent.getDataString()
		);
		Log2.debug(
			CNLoginController.class.getSimpleName(),
			"Intent extras=" + intent.getExtras()
		);
		// The same extras are read again on each pass, so this loop only logs them and changes
		// nothing.
		if (extras != null) {
			for (String key : intent.getExtras().keySet()) {
				Log2.debug(
					CNLoginController.class.getSimpleName(),
					key + ":" + intent.getExtras().get(key)
				);
			}
		}
		if (extras != null) {
			Log2.debug(
				CNLoginController.class.getSimpleName(),
				"onResume() uri=" + extras.getString("uri")
			);
			try {
				// An intent carrying a "uri" extra is the return leg of single sign-on. Its
				// "token" query parameter is sent to "/_lg?sso=end", and the method returns early,
				// so the resume check below is skipped on that pass.
				if (extras.getString("uri") != null) {

					URI uri = new URI(extras.getString("uri"));
					// If the uri has no query, parseQuery receives null and throws; the outer
					// catch logs "failed to get token" and the method goes on to the resume check.
					Map<String, String> query = parseQuery(uri.getQuery());

					String url;
					try {
						url =
							SdkConfig.getInstance().getSslWebUrl() +
							"/_lg?" +
							"sso=end" +
							"&" +
							"token=" + query.get("token");
					} catch (SDKException e) {
						e.printStackTrace();
						return;
					}

					WebDialogOptions params = new WebDialogOptions();
					params.showProgress = true;
					params.showDialog = true;
					params.timeoutEnabled = true;
					params.reloadPending = false;
					loadUrl(url, params);
					return;
				}
			} catch (Exception e) {
				Log2.error(
					CNLoginController.class.getSimpleName(),
					"failed to get token",
					e
				);
			}
		}
		android.os.Bundle bundle = intent.getBundleExtra("RALNEVAN_API_CALL");
		if (bundle != null)
		{
			Log2.warn(
				CNLoginController.class.getSimpleName(),
			    "NOT IMPLEMENTED YET!  onResume() bundle="+bundle.toString()
			);

			// Removing the extra means a later onResume on the same intent does not see this
			// bundle again.
			intent.removeExtra("RALNEVAN_API_CALL");
		}
		// resumed is false on the first call, so the first onResume only sets the flag; every
		// later onResume sends a silent, signed check to "/_sdk_chk2" with on_resume=1.
		if (resumed) {
			try {
				LoginEvent event = LoginEvent.ON_RESUME;
				Log2.debug(
					CNLoginController.class.getSimpleName(),
					"getting access token"
				);

				// Cookies must be written before the signed page is loaded so that the request
				// carries the device and package values.
				refresh();

				String url =
					SdkConfig.getInstance().getWebUrl() +
					"/_sdk_chk2";
				OAuthSigner oauth = new OAuthSigner();

				TreeMap<String, String> params = buildLoginParams(event);

				oauth.setCredentials(credentials);
				oauth.sign("GET", url, params);

				url = url + "?" + oauth.toQueryString();

				WebDialogOptions options = new WebDialogOptions();
				options.showProgress = false;
				options.showDialog = false;
				options.timeoutEnabled = true;
				// reloadPending is true only for this background check, unlike every other load in
				// this class.
				options.reloadPending = true;

				loadUrl(url, options);
			} catch (SDKException e) {
				Log2.debug(
					CNLoginController.class.getSimpleName(),
					"updateAccessToken() failed.", e
				);
			}
		}
		resumed = true;

	}
	/**
	 * Refreshes cookies, then signs a GET to "/_sdk_auth" with the current Credentials and the
	 * event flags, plus a fixed oauth_callback. The signed parameters are appended as a query and
	 * the URL is loaded with no dialog, no progress and no timeout. The signer is given the
	 * parameter map and URL before toQueryString, so sign must run first.
	 */
	public final void getAccessToken(LoginEvent event) throws SDKException {

		Log2.debug(
			CNLoginController.class.getSimpleName(),
			"######################getAccessToken start##########################"
		);

		refresh();
		
		String url =
			SdkConfig.getInstance().getSslWebUrl() +
			"/_sdk_auth";
		OAuthSigner oauth = new OAuthSigner();

		TreeMap<String, String> params = buildLoginParams(event);
		params.put("oauth_callback", "ngcore:///oauth_callback");

		oauth.setCredentials(credentials);
		oauth.sign("GET", url, params);

		url = url + "?" + oauth.toQueryString();

		WebDialogOptions options = new WebDialogOptions();
		options.showProgress = false;
		options.showDialog = false;
		options.timeoutEnabled = false;
		options.reloadPending = false;

		loadUrl(url, options);

	};

	/**
	 * A TreeMap keeps the keys sorted, and every call holds all four keys. For example, ON_RESUME
	 * gives on_game_init="", on_launch="", on_login="", on_resume="1", and DEFAULT gives four
	 * empty values.
	 */
	private static java.util.TreeMap<String, String> buildLoginParams(
		final LoginEvent event
	) {
		java.util.TreeMap<String, String> params = new TreeMap<String, String>();

		params.put("on_login", (event == LoginEvent.ON_LOGIN) ? "1" : "");
		params.put("on_launch", (event == LoginEvent.ON_LAUNCH) ? "1" : "");
		params.put("on_resume", (event == LoginEvent.ON_RESUME) ? "1" : "");
		params.put("on_game_init", (event == LoginEvent.ON_INIT) ? "1" : "");

		return params;
	}

	@Override
	public final Credentials getSession() {
		return credentials;
	}

	@Override
	public final void login(final String response) throws SDKException {

		Log2.debug(
			CNLoginController.class.getSimpleName(),
			"#################CNLoginController::handleSessionResponse(" +
			response +
			")###############"
		);
		
		// The response is a URL string, and its parameters become bundle keys; the branches below
		// test those keys in a fixed order, so only the first matching key is handled.
		Bundle urlBundle = UrlParser.parseUrl(response);
		Log2.verbose(
			CNLoginController.class.getSimpleName(),
			"urlBundle=" + urlBundle
		);

		// A "user_id" in any response is sent to native code and Platform before the branch is
		// chosen, even for responses that then do nothing.
		String userId = urlBundle.getString("user_id");
		if (userId != null) {
			setUserId(userId);
		}

		if (urlBundle.containsKey("please_login")) {

			Log2.debug(
				CNLoginController.class.getSimpleName(),
				"####---please_login---####"
			);

			Log2.verbose(
				CNLoginController.class.getSimpleName(),
				"please_login received"
			);

			// "please_login" with "other_user" starts single sign-on in a visible dialog at
			// "/_lg?sso=begin"; the matching "sso=end" step happens in onResume.
			if (urlBundle.containsKey("other_user")) {
				String url =
					SdkConfig.getInstance().getSslWebUrl() +
					"/_lg?" +
					"sso=begin";

				WebDialogOptions params = new WebDialogOptions();
				params.showProgress = true;
				params.showDialog = true;
				params.timeoutEnabled = true;
				params.reloadPending = false;
				loadUrl(url, params);
			}
			else {

				try {
					JSONObject jsonRequest
						= new JSONObject();
					// Without "other_user" the native side is told a login is required; any
					// exception from building or sending the request is logged and swallowed.
					jsonRequest.put(
						"method", JPLoginFunctions.ON_LOGIN_REQUIRED.ordinal()
					);

					Log2.verbose(
						CNLoginController.class.getSimpleName(),
						"onLoginRequired returns " +
						JNIProxy.callNativeCNLogin(jsonRequest.toString())
					);
				}
				catch (Exception e) {
					Log2.error(
						CNLoginController.class.getSimpleName(),
						"json serialize error:",
						e
					);
				}
			}

		} else if (urlBundle.containsKey("login_complete")) {

			Log2.verbose(
				CNLoginController.class.getSimpleName(),
				"login_complete: user_id=[" + userId + "]"
			);
			signInAs(userId);

		} else if (urlBundle.containsKey("credentialsInfo")) {

			Log2.verbose(
				CNLoginController.class.getSimpleName(),
				"updating credentials info..."
			);
			String credentialsInfo = urlBundle.getString("credentialsInfo");
			String appInfo = urlBundle.getString("appInfo");
			
			// While tokenUpdateEnabled is false, kickTokenUpdater returns without scheduling, so a
			// loginWithKey reached during sendCredentialsInfo stores the token but starts no
			// timer. The flag is restored before parseAppInfo.
			tokenUpdateEnabled = false;
			sendCredentialsInfo(credentialsInfo);
			tokenUpdateEnabled = true;
			parseAppInfo(appInfo);
			resetSession();
			// The stored token is reported with a fixed lifetime of 3600 seconds and empty app
			// info.
			notifyTokenUpdated(
				credentials.getToken(), credentials.getTokenSecret(), 3600, ""
			);

		} else if (urlBundle.containsKey("already_login")) {

			Log2.verbose(
				CNLoginController.class.getSimpleName(),
				"already_login: user_id=[" + userId + "]"
			);
			resetSession();
			Log2.verbose(
				CNLoginController.class.getSimpleName(),
				"already_login received"
			);
			resetSession();
			try {
				// Unlike login_complete, this path keeps the current user id and requests a token
				// directly with on_login=1.
				getAccessToken(LoginEvent.ON_LOGIN);
			} catch (SDKException e) {
				Log2.error(
					CNLoginController.class.getSimpleName(),
					"getAccessToken error:",
					e
				);
			}

		}
		
	}

	@Override
	public final void logout() throws SDKException {
		resetSession();
	}

	/**
	 * Stores the token pair in the shared Credentials so later OAuthSigner calls use it, then
	 * schedules the refresh timer from expiresIn seconds.
	 */
	@Override
	public final void loginWithKey(
		final String token, final String tokenSecret, int expiresIn
	) {

		Log2.debug(
			CNLoginController.class.getSimpleName(),
			"on setAuthToken(" + token + ",***)"
		);
		credentials.setToken(token);
		credentials.setTokenSecret(tokenSecret);
		Log2.debug(
			CNLoginController.class.getSimpleName(),
			"#########set token:" +
			credentials.getToken() +
			" to credentials"
		);
		Log2.debug(
			CNLoginController.class.getSimpleName(),
			"#########set tokenSecret:*** to credentials"
		);

		// Any earlier timer is stopped inside kickTokenUpdater, so only one updater runs at a
		// time.
		kickTokenUpdater(expiresIn);
	}

	@Override
	public final void openAccount(final String response) {

		Log2.debug(
			CNLoginController.class.getSimpleName(),
			"###############CNLoginController::handleLaunchingResponse(" +
			response +
			")###########"
		);
		// Answers the page's question of whether another app can open the given "url".
		Bundle urlBundle = UrlParser.parseUrl(response);
		Log2.debug(
			CNLoginController.class.getSimpleName(),
			"!!!!!!##########urlBundle=" +
			urlBundle +
			"##############!!!!!!!!!!!!!!!"
		);

		if (urlBundle.containsKey("url")) {

			android.net.Uri uri
				= android.net.Uri.parse(urlBundle.getString("url"));
			android.content.Intent intent
				= new android.content.Intent(android.content.Intent.ACTION_VIEW, uri);

			// Lists every installed activity that can view the URL; packageNameList holds their
			// package names, one per resolved activity.
			List<android.content.pm.ResolveInfo> installAppList = SdkContext
				.getInstance()
				.getActivity()
				.getPackageManager()
				.queryIntentActivities(intent, 0);

			Log2.debug(
				CNLoginController.class.getSimpleName(),
				"installAppList" + installAppList
			);
			java.util.List<String> packageNameList
				= new java.util.ArrayList<String>();
			for (android.content.pm.ResolveInfo installApp : installAppList) {
				packageNameList.add(installApp.activityInfo.packageName);
			}

			// 1-based position of the first installed package, or 0
			int canLaunch = 0;
			String packageNameString;
			String packageName[];
			// "packages" is a colon-separated preference list; when it is absent or empty,
			// packageName is null and any handler counts.
			if (urlBundle.containsKey("packages")) {
				packageNameString = urlBundle.getString("packages");
				if (packageNameString != null
					&& packageNameString.length() > 0) {
					packageName = packageNameString.split(":");
				}
				else {
					packageName = null;
				}
			}
			else {
				packageName = null;
			}

			if (packageName != null) {
				// The first listed package that is installed wins. For example, packages "a.b:c.d"
				// with only c.d installed gives canLaunch 2; with no packages list, any installed
				// handler gives 1; no handler gives 0.
				for (int i = 0; i < packageName.length; i++) {
					Log2.debug(
						CNLoginController.class.getSimpleName(),
						"!!!!!!!!##########" +
						"packageName=" + packageName[i] +
						"###########" +
						"!!!!!!!!!!"
					);
					if (packageNameList.contains(packageName[i])) {
						canLaunch = i + 1;
						break;
					}
				}
			}
			else {
				if (packageNameList.size() > 0) {
					canLaunch = 1;
				}
			}

			// The result is returned to the page by loading a javascript: URL that calls
			// can_launch with the number.
			final String javascript =
				"javascript:" +
				"can_launch" + "(" +
				canLaunch +
				");";

			WebDialogOptions options = new WebDialogOptions();
			options.showProgress = false;
			options.showDialog = true;
			options.timeoutEnabled = true;
			options.reloadPending = false;
			loadUrl(javascript, options);

		}
	}

	@Override
	public final void refresh() {

		// The raw device id is hashed with SHA-1 and only the hex digest goes into the cookie.
		String deviceId = Platform.getInstance().getDeviceId();
		deviceId = Crypto.sha1Hex(deviceId);

		String gameId = Platform.getInstance().getGameId();

		int version = Platform.getInstance().getAppVersionCode();

		String url = CnEnvironment.sslWebUrl;

		String domain = CnEnvironment.sslWebUrl;

		CookieManager cookieManager = CookieManager.getInstance();

		// Each value is set as its own cookie on the SSL web URL. The same URL string is used as
		// the cookie domain attribute, and the set is repeated below for the web host.
		cookieManager.setCookie(url,
			"SP_SDK_DEVICE_ID" + "=" + deviceId +
			";" +
			"domain=" + domain
		);
		cookieManager.setCookie(url,
			"SP_SDK_TYPE" + "=" + "native-android" +
			";" +
			"domain=" + domain
		);
		cookieManager.setCookie(url,
			"SP_SDK_VERSION" + "=" + Ralnevan.getSdkVersion() +
			";" +
			"domain=" + domain
		);
		cookieManager.setCookie(url,
			"SP_SDK_GAME_ID" + "=" + gameId +
			";" +
			"domain=" + domain
		);

		android.content.ComponentName componentName
			= SdkContext.getInstance().getActivity().getComponentName();
		String packageName = componentName.getPackageName();

		cookieManager.setCookie(url,
			"SP_SDK_ANDROID_PACKAGE" + "=" + packageName +
				";" +
				"domain=" + domain
		);
		cookieManager.setCookie(url,
			"SP_SDK_BUNDLE_IDENTIFIER" + "=" + packageName +
				";" +
				"domain=" + domain
		);
		cookieManager.setCookie(url,
			"SP_SDK_APP_IDENTIFIER" + "=android:" + packageName +
				";" +
				"domain=" + domain
		);

		cookieManager.setCookie(url,
			"SP_SDK_A_ID" + "=android_id"
				+ ";"
				+ "domain=" + domain
		);

		cookieManager.setCookie(url,
			"SP_SDK_VERSION_CODE" + "=" + version + ";" + "domain=" + domain
		);

		// the same cookies again for the web host
		url = CnEnvironment.webHost;

		cookieManager.setCookie(url,
			"SP_SDK_DEVICE_ID" + "=" + deviceId +
				";" +
				"domain=" + domain
		);
		cookieManager.setCookie(url,
			"SP_SDK_TYPE" + "=" + "native-android" +
				";" +
				"domain=" + domain
		);
		cookieManager.setCookie(url,
			"SP_SDK_VERSION" + "=" + Ralnevan.getSdkVersion() +
				";" +
				"domain=" + domain
		);
		cookieManager.setCookie(url,
			"SP_SDK_GAME_ID" + "=" + gameId +
				";" +
				"domain=" + domain
		);
		cookieManager.setCookie(url,
			"SP_SDK_ANDROID_PACKAGE" + "=" + packageName +
				";" +
				"domain=" + domain
		);
		cookieManager.setCookie(url,
			"SP_SDK_BUNDLE_IDENTIFIER" + "=" + packageName +
				";" +
				"domain=" + domain
		);
		cookieManager.setCookie(url,
			"SP_SDK_APP_IDENTIFIER" + "=android:" + packageName +
				";" +
				"domain=" + domain
		);
		cookieManager.setCookie(url,
			"SP_SDK_A_ID" + "=android_id" + ";" + "domain=" + domain
		);
		cookieManager.setCookie(url, "SP_SDK_VERSION_CODE" + "=" + version + ";" + "domain=" + domain);

		// Sync asks the cookie store to write out the values just set, so the web view's next
		// request sees them.
		CookieSyncManager.getInstance().sync();

		Log2.debug(CnEnvironment.sslWebUrl,
			"@@@---setSDKCookies:" + cookieManager.getCookie(CnEnvironment.sslWebUrl));
	}

	private synchronized void resetSession() {
	}

	/**
	 * Stops the updater before destroying the web view; the web view is paused before it is
	 * destroyed, and loader is nulled, so loadUrl must not run after release.
	 */
	public final void release() {
		stopTokenUpdater();
		if (loader != null) {
			loader.pause();
			loader.destroy();
			loader = null;
		}
	}

	@Override
	public final void reset() {
		// Despite its name, reset only hides the splash view, one second later, and does nothing
		// if showSplashScreen never ran.
		Log2.verbose(
			CNLoginController.class.getSimpleName(), "hides splash screen"
		);
		if (splashView != null) {
			splashHandler = new Handler();
			splashHandler.postDelayed(
				new Runnable(){public void run(){
					splashView.setVisibility(View.INVISIBLE);
				}}, 1000
			);
		}
	}

	@Override
	public final void selectAccount(final String response) {

		Log2.debug(
			CNLoginController.class.getSimpleName(),
			"##################CNLoginController::handleOutgoingResponse(" +
			response +
			")###################"
		);
		// Handles a request to open another app or return to this one, given by the response's
		// "url".
		Bundle urlBundle = UrlParser.parseUrl(response);
		Log2.debug(
			CNLoginController.class.getSimpleName(),
			"urlBundle=" + urlBundle
		);
		if (urlBundle.containsKey("url")) {

			android.app.Activity activity
				= SdkContext.getInstance().getActivity();

			String url = urlBundle.getString("url");
			android.net.Uri uri = android.net.Uri.parse(url);
			android.content.Intent intent
				= new android.content.Intent(android.content.Intent.ACTION_VIEW, uri);

			String gameId = Platform.getInstance().getGameId();
			// A scheme of "ralnevan-cn-" plus this game's id points back at this app, so no
			// activity is started; the current Platform user is signed in instead, which requests
			// a new token.
			if (intent.getScheme().equals("ralnevan-cn-" + gameId)) {
				try {
					com.ralnevan.android.LoginController.getInstance()
						.signInAs(Platform.getInstance().getUserId());
				} catch (SDKException e) {
					e.printStackTrace();
				}
				return;
			}
			else if (intent.getScheme().equals("ralnevan-cn")) {
				// For the plain "ralnevan-cn" scheme, this app's package name is appended with
				// "&", so the url is expected to already carry a query; the intent is rebuilt from
				// the new URI.
				uri = android.net.Uri.parse(
					url + "&packageName=" + activity.getPackageName()
				);
				intent
					= new android.content.Intent(android.content.Intent.ACTION_VIEW, uri);
			}

			Log2.debug(
				CNLoginController.class.getSimpleName(),
				"!!!!!!!!!!!!!###########" +
				"handleNgcoreCommand out uri=" + uri
			);
			Log2.debug(
				CNLoginController.class.getSimpleName(),
				"!!!!!!!!!!!!!###########" +
				"handleNgcoreCommand out intent=" + intent
			);
			List<android.content.pm.ResolveInfo> installAppList
				=  activity.getPackageManager().queryIntentActivities(intent, 0);
			Log2.debug(
				CNLoginController.class.getSimpleName(),
				"installAppList" + installAppList
			);
			java.util.List<String> packageNameList
				= new java.util.ArrayList<String>();
			for (android.content.pm.ResolveInfo installApp : installAppList) {
				packageNameList.add(installApp.activityInfo.packageName);
				Log2.debug(
					CNLoginController.class.getSimpleName(),
					" packageNameList.add(" + installApp.activityInfo.packageName
				);
			}

			String packageNameString;
			String packageName[];
			if (urlBundle.containsKey("packages")) {
				packageNameString = urlBundle.getString("packages");
				if (packageNameString != null
					&& packageNameString.length() > 0) {
					packageName = packageNameString.split(":");
				}
				else {
					packageName = null;
				}
			}
			else {
				packageName = null;
			}

			// With no preference list, the intent is started only if some app can handle it, and
			// Android picks the handler. Otherwise the first listed package that is installed is
			// pinned with setPackage and launched, and nothing starts when none matches.
			if (packageName == null) {
				if (packageNameList.size() > 0) {

					activity.startActivity(intent);

				}
			}
			else {
				for (int i = 0; i < packageName.length; i++) {
					Log2.debug(
						CNLoginController.class.getSimpleName(),
						"startActivity packageName=" + packageName[i]
					);
					if (packageNameList.contains(packageName[i])) {
						Log2.debug(
							CNLoginController.class.getSimpleName(),
							"startActivity packageName found"
						);

						intent.setPackage(packageName[i]);
						activity.startActivity(intent);

						break;
					}
				}
			}

		}
	}

	public final void setConsumerInfo(
		String consumerKey, String consumerSecret
	) {

		Log2.verbose(
			CNLoginController.class.getSimpleName(),
			"on setConsumerInfo(" + consumerKey + ",***)"
		);

		// The consumer pair is the other half of what OAuthSigner needs; it should be set before
		// any signed request.
		credentials.setConsumerKey(consumerKey);
		credentials.setConsumerSecret(consumerSecret);

	}

	@Override
	public final void setSession(final String response) {

		// Parses a token response. A missing or non-numeric "oauth_expires_in" makes
		// Integer.parseInt throw NumberFormatException, which is not caught here, so native code
		// is not notified.
		resetSession();
		Bundle urlBundle = UrlParser.parseUrl(response);
		String userId = urlBundle.getString("user_id");
		if (userId != null) {
			setUserId(userId);
		}

		String token = urlBundle.getString("oauth_token");
		String tokenSecret = urlBundle.getString("oauth_token_secret");

		int expiresIn =
			Integer.parseInt(urlBundle.getString("oauth_expires_in"));

		String appInfo = urlBundle.getString("app_info");

		Log2.verbose(
			CNLoginController.class.getSimpleName(),
			"at handleTokenUpdateResponse:" +
			"token" + token +
			":" +
			"tokenSecret:***" +
			":" +
			"appInfo:" + appInfo
		);

		// The token is only forwarded to native code; the Credentials field is not changed here.
		notifyTokenUpdated(token, tokenSecret, expiresIn, appInfo);
	}

	public final void showSplashScreen(int layoutId) {
		Log2.verbose(
			CNLoginController.class.getSimpleName(), "showing splash screen"
		);

		Activity activity = SdkContext.getInstance().getActivity();
		// The inflated layout is added on top of the existing content and fills it; reset later
		// hides this view.
		splashView = activity.getLayoutInflater().inflate(layoutId, null);
		activity.addContentView(
			splashView,
			new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT
			)
		);

		splashHandler = new Handler();
		// Platform is told the splash finished after two seconds, independent of the one-second
		// hide delay in reset.
		splashHandler.postDelayed(
			new Runnable(){public void run(){
				Platform.getInstance().notifySplashComplete();
			}}, 2000
		);
	}

	@Override
	public final void onLogout() {

		// The token pair is cleared before anything else, so a timer tick that is already posted
		// would sign with empty token values.
		credentials.setToken("");
		credentials.setTokenSecret("");
		stopTokenUpdater();
		Platform.getInstance().setUserId("");

		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put(
				"method", JPLoginFunctions.DELETE_USER_SESSION.ordinal()
			);
			JNIProxy.callNativeCNLogin(jsonRequest.toString());
		}
		catch (Exception e) {
			Log2.error(
				CNLoginController.class.getSimpleName(),
				"json serialize error:",
				e
			);
		}

		// Cookies are cleared and then rewritten by refresh, so the logout page still gets the
		// device and package cookies but none of the session's cookies.
		clearCookies();
		
		Log2.verbose(
			CNLoginController.class.getSimpleName(),
			"logouting..."
		);

		refresh();

		final String logoutMustSecurePageUrl;
		try {
			logoutMustSecurePageUrl =
				SdkConfig.getInstance().getSslWebUrl() +
				"/_logout";
		} catch (SDKException e) {
			e.printStackTrace();
			return;
		}

		WebDialogOptions options = new WebDialogOptions();
		options.showProgress = false;
		options.showDialog = true;
		options.timeoutEnabled = true;
		options.reloadPending = false;

		loadUrl(
			logoutMustSecurePageUrl,
			options
		);
	}

	@Override
	public final void signInAs(final String userId) {
		// Order matters: the user id is pushed to native code and Platform before the token
		// request is built.
		resetSession();
		setUserId(userId);
		try {
			getAccessToken(LoginEvent.ON_LOGIN);
		} catch (SDKException e) {
			Log2.error(
				CNLoginController.class.getSimpleName(),
				"getAccessToken error:",
				e
			);
		}
	}

	@Override
	public final void switchAccount(String response) throws SDKException {
		login(response);
	}

	/**
	 * Parses the cookie header for the URI into a map. For example, "a=1; b" gives {a=1, b=""}. A
	 * pair with more than one "=" splits into three or more parts and is skipped, and a null
	 * header gives an empty map.
	 */
	private static HashMap<String, String> getCookieMap(final String uri) {
		String cookie = CookieManager.getInstance().getCookie(uri);
		HashMap<String, String> cookieMap = new HashMap<String, String>();
		if (cookie != null) {
			String[] pairs = cookie.split(";");
			for (String pair : pairs) {
				String[] keyValue = pair.split("=");
				if (keyValue.length == 1) {
					cookieMap.put(
						keyValue[0].trim(), ""
					);
				}
				if (keyValue.length == 2) {
					cookieMap.put(
						keyValue[0].trim(), keyValue[1].trim()
					);
				}
			}
		}
		return cookieMap;
	}

	/**
	 * Expires every cookie for the SSL web URL. Each name is rewritten with the value "null" and
	 * an expiry at the epoch, then removeExpiredCookie drops the expired ones.
	 */
	public static void clearCookies() {
		String url = CnEnvironment.sslWebUrl;
		String domain = CnEnvironment.sslWebUrl;
		CookieManager cookieManager = CookieManager.getInstance();
		Log2.debug(
			CNLoginController.class.getSimpleName(),
			"cookies pre:" + cookieManager.getCookie(url)
		);
		HashMap<String, String> cookieMap = getCookieMap(url);
		for (String key : cookieMap.keySet()) {
			Log2.verbose(
				CNLoginController.class.getSimpleName(), "removing:" + key
			);
			cookieManager.setCookie(
				url,
				java.lang.String.format(
					"%s=null;expires=Thu, 01 Jan 1970 00:00:00 GMT;domain=%s",
				    key,
					domain
				)
			);
		}
		cookieManager.removeExpiredCookie();
		Log2.debug(
			CNLoginController.class.getSimpleName(),
			"cookies post:" + cookieManager.getCookie(url)
		);
	}

	/**
	 * Any exception, including one from the native call, is logged as a serialize error and
	 * swallowed, so callers never see a failure.
	 */
	private static void sendCredentialsInfo(String credentialsInfo) {
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put(
				"method", JPLoginFunctions.PARSE_CREDENTIALS_INFO.ordinal()
			);
			jsonRequest.put("credentials_info", credentialsInfo);
			JNIProxy.callNativeCNLogin(jsonRequest.toString());
		}
		catch (Exception e) {
			Log2.error(
				CNLoginController.class.getSimpleName(),
				"json serialize error:",
				e
			);
		}
	}

	private static void parseAppInfo(String appInfo) {
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put(
				"method", JPLoginFunctions.PARSE_APP_INFO.ordinal()
			);
			jsonRequest.put("app_info", appInfo);

			Log2.verbose(
				CNLoginController.class.getSimpleName(),
				"parseAppInfo returns " +
				JNIProxy.callNativeCNLogin(jsonRequest.toString())
			);
		}
		catch (Exception e) {
			Log2.error(
				CNLoginController.class.getSimpleName(),
				"json serialize error:",
				e
			);
		}
	}

	/**
	 * Splits on "&" and then on "="; only the part after the first "=" is kept. For example,
	 * "token=ab&x" gives {token=ab, x=""}, and "a=b=c" gives a=b. A null query throws
	 * NullPointerException.
	 */
	private static java.util.Map<String, String> parseQuery(String query) {
		String[] pairs = query.split("&");
		java.util.Map<String, String> queryMap
			= new java.util.HashMap<String, String> ();
		for (String pair : pairs) {
			queryMap.put(pair.split("=")[0],
				(pair.split("=").length > 1) ? pair.split("=")[1] : "");
		}
		return queryMap;
	}

	/**
	 * Native code is told first; Platform.setUserId runs even when the native call fails, since
	 * that failure is caught above it.
	 */
	private static void setUserId(final String userId) {
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("method", JPLoginFunctions.SET_USER_ID.ordinal());
			jsonRequest.put("user_id", userId);

			Log2.verbose(
				CNLoginController.class.getSimpleName(),
				"setUserId returns " +
				JNIProxy.callNativeCNLogin(jsonRequest.toString())
			);
		}
		catch (Exception e) {
			Log2.error(
				CNLoginController.class.getSimpleName(),
				"json serialize error:",
				e
			);
		}

		Platform.getInstance().setUserId(userId);
	}

	/**
	 * Sends the token, secret, lifetime in seconds and app info to native code in one request;
	 * failures are only logged.
	 */
	private static void notifyTokenUpdated(
		String token, String tokenSecret, int expiresIn, String appInfo
	) {
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("method", JPLoginFunctions.ON_TOKEN_UPDATED.ordinal());
			jsonRequest.put("token", token);
			jsonRequest.put("token_secret", tokenSecret);
			jsonRequest.put("expires_in", expiresIn);
			jsonRequest.put("app_info", appInfo);

			Log2.verbose(
				CNLoginController.class.getSimpleName(),
				"onTokenUpdated returns " +
				JNIProxy.callNativeCNLogin(jsonRequest.toString())
			);
		}
		catch (Exception e) {
			Log2.error(
				CNLoginController.class.getSimpleName(),
				"json serialize error:",
				e
			);
		}
	}

	/**
	 * updaterHandler and tokenUpdater are created and cleared together and are only replaced under
	 * this object's lock.
	 */
	Handler updaterHandler = null;
	Timer tokenUpdater = null;
	private synchronized void kickTokenUpdater(int expiresIn) {

		if (!tokenUpdateEnabled) {
			Log2.debug(
				CNLoginController.class.getSimpleName(),
				"kickTokenUpdater() called, but this is disabled."
			);
			return;
		}

		if (tokenUpdater != null) {
			stopTokenUpdater();
		}

		// The Handler is bound to the calling thread's Looper, so kickTokenUpdater must run on a
		// Looper thread; each timer tick posts to that thread, which is where getAccessToken loads
		// the web view.
		updaterHandler = new Handler();
		tokenUpdater = new Timer(false);
		// The refresh happens at three quarters of the lifetime. For example, expiresIn 3600 gives
		// 3600 * 1000 * 0.75 = 2,700,000 ms, or 45 minutes. The product is computed as an int, and
		// expiresIn of 0 or less gives a period that Timer rejects with IllegalArgumentException.
		long period = (long)(expiresIn * 1000 * 0.75);
		// The first run is delayed by one full period, and then runs repeat at a fixed rate until
		// stopTokenUpdater cancels the timer.
		tokenUpdater.scheduleAtFixedRate(
			new TimerTask() {
				@Override
				public void run() {
					updaterHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								Log2.debug(
									CNLoginController.class.getSimpleName(),
									"The access token updating now..."
								);
								// DEFAULT sends all four event flags empty, so the server sees a
								// plain refresh.
								getAccessToken(LoginEvent.DEFAULT);
							} catch (SDKException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}, period, period
		);
	}

	private synchronized void stopTokenUpdater() {
		if (tokenUpdater != null) {
			Log2.debug(
				CNLoginController.class.getSimpleName(), "Stop tokenUpdater."
			);
			// A cancelled Timer cannot be rescheduled, so both fields are nulled and
			// kickTokenUpdater always builds new ones.
			tokenUpdater.cancel();
			tokenUpdater.purge();
			updaterHandler = null;
			tokenUpdater = null;
		}
	}

	public final void updateCredentialsInfo(
		String credentialsInfo, String appInfo
	) {
		Log2.verbose(
			CNLoginController.class.getSimpleName(),
			"updating credentials info..."
		);

		// Same sequence as the credentialsInfo branch of login, without resetting the session; the
		// current token is reported with a fixed 3600-second lifetime.
		tokenUpdateEnabled = false;
		sendCredentialsInfo(credentialsInfo);
		tokenUpdateEnabled = true;
		parseAppInfo(appInfo);

		notifyTokenUpdated(
			credentials.getToken(), credentials.getTokenSecret(), 3600, ""
		);
	}

	private void loadUrl(String url, WebDialogOptions params) {
		Log2.debug(CNLoginController.class.getSimpleName(), "loading url:"+url);
		loader.loadUrl(url, params);
	}

	View splashView = null;
	/**
	 * Cleared only around sendCredentialsInfo; while false, kickTokenUpdater returns without
	 * scheduling.
	 */
	boolean tokenUpdateEnabled = true;
	Handler splashHandler;
	/**
	 * Set at the end of every onResume, so only resumes after the first send the background check.
	 */
	boolean resumed = false;

}
