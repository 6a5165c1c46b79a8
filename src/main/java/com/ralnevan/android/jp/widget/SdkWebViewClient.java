package com.ralnevan.android.jp.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.android.ConfirmDialogController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.SdkConfig;
import com.ralnevan.android.SdkContext;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Log2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkWebViewClient extends WebViewClient {

    public static interface CompletionCallback {
        void onComplete();
    }

    private WebView webView;
    private final String baseHost;
    private ProgressDialog progressDialog;
    private boolean progressEnabled;
    private JSONObject devConfig = null;
    private String userAgent;

    /**
     * Timeout per page load in milliseconds; 0 disables the timer, and every error, expiry and
     * reset path puts it back to 0.
     */
    private int timeoutMs = 0;
    /**
     * Runs only when the user confirms the alert shown after a timeout; the alert from a loadUrl
     * failure is shown without it.
     */
    private CompletionCallback completionCallback = null;

    /**
     * Set together with timeoutTimer while a timeout is armed, and cleared with it in
     * cancelTimeout.
     */
    Handler handler = null;
    Timer timeoutTimer = null;
    /**
     * When set, the next page finish arms a 3000 ms timer; it is cleared after that use and on
     * every reset.
     */
    private boolean reloadPending = false;

    public SdkWebViewClient(final WebView webView) throws SDKException {
        super();

        this.webView = webView;
        // Read once here; every later host check compares against this value.
        baseHost = SdkConfig.getInstance().getWebHost();

        userAgent = this.webView.getSettings().getUserAgentString();
        Log2.verbose("JPWebViewClient","mUserAgent="+userAgent);

        final Activity context = SdkContext.getInstance().getActivity();
        
        this.progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("読み込み中\nしばらくお待ちください");
        // The dialog cannot be cancelled by the user; only hideProgressDialog dismisses it.
        progressDialog.setCancelable(false);
        this.progressEnabled = true;

        this.webView.addJavascriptInterface(new JsInterface(), "jsi");
        this.timeoutMs = 0;
    }

    @Override
    public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
        Log2.verbose("JPWebViewClient", "onReceivedHttpAuthRequest:" + host + ":" + realm);
        // Credentials already stored in the WebView for this host and realm take priority over the
        // config file.
        final String[] idpass = view.getHttpAuthUsernamePassword(host, realm);
        if (idpass == null) {
            Log2.info("JPWebViewClient", "Http Auth is required");
            // get HttpAuth info. from development config.
            JSONObject devjs = Ralnevan.loadInternalConfig();
            if (devjs == null) {
                handler.cancel();
                Log2.verbose("JPWebViewClient", "There is no development config");
            } else {
                try {
                    // Each entry needs host, realm, id and password; getString throws on a missing
                    // key, which cancels the whole request even if a later entry would have
                    // matched.
                    JSONArray basicAuth = devjs.getJSONArray("basicAuth");
                    boolean success = false;
                    for(int i = 0; i < basicAuth.length(); i++) {
                        JSONObject obj = basicAuth.getJSONObject(i);
                        Log2.verbose("JPWebViewClient", "Auth Candidate:" + obj.optString("host") + ":" + obj.optString("realm"));
                        String obj_host = obj.getString("host");
                        String obj_realm = obj.getString("realm");
                        String id = obj.getString("id");
                        String password = obj.getString("password");
                        // Host and realm must both match exactly; the first matching entry wins.
                        if (obj_host.equals(host) && obj_realm.equals(realm)) {
                            handler.proceed(id, password);
                            success = true;
                            break;
                        }
                    }
                    // Each path in this method ends in one call to proceed or cancel, so the
                    // request always gets an answer.
                    if (!success) {
                        handler.cancel();
                        Log2.verbose("JPWebViewClient", "There is no auth info in file.  cannot process HTTP Auth");
                    }
                } catch (JSONException e) {
                    handler.cancel();
                    Log2.verbose("JPWebViewClient", "cannot process HTTP Auth:", e);
                }
            }
        } else {
            handler.proceed(idpass[0], idpass[1]);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        Log2.verbose("JPWebViewClient","webView.loadUrl=" + url);

        // These cookie lookups only feed the log and do not affect routing.
        CookieManager cm = CookieManager.getInstance();
        Log2.verbose("JPWebViewClient","CookieManager.getCookie(baseUrl + \"/\") present=" + (cm.getCookie(baseHost+"/") != null));
    	Log2.verbose("JPWebViewClient","CookieManager.hasCookies()=" + cm.hasCookies());        
        // Returning true keeps the WebView from loading the ngcore URL itself; an SDKException
        // from a hook is only printed.
        if (url != null && url.startsWith("ngcore://")) {
            try {
                handleNgcoreCommand(url, null);
            } catch (SDKException e) {
                e.printStackTrace();
            }
            Log2.verbose("JPWebViewClient","shouldOverrideUrlLoading return true `" + url);

            return true;
        } else {
            String host = Uri.parse(url).getHost();
            // hosts outside the service domain are routed through the exit page; a URL without a
            // host is loaded here
            if (host != null && !host.equals(""+baseHost)
                    && !host.equals("ssl."+baseHost)
                    && !host.equals("sp."+baseHost)
                    && !host.equals("ssl.sp."+baseHost)) {
                try {
                    loadUrl("http://sp."+baseHost+"/_sdk_out?url="+URLEncoder.encode(url, "UTF-8"));
                    return true;
                } catch (final UnsupportedEncodingException e) {
                }
            }
            // If encoding fails, control falls through here and the WebView loads the original
            // URL.
            Log2.verbose("JPWebViewClient","shouldOverrideUrlLoading return false" + url);
            return false;
        }
    }


    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        Log2.verbose("JPWebViewClient","onPageStarted=" + url);
        // kickTimeout replaces any pending timer, so each page in a redirect chain restarts the
        // countdown.
        this.kickTimeout(this.timeoutMs);

        Log2.verbose("JPWebViewClient","showProgressDialog()");
        // The flag only controls showing the dialog; hiding always happens on finish or error.
        if (this.progressEnabled) {
            this.progressDialog.show();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        // Flushes this load's cookies to storage.
        CookieSyncManager.getInstance().sync();
        Log2.verbose("JPWebViewClient","onPageFinished.url=" + url);
        this.hideProgressDialog();
        this.cancelTimeout();
        // Gives the page 3000 ms after it finishes. If no new page starts (which re-arms with
        // timeoutMs) and no ngcore command arrives, the timeout alert fires. kickTimeout tests
        // timeoutMs rather than this argument, so with timeoutMs at 0 nothing is armed.
        if (reloadPending) {
            kickTimeout(3000);
            reloadPending = false;
        }
    }

    @Override
    public void onReceivedError(final WebView view, final int errorCode,
            final String description, final String failingUrl) {
        Log2.error("JPWebViewClient","onReceivedError" + errorCode + ":" + description + ":" + failingUrl);
        this.hideProgressDialog();
        this.cancelTimeout();
        // With the timeout at 0, later page starts arm nothing until setTimeoutMs is called again.
        this.timeoutMs = 0;
        this.reloadPending = false;
    }

    public final void setProgressDialogEnabled(final boolean enabled) {
        Log2.verbose("JPWebViewClient","showProgressDialog()");
        this.progressEnabled = enabled;
    }

    private void hideProgressDialog() {
        Log2.verbose("JPWebViewClient","disableProgressDialog()");
        progressDialog.dismiss();
    }

    private static String alertTitle = "サーバー接続エラー";
    private static String alertMessage = "インターネット接続を確認してください。"
     +"インターネット接続が有効な場合、時間をおいてからお試しください。";
    /**
     * The callback may be null and runs only on OK; if the dialog controller throws, the error is
     * logged and the callback never runs.
     */
    final void showConnectionAlert(final CompletionCallback callback) {
        try {
            ConfirmDialogController.getInstance().showConfirm(alertTitle, alertMessage, "OK", new ConfirmDialogController.SimpleCallback() {
                @Override
                public void onConfirm() {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });
        } catch (SDKException e) {
            Log2.info("JPWebViewClient", "ConnectionAlertDialog initialize error:", e);
        }
    }

    public final void setTimeoutMs(final int ms) {
        this.timeoutMs = ms;
    }

    public final void setCompletionCallback(final CompletionCallback completionCallback) {
        this.completionCallback = completionCallback;
    }

    /**
     * A failed load resets the same state as onReceivedError and then shows the alert without a
     * callback.
     */
    public final void loadUrl(final String url) {
        try {
            Log2.verbose("JPWebViewClient","loadUrl.url=" + url);
            webView.loadUrl(url);
        } catch (final Exception e) {
            Log2.info("JPWebViewClient","loadUrl Error", e);
            this.hideProgressDialog();
            this.cancelTimeout();
            this.timeoutMs = 0;
            this.reloadPending = false;
            this.showConnectionAlert(null);
        }
    }

    /**
     * Same reset as after a load error, but without the alert.
     */
    public final void resetState() {
        this.hideProgressDialog();
        this.cancelTimeout();
        this.timeoutMs = 0;
        this.reloadPending = false;
    }

    /**
     * Both this and cancelTimeout lock the instance, so arming and cancelling never interleave.
     */
    private synchronized void kickTimeout(final int millis) {
        Log2.debug("JPWebViewClient","kick Webview timeout:" + millis + "msec");
        if (this.timeoutTimer != null) {
            this.cancelTimeout();
        }
        if (this.timeoutMs > 0) {
            // new Handler() binds to the calling thread's Looper, so the expiry work runs on the
            // thread that armed the timer.
            this.handler = new Handler();
            // Each arming starts a new non-daemon Timer thread; cancelTimeout stops it.
            this.timeoutTimer = new java.util.Timer(false);
            this.timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The Timer thread only posts; stopping the load and showing the dialog happen
                    // on the Handler's thread.
                    handler.post(new Runnable() {
                        @Override public void run() {
                            Log2.debug("JPWebViewClient","Checking webview timeout.");
                            Log2.warn("JPWebViewClient","Webview timeout:" + webView.getUrl());
                            webView.stopLoading();
                            showConnectionAlert(completionCallback);
                            // After firing, the timer is released and both the timeout and the
                            // pending reload are cleared, so one expiry gives one alert.
                            cancelTimeout();
                            setTimeoutMs(0);
                            setReloadPending(false);
                        }
                    });
                }
            }, millis);
        }
    }

    private synchronized void cancelTimeout() {
        if (this.timeoutTimer != null) {
            // cancel ends the timer thread and drops its scheduled task; with no armed timer this
            // block is skipped.
            this.timeoutTimer.cancel();
            this.timeoutTimer.purge();
            this.handler = null;
            this.timeoutTimer = null;
        }
    }

    public final void setReloadPending(final boolean reloadPending) {
        this.reloadPending = reloadPending;
    }

    public final class JsInterface {
    }

    protected void handleNgcoreCommand(final String url, final Bundle bundle) throws SDKException {
        Log2.verbose("JPWebViewClient", "handleNgcoreCommand command=" + url);
        // Any ngcore command cancels the pending timeout and the reload window before dispatch.
        this.cancelTimeout();
        this.reloadPending = false;
        // Dispatch matches by prefix in this order and the first match wins; an unknown command
        // does nothing beyond the cancellation above.
        if (url.startsWith("ngcore:///session_callback")) {
            onSessionCallback(url);
        }
        else if (url.startsWith("ngcore:///oauth_callback")) {
            onOauthCallback(url);
        }
        else if (url.startsWith("ngcore:///login_session")) {
            onLoginSession(url);
        }
        else if (url.startsWith("ngcore:///login_cancel")) {
            onLoginCancel(url);
        }
        else if (url.startsWith("ngcore:///out")) {
            onOut(url);
        }
        else if (url.startsWith("ngcore:///can_launch")) {
            onCanLaunch(url);
        }
        else if (url.startsWith("ngcore:///iab_purchase")) {
            onIabPurchase(url);
        }
        else if(url.startsWith("ngcore:///webview_api")){
            final HashMap<String, String> queries = parseQuery(Uri.parse(url).getEncodedFragment());
            String cmd = queries.get("command");
            if(cmd != null && cmd.equals("can_execute_onetime_command")) {
                  webView.loadUrl("javascript: recv_can_execute_onetime_command(1)");
            }
        }
        else if(url.startsWith("ngcore:///open_with_new_view")){
            final HashMap<String, String> queries = parseQuery(Uri.parse(url).getEncodedFragment());
            String loadUrl = queries.get("url");
            if(loadUrl != null) {
                final Uri target = Uri.parse(loadUrl);
                final String scheme = target.getScheme();
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    Log2.warn("JPWebViewClient", "open_with_new_view ignored url=" + loadUrl);
                } else if (isServiceHost(target.getHost())) {
                    loadUrl(loadUrl);
                } else {
                    try {
                        loadUrl("http://sp."+baseHost+"/_sdk_out?url="+URLEncoder.encode(loadUrl, "UTF-8"));
                    } catch (final UnsupportedEncodingException e) {
                        Log2.info("JPWebViewClient", "open_with_new_view encode error:", e);
                    }
                }
            }
        }
    }

    /**
     * Uses the same exact four-host match as shouldOverrideUrlLoading; a null host is not a
     * service host.
     */
    private boolean isServiceHost(final String host) {
        return host != null
                && (host.equals(""+baseHost)
                || host.equals("ssl."+baseHost)
                || host.equals("sp."+baseHost)
                || host.equals("ssl.sp."+baseHost));
    }

    protected static HashMap<String, String> parseQuery(final String query) {
        final HashMap<String, String> out = new HashMap<String, String>();
        if (query == null) {
            return out; // a command without a fragment has no parameters
        }
        // Examples: "a=1&b=x%3Dy" gives a=1 and b=x=y, since decoding happens after the split;
        // "k=1=2", "flag" and "k=" are dropped because they do not split into exactly two parts; a
        // repeated key keeps its last value.
        for (final String exp : query.split("&")) {
            final String[] p = exp.split("=");
            if (p.length == 2) {
                out.put(Uri.decode(p[0]), Uri.decode(p[1]));
            }
        }
        return out;
    }

    /**
     * Each hook receives the whole command URL; an SDKException that reaches
     * shouldOverrideUrlLoading is printed, and the URL is still consumed.
     */
    protected abstract void onSessionCallback(final String url) throws SDKException;

    protected abstract void onOauthCallback(final String url) throws SDKException;

    protected abstract void onLoginSession(final String url) throws SDKException;

    protected abstract void onLoginCancel(final String url) throws SDKException;

    protected abstract void onOut(final String url) throws SDKException;

    protected abstract void onCanLaunch(final String url) throws SDKException;

    protected abstract void onIabPurchase(final String url) throws SDKException;

}
