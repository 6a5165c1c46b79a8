/*
 * Runs the SDK's web-based login by loading signed OAuth requests and single sign-on pages into a
 * login dialog that is either hidden or shown. It also handles the callback URLs that come back,
 * whose query is parsed into a Bundle, and passes user ids, credentials and tokens to native code
 * as JSON requests through JNIProxy. One Credentials object is shared by all of this: it holds the
 * consumer key and secret and the current token, and getSession hands out that same object.
 * requestAccessToken clears the token, rewrites the SDK cookies and signs a GET to the auth
 * endpoint. loginWithKey stores a token and starts a timer that asks for a new one at 75% of its
 * lifetime; cancel and onLogout stop that timer, while onResume handles returning single sign-on
 * intents and, from the second resume onward, a signed session check.
 */
package com.ralnevan.android.jp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.LinearLayout;

import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.LoginDialogOptions;
import com.ralnevan.android.LoginController;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONObject;

/** Ralnevan JP Login implementation. */
public final class JPLoginController extends LoginController {

    /**
     * Every page load goes through this dialog, which is bound to the activity SdkContext holds
     * when the controller is constructed.
     */
    private LoginDialog loginDialog;
    /**
     * Shared with callers through getSession, so clearing the token here is visible to anyone
     * holding the returned object.
     */
    private Credentials credentials;
    /**
     * While false, startTokenUpdater returns without scheduling. login clears it only around the
     * native PARSE_CREDENTIALS_INFO call and sets it back afterwards, and the reset also runs when
     * that call throws, since the catch comes before it.
     */
    boolean tokenUpdateEnabled = true;
    /**
     * Set together with tokenTimer; each timer tick reads it and does nothing once
     * stopTokenUpdater has nulled it.
     */
    Handler tokenHandler = null;
    /**
     * Non-null while a refresh is scheduled; startTokenUpdater cancels any earlier timer before
     * making a new one.
     */
    Timer tokenTimer = null;
    /**
     * The view most recently added by showSplashScreen; reset only hides it.
     */
    View splashView = null;
    /**
     * Stays false until the first onResume reaches its end, so the launch-time resume skips the
     * signed session check.
     */
    boolean hasResumed = false;

    /**
     * Chooses which of the four flags buildAuthParams sets to "1"; DEFAULT sets none of them.
     */
    public enum TokenRequestType {
        DEFAULT,
        ON_LOGIN,
        ON_LAUNCH,
        ON_RESUME,
        ON_INIT
    }

    /** Constructor. */
    public JPLoginController() throws SDKException {
        Log2.verbose("JPLoginController", "constructor of JPLoginController called");
        loginDialog = new LoginDialog(SdkContext.getInstance().getActivity());
        credentials = new Credentials();
    }

    /**
     * The key and secret are read through credentials whenever requestAccessToken or onResume
     * signs a request.
     */
    public void setConsumerInfo(String consumerKey, String consumerSecret) {
        Log2.verbose("JPLoginController", "on setConsumerInfo(" + consumerKey + ",<hidden>)");
        credentials.setConsumerKey(consumerKey);
        credentials.setConsumerSecret(consumerSecret);
    }

    @Override
    public void loginWithKey(String token, String tokenSecret, int expiresIn) {
        Log2.debug("JPLoginController", "on setAuthToken(<hidden>,<hidden>)");
        credentials.setToken(token);
        credentials.setTokenSecret(tokenSecret);
        startTokenUpdater(expiresIn);
    }

    /**
     * Empties the stored token and secret before signing, so the request carries blank token
     * values and getSession shows no token from then on. An SDKException from the SSL URL lookup
     * reaches the caller, and the URL is loaded hidden, with progress and timeout off.
     */
    public void requestAccessToken(TokenRequestType tokenRequestType) throws SDKException {
        Log2.debug("JPLoginController", "getting access token");

        // clear token
        Log2.debug("JPLoginController", "on clearAuthToken()");
        credentials.setToken("");
        credentials.setTokenSecret("");

        // update cookies
        refresh();

        String authUrl = SdkConfig.getInstance().getSslWebUrl() + "/_sdk_auth";
        OAuthSigner signer = new OAuthSigner();
        TreeMap<String, String> oauthParams = buildAuthParams(tokenRequestType);
        // Added after the trigger flags; the TreeMap keeps every parameter ordered by key for the
        // signer.
        oauthParams.put("oauth_callback", "ngcore:///oauth_callback");
        signer.setCredentials(credentials);
        signer.sign("GET", authUrl, oauthParams);
        String url = authUrl + "?" + signer.toQueryString();

        LoginDialogOptions options = new LoginDialogOptions();
        options.progressEnabled = false;
        options.show = false;
        options.timeoutEnabled = false;
        options.reloadPending = false;
        loadUrl(url, options);
    }

    // Flags telling the server which event triggered the token request.
    private static TreeMap<String, String> buildAuthParams(TokenRequestType tokenRequestType) {
        TreeMap<String, String> oauthParams = new TreeMap<String, String>();
        oauthParams.put("on_login",
            tokenRequestType == TokenRequestType.ON_LOGIN ? "1" : "");
        oauthParams.put("on_launch",
            tokenRequestType == TokenRequestType.ON_LAUNCH ? "1" : "");
        oauthParams.put("on_resume",
            tokenRequestType == TokenRequestType.ON_RESUME ? "1" : "");
        oauthParams.put("on_game_init",
             tokenRequestType == TokenRequestType.ON_INIT ? "1" : "");

        return oauthParams;
    }

    @Override
    public void refresh() {

        // The device id is sent only as the SHA-1 hex of the platform value.
        String device_id = Crypto.sha1Hex(Platform.getInstance().getDeviceId());
        String game_id = Platform.getInstance().getGameId();
        int app_version = Platform.getInstance().getAppVersionCode();
        String webUrl = "";
        String url = "";
        String domain = "";
        try {
            webUrl = SdkConfig.getInstance().getWebUrl();
            url = webUrl + "/";
            domain = "." + SdkConfig.getInstance().getWebHost();
        } catch (SDKException e) {
            Log2.error("JPLoginController", "ServerConfig is not initialized:", e);
            return;
        }

        CookieManager cm = CookieManager.getInstance();
        cm.setCookie(url, "SP_SDK_DEVICE_ID=" + device_id + ";domain=" + domain);
        cm.setCookie(url, "SP_SDK_TYPE=native-android;domain=" + domain);
        cm.setCookie(url, "SP_SDK_VERSION=" + Ralnevan.getSdkVersion() + ";domain=" + domain);
        cm.setCookie(url, "SP_SDK_GAME_ID=" + game_id + ";domain=" + domain);
        // The same package name fills three cookies, the last one with an "android:" prefix.
        String packageName = SdkContext.getInstance().getActivity().getComponentName().getPackageName();
        cm.setCookie(url, "SP_SDK_ANDROID_PACKAGE=" + packageName + ";domain=" + domain);
        cm.setCookie(url, "SP_SDK_BUNDLE_IDENTIFIER=" + packageName + ";domain=" + domain);
        cm.setCookie(url, "SP_SDK_APP_IDENTIFIER=android:" + packageName + ";domain=" + domain);
        cm.setCookie(url, "SP_SDK_A_ID=android_id;domain=" + domain);
        cm.setCookie(url, "SP_SDK_VERSION_CODE=" + app_version + ";domain=" + domain);

        Log2.debug(url, cm.getCookie(url));
    }

    /**
     * Synchronized and does nothing unless the dialog exists and is showing, so every handler can
     * call it unconditionally.
     */
    private synchronized void dismissLoginDialog(){
        if(loginDialog != null && loginDialog.isShowing()){
            loginDialog.dismiss();
        }
    }

    @Override
    public void signInAs(String userId) {
        dismissLoginDialog();

        try {
            requestAccessToken(TokenRequestType.ON_LOGIN);
        } catch (SDKException e) {
            Log2.error("JPLoginController", "getAccessToken error:", e);
        }

  }

    @Override
    public void login(String url) throws SDKException {
        Bundle urlBundle = UrlParser.parseUrl(url);
        Log2.verbose("JPLoginController", "urlBundle=" + urlBundle);

        String userId = urlBundle.getString("user_id");
        if (userId != null)
            notifyUserId(userId);

        if (urlBundle.containsKey("please_login")) {
            Log2.verbose("JPLoginController", "please_login received");
            // Sign-in as another user restarts SSO in the shown dialog, with its progress and
            // timeout on.
            if (urlBundle.containsKey("other_user")) {
                // Special URL for SSO sign in other user.
                String sslWebUrl = SdkConfig.getInstance().getSslWebUrl();
                // Reassigns the url parameter, so the callback URL is no longer used after this
                // point.
                url = sslWebUrl + "/_lg?sso=begin";
                LoginDialogOptions options = new LoginDialogOptions();
                options.progressEnabled = true;
                options.show = true;
                options.timeoutEnabled = true;
                options.reloadPending = false;
                loadUrl(url, options);
            } else {
                // Without other_user, native code is told that login is required through
                // ON_LOGIN_REQUIRED; its response is only logged.
                try {
                    JSONObject request = new JSONObject();
                    request.put("method", JNIProxy.JPLoginFunctions.ON_LOGIN_REQUIRED.ordinal());
                    String response = JNIProxy.callNativeJPLogin(request.toString());
                    Log2.verbose("JPLoginController", "onLoginRequired returns " + response);
                } catch (Exception e) {
                    Log2.error("JPLoginController", "json serialize error:", e);
                }
            }
        } else if (urlBundle.containsKey("login_complete")) {
            Log2.verbose("JPLoginController", "login_complete: user_id=[" + userId + "]");
            // Same as a sign-in: the dialog closes and a token is requested with on_login=1.
            signInAs(userId);
        } else if (urlBundle.containsKey("credentialsInfo")) {
            Log2.verbose("JPLoginController", "updating credentials info...");
            // Token and secret are blanked next, and only the native calls run between that and
            // the token check below, so a non-empty token there means the credentials were set
            // again while those calls ran.
            String credentials_info = urlBundle.getString("credentialsInfo");
            String app_info = urlBundle.getString("appInfo");

            credentials.setToken("");
            credentials.setTokenSecret("");
            // Blocks startTokenUpdater for the duration of the native parse, so any update attempt
            // in that window schedules nothing.
            tokenUpdateEnabled = false;
            try {
                JSONObject request = new JSONObject();
                request.put("method", JNIProxy.JPLoginFunctions.PARSE_CREDENTIALS_INFO
                        .ordinal());
                request.put("credentials_info", credentials_info);
                JNIProxy.callNativeJPLogin(request.toString());
            } catch (Exception e) {
                Log2.error("JPLoginController", "json serialize error:", e);
            }
            tokenUpdateEnabled = true;

            try {
                JSONObject request = new JSONObject();
                request.put("method", JNIProxy.JPLoginFunctions.PARSE_APP_INFO.ordinal());
                request.put("app_info", app_info);
                String response = JNIProxy.callNativeJPLogin(request.toString());
                Log2.verbose("JPLoginController", "parseAppInfo returns " + response);
            } catch (Exception e) {
                Log2.error("JPLoginController", "json serialize error:", e);
            }

            // The dialog closes whether or not a token came out of the native calls.
            dismissLoginDialog();
            if (credentials.getToken().length() == 0) {
                Log2.error("JPLoginController", "No valid credential tokens.");
            } else {
                // Reports the token to native code with a fixed expiry of 3600 and an empty app
                // info.
                notifyTokenUpdated(credentials.getToken(), credentials.getTokenSecret(), 3600, ""); // non-null expire
            }

        } else if (urlBundle.containsKey("already_login")) {
            // Closes the dialog and requests a token flagged on_login, the same effect as the
            // login_complete branch.
            Log2.verbose("JPLoginController", "already_login: user_id=[" + userId + "]");
            dismissLoginDialog();

            Log2.verbose("JPLoginController", "already_login received");
            dismissLoginDialog();

            try {
                requestAccessToken(TokenRequestType.ON_LOGIN);
            } catch (SDKException e) {
                Log2.error("JPLoginController", "getAccessToken error:", e);
            }

        }
    }

    @Override
    public void setSession(String url) {
        dismissLoginDialog();

        Bundle urlBundle = UrlParser.parseUrl(url);
        String userId = urlBundle.getString("user_id");
        if (userId != null)
            notifyUserId(userId);

        String token = urlBundle.getString("oauth_token");
        String tokenSecret = urlBundle.getString("oauth_token_secret");
        int expiry = Integer.parseInt(urlBundle.getString("oauth_expires_in"));
        String appInfo = urlBundle.getString("app_info");
        Log2.verbose("JPLoginController", "at handleTokenUpdateResponse:" + "token<hidden>" + ":" + "tokenSecret:<hidden>" + ":" + "appInfo:" + appInfo);

        notifyTokenUpdated(token, tokenSecret, expiry, appInfo) ;
     }

    @Override
    public void switchAccount(String url) throws SDKException {
        login(url);
    }

    @Override
    public void logout() throws SDKException {
        dismissLoginDialog();
    }

    @Override
    public void openAccount(String url) {

        Bundle urlBundle = UrlParser.parseUrl(url);
        Log2.debug("JPLoginController", "urlBundle=" + urlBundle);
        // 1-based position of the first installed package, or 0 when none is installed
        int launchStatus = 0;

        if (urlBundle.containsKey("url")) {
            url = urlBundle.getString("url");

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            PackageManager manager = SdkContext.getInstance().getActivity().getPackageManager();
            // Lists the installed activities that resolve the VIEW intent; only their package
            // names are compared below.
            List<ResolveInfo> installAppList = manager.queryIntentActivities(intent, 0);
            Log2.debug("JPLoginController", "installAppList" + installAppList);
            List<String> packageNameList = new ArrayList<String>();

            for (ResolveInfo resolveInfo : installAppList) {
                packageNameList.add(resolveInfo.activityInfo.packageName);
            }

            // colon-separated list of package names
            String tmpString = null;
            if (urlBundle.containsKey("packages")) {
                tmpString = urlBundle.getString("packages");
            }
            String[] packages = null;
            if ((tmpString != null) && (tmpString.length() > 0)) {
                // An empty packages value leaves packages null, so the check falls back to whether
                // any handler exists at all.
                packages = tmpString.split(":");
            }
            if (packages != null) {
                for (int i = 0; i < packages.length; i++) {
                    Log2.debug("JPLoginController", "packageName="+ packages[i]);
                    if (packageNameList.contains(packages[i])) {
                        launchStatus = i + 1;
                        break;
                    }
                }
            } else {
                if (packageNameList.size() > 0) {
                    launchStatus = 1;
                }
            }

            url = "javascript:" + "can_launch(" + launchStatus + ");";
            LoginDialogOptions options = new LoginDialogOptions();
            options.progressEnabled = false;
            options.show = true;
            options.timeoutEnabled = true;
            options.reloadPending = false;
            loadUrl(url, options);
        }
    }

    @Override
    public void selectAccount(String url) {
        Bundle urlBundle = UrlParser.parseUrl(url);
        Log2.debug("JPLoginController", "urlBundle=" + urlBundle);

        if (urlBundle.containsKey("url")) {
            Activity act = SdkContext.getInstance().getActivity();
            url = urlBundle.getString("url");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            String gameId = Platform.getInstance().getGameId();
            String gameScheme = "ralnevan-jp-" + gameId;
            boolean self = false;
            if (intent.getScheme().equals(gameScheme)) {
                self = true;
            } else if (intent.getScheme().equals("ralnevan-jp")) {
                uri = Uri.parse(url + "&packageName=" + act.getPackageName());
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }

            if(self == true){
                try {
                    // Goes through LoginController.getInstance() rather than this instance,
                    // passing the user id Platform currently holds.
                    LoginController.getInstance().signInAs(Platform.getInstance().getUserId());
                } catch (SDKException e) {
                    e.printStackTrace();
                }
                return;
            }
                Log2.debug("JPLoginController", "handleNgcoreCommand out uri=" + uri);
                Log2.debug("JPLoginController", "handleNgcoreCommand out intent=" + intent);
            PackageManager manager = act.getPackageManager();
            List<ResolveInfo> installAppList = manager.queryIntentActivities(intent, 0);
            Log2.debug("JPLoginController", "installAppList" + installAppList);
            List<String> packageNameList = new ArrayList<String>();

            for (ResolveInfo resolveInfo : installAppList) {
                packageNameList.add(resolveInfo.activityInfo.packageName);
                Log2.debug("JPLoginController", " packageNameList.add(" + resolveInfo.activityInfo.packageName);
            }

            // colon-separated list of package names
            String tmpString = null;
            if (urlBundle.containsKey("packages")) {
                tmpString = urlBundle.getString("packages");
            }
            String[] packages = null;
            if ((tmpString != null) && (tmpString.length() > 0)) {
                packages = tmpString.split(":");
            }
            if (packages != null) {
                for (int i = 0; i < packages.length; i++) {
                    Log2.debug("JPLoginController", "startActivity packageName="+ packages[i]);
                    if (packageNameList.contains(packages[i])) {
                        Log2.debug("JPLoginController", "startActivity packageName found");
                        // Limits the intent to the first package in the list's order that is
                        // installed, then launches it.
                        intent.setPackage(packages[i]);
                        act.startActivity(intent);                        
                        break;
                    }
                }
            } else {
                // With no list, the unrestricted intent is started when any handler exists,
                // letting Android choose among several.
                if (packageNameList.size() > 0) {
                    act.startActivity(intent);
                }
            }


        }
    }

    /**
     * The Platform user id is updated even when building the JSON or the native call fails,
     * because the catch comes before it.
     */
    private static void notifyUserId(String userId) {
        try {
            JSONObject request = new JSONObject();
            request.put("method", JNIProxy.JPLoginFunctions.SET_USER_ID.ordinal());
            request.put("user_id", userId);
            String response = JNIProxy.callNativeJPLogin(request.toString());
            Log2.verbose("JPLoginController", "setUserId returns " + response);
        } catch (Exception e) {
            Log2.error("JPLoginController", "json serialize error:", e);
        }
        
        // Update Platform's userId.
        Platform.getInstance().setUserId(userId);
    }

    /**
     * Packs the token data into an ON_TOKEN_UPDATED request for native code; failures are only
     * logged.
     */
    private static void notifyTokenUpdated(String token, String tokenSecret, int expiry, String appInfo) {
        try {
            JSONObject request = new JSONObject();
            request.put("method", JNIProxy.JPLoginFunctions.ON_TOKEN_UPDATED.ordinal());
            request.put("token", token);
            request.put("token_secret", tokenSecret);
            request.put("expires_in", expiry);
            request.put("app_info", appInfo);
            String response = JNIProxy.callNativeJPLogin(request.toString());
            Log2.verbose("JPLoginController", "onTokenUpdated returns " + response);
        } catch (Exception e) {
            Log2.error("JPLoginController", "json serialize error:", e);
        }
    }

    @Override
    public Credentials getSession() {
        return credentials;
    }

    @Override
    public void cancel() {
        // Cancelling stops the dialog's pending load and any scheduled token refresh.
        loginDialog.stopLoading();
        stopTokenUpdater();
    }

    /**
     * The delay is expiry times 0.75 in milliseconds, for example 3600 gives 2,700,000 ms. expiry
     * * 1000 is computed in int before the multiply by 0.75, and expiry must be positive, because
     * Timer rejects a zero or negative period with IllegalArgumentException.
     */
    private synchronized void startTokenUpdater(int expiry) {
        if (!tokenUpdateEnabled) {
            Log2.warn("JPLoginController", "kickTokenUpdater() called, but this is disabled.");
            return;
        }

        // cancel prev updater if available
        if (tokenTimer != null) {
            stopTokenUpdater();
        }

        // The Handler binds to the calling thread's Looper, so refreshes run on that thread rather
        // than the Timer thread; calling this from a thread with no Looper throws.
        tokenHandler = new Handler();
        // Timer(false) runs its task thread as a non-daemon thread.
        tokenTimer = new Timer(false);
        long delay = (long)(expiry * 1000 * 0.75);

        // At fixed rate, the first tick comes after one delay and later ticks come every delay
        // after that.
        tokenTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                final Handler handler = tokenHandler; // null once stopTokenUpdater has run
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log2.debug("JPLoginController", "The access token updating now...");
                            requestAccessToken(TokenRequestType.DEFAULT);
                        } catch (SDKException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, delay, delay);
    }

    /**
     * Cancels and purges the timer, then nulls the handler so a tick already running posts
     * nothing; does nothing when no timer is set.
     */
    private synchronized void stopTokenUpdater() {
        if (tokenTimer != null) {
            Log2.debug("JPLoginController", "Stop tokenUpdater.");
            tokenTimer.cancel();
            tokenTimer.purge();
            tokenHandler = null;
            tokenTimer = null;
        }
    }

    /**
     * Inflates the layout full-screen on top of the activity content and notifies Platform 2000 ms
     * later. The view is never removed, so each call adds another view and only the newest is kept
     * in splashView.
     */
    public void showSplashScreen(int resId) {
        Log2.verbose("JPLoginController", "showing splash screen");
        Activity activity = SdkContext.getInstance().getActivity();

        splashView = activity.getLayoutInflater().inflate(resId, null);
        activity.addContentView(splashView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        splashHandler = new Handler();
        splashHandler.postDelayed(new Runnable() {
            public void run() {
                Platform.getInstance().notifySplashComplete();
            }
         }, 2000);
    }

    /**
     * Only makes the latest splash view INVISIBLE, so it stays in the layout; does nothing when no
     * splash was shown.
     */
    public void reset() {
        Log2.verbose("JPLoginController", "hides splash screen");
        if (splashView != null) {
            splashView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Created by showSplashScreen on its calling thread, and used only to delay the
     * splash-complete notice.
     */
    Handler splashHandler;

    // Parses the cookies stored for the URL into a name/value map.
    private static HashMap<String, String> getCookies(String url) {
        // Splits on ";" and then on "=", trimming names and values; for example "a=1; b" gives a
        // mapped to "1" and b mapped to "". Pairs with more than one "=" are dropped, and a null
        // cookie string gives an empty map.
        HashMap<String, String> cookies = new HashMap<String, String>();
        String cookiesStr = CookieManager.getInstance().getCookie(url);
        if (cookiesStr != null) {
            String strings[] = cookiesStr.split(";");
            for (String kv : strings) {
                String a[] = kv.split("=");
                if (a.length == 1)
                    cookies.put(a[0].trim(), "");
                if (a.length == 2)
                    cookies.put(a[0].trim(), a[1].trim());
            }
        }
        return cookies;
    }

    // Expires every cookie stored for the SDK domain.
    private static void eraseSdkCookies() {
        // Overwrites each cookie with a past expiry and then removes expired cookies; any
        // SDKException is logged and nothing is erased.
        String url = "";
        String domain = "";
        try {
            // This erases cookies under an http URL built from the bare web host, while refresh
            // writes them under getWebUrl().
            url = "http://" + SdkConfig.getInstance().getWebHost() + "/";
            domain = "." + SdkConfig.getInstance().getWebHost();
        } catch (SDKException e) {
            Log2.error("JPLoginController", "eraseSdkCookie error:", e);
            return;
        }
        CookieManager cm = CookieManager.getInstance();
        Log2.debug("JPLoginController", "cookies pre:" + cm.getCookie(url));
        for (String key : getCookies(url).keySet()) {
            Log2.verbose("JPLoginController", "removing:" + key);
            cm.setCookie(url, key + "=null;" + "expires=Thu, 01 Jan 1970 00:00:00 GMT" + ";domain=" + domain);
        }
        cm.removeExpiredCookie();
        Log2.debug("JPLoginController", "cookies post:" + cm.getCookie(url));
    }

    @Override
    public void onLogout() {
        credentials.setToken("");
        credentials.setTokenSecret("");

        stopTokenUpdater();

        Platform.getInstance().setUserId("");
        try {
            // request
            JSONObject request = new JSONObject();
            request.put("method", JNIProxy.JPLoginFunctions.DELETE_USER_SESSION.ordinal());
            JNIProxy.callNativeJPLogin(request.toString());
        } catch (Exception e) {
            Log2.error("JPLoginController", "json serialize error:", e);
        }

        eraseSdkCookies();

        Log2.verbose("JPLoginController", "logouting...");
        refresh();
        String sslWebUrl = "";
        String url = "";
        try {
            sslWebUrl = SdkConfig.getInstance().getSslWebUrl();
            url = sslWebUrl + "/_logout";
        } catch (SDKException e) {
            e.printStackTrace();
            return;
        }
        LoginDialogOptions options = new LoginDialogOptions();
        options.progressEnabled = false;
        options.show = true;
        options.timeoutEnabled = true;
        options.reloadPending = false;
        loadUrl(url, options);
    }

    @Override
    public void onResume() {
        Activity activity = SdkContext.getInstance().getActivity();
        Intent intent = activity.getIntent();
        Log2.debug("JPLoginController", "onResume() intent=" + intent);
        Log2.debug("JPLoginController", "onResume() data=" + intent.getDataString());
        Bundle extras = intent.getExtras();

        Log2.debug("JPLoginController", "Invoking intent=" + intent.toString());
        Log2.debug("JPLoginController", "Intent data=" + intent.getDataString());
        Log2.debug("JPLoginController", "Intent extras=" + intent.getExtras());
        if (intent.getExtras() != null) {
            for (String string : intent.getExtras().keySet()) {
        Log2.debug("JPLoginController", string + ":" + intent.getExtras().get(string));
            }
        }
        if (extras != null) {
            Log2.debug("JPLoginController", "onResume() uri=" + extras.getString("uri"));
            try {
                if (extras.getString("uri") != null) {
                    // A uri with no query gives null to parseQuery, whose exception is caught and
                    // logged below.
                    URI uri = new URI(extras.getString("uri"));
                    Map<String, String> map = parseQuery(uri.getQuery());
                    String token = map.get("token");
                    String url;
                    try {
                        url = SdkConfig.getInstance().getSslWebUrl() + 
                                        "/_lg?sso=end&token=" + token;
                    } catch (SDKException e) {
                        e.printStackTrace();
                        return;
                    }
                    LoginDialogOptions options = new LoginDialogOptions();
                    options.progressEnabled = true;
                    options.show = true;
                    options.timeoutEnabled = true;
                    options.reloadPending = false;
                    loadUrl(url, options);
                    return;
                }
            } catch (Exception e) {
                Log2.error("JPLoginController", "failed to get token", e);
            }
        }
        Bundle bundle = intent.getBundleExtra("RALNEVAN_API_CALL");
        if (bundle != null) {
            Log2.warn("JPLoginController", "NOT IMPLEMENTED YET!  onResume() bundle=" + bundle.toString());
            // Removed after being logged so the same bundle is not reported again on the next
            // resume.
            intent.removeExtra("RALNEVAN_API_CALL");
        }

        // do not get token when application is launching.
        if (hasResumed) {
            try {
                TokenRequestType type = TokenRequestType.ON_RESUME;
                Log2.debug("JPLoginController", "getting access token");
        
            // update cookies
            refresh();
        
            // Unlike requestAccessToken, this keeps the current token when signing, adds no
            // oauth_callback, and sends on_resume=1 to the check endpoint.
            String authUrl = SdkConfig.getInstance().getSslWebUrl() + "/_sdk_chk2";
            OAuthSigner signer = new OAuthSigner();
            TreeMap<String, String> oauthParams = buildAuthParams(type);
            signer.setCredentials(credentials);
            signer.sign("GET", authUrl, oauthParams);
            String url = authUrl + "?" + signer.toQueryString();
            LoginDialogOptions options = new LoginDialogOptions();
            options.progressEnabled = false;
            options.show = false;
            options.timeoutEnabled = true;
            // Unlike the auth request, this load keeps waiting for the page after it finishes.
            options.reloadPending = true;
            loadUrl(url, options);
            } catch (SDKException e) {
                Log2.debug("JPLoginController", "updateAccessToken() failed.", e);
            }
        }
        hasResumed = true;
    }

    /**
     * Splits on "&" and then "=" without decoding, and a later duplicate key overwrites an earlier
     * one. For example, "a=1&b" gives a mapped to "1" and b mapped to "", and a value containing
     * "=" is cut at that sign; a null query throws.
     */
    private static Map<String, String> parseQuery(String q) {
        String pairs[] = q.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String string : pairs) {
            map.put(string.split("=")[0], string.split("=").length > 1 ? string.split("=")[1] : "");
        }
        return map;
    }

    /**
     * Every page load in this controller passes through here to the single login dialog.
     */
    private void loadUrl(String url, LoginDialogOptions options) {
        Log2.debug("JPLoginController", "loading url:" + url);
        loginDialog.loadUrl(url, options);
    }

}
