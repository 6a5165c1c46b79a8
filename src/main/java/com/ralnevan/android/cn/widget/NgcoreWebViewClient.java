package com.ralnevan.android.cn.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.android.SdkConfig;
import com.ralnevan.android.SdkContext;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Log2;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public abstract class NgcoreWebViewClient extends WebViewClient {
    /**
     * Title and body of the alert shown by showConnectionAlert.
     */
    private static String alertTitle = "服务器连接错误";
    private static String alertMessage = "请确认网络连接。如果网络连接"
            + "正常的情况，请耐心等待。";
    private WebView webView;
    private final String baseHost;
    private String userAgent;
    /**
     * Created in the constructor, shown on each page start while progressEnabled is true, and null
     * after release.
     */
    private ProgressDialog progressDialog;
    private boolean progressEnabled;
    /**
     * Receives the host and realm of an unanswered auth request when set; null by default.
     */
    private JSONObject authInfo = null;

    /**
     * The null check lets this run after release.
     */
    private void dismissProgressDialog() {
        Log2.verbose("CNWebViewClient", "disableProgressDialog()");
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Shows a one-button alert on the SDK activity. OK calls onRetry only when a listener was
     * given, and with no activity the message is only logged.
     */
    final void showConnectionAlert(RetryListener listener) {
        
        final RetryListener finalListener = listener;
        DialogInterface.OnClickListener handle = new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface di, int i) {
                if(finalListener != null) {
                    finalListener.onRetry();
                }
            }
        };
        if (SdkContext.getInstance().getActivity() != null) {
            new AlertDialog.Builder(SdkContext.getInstance().getActivity())
                    .setTitle(alertTitle).setMessage(alertMessage)
                    .setPositiveButton("OK", handle).show();
        } else {
            Log2.error("CNWebViewClient", "showConnectionAlertDialog error "
                    + alertMessage);
        }
    }

    /*
     * ############################# for HTTP auth support
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        Log2.verbose("CNWebViewClient", "onReceivedHttpAuthRequest:" + host + ":" + realm);
        // Stored credentials for this host and realm answer the challenge; without them the
        // request is cancelled.
        String[] http_auth = view.getHttpAuthUsernamePassword(host, realm);
        
        if (http_auth==null) {
            Log2.info("CNWebViewClient", "Http Auth is required");
            if (authInfo != null) {
                try {
                    authInfo.put("host", host);
                    authInfo.put("realm", realm);
                } catch (Exception e) {
                    Log2.info("CNWebViewClient", e.getMessage(), e);
                }
            }
            handler.cancel();
        } else {
            handler.proceed(http_auth[0], http_auth[1]);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log2.verbose("CNWebViewClient", "#################CNVewViewClient::shouldOverrideUrlLoading#################");
        Log2.verbose("CNWebViewClient", "webView.loadUrl="+url);
        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie is read only for logging.
        String cookie = cookieManager.getCookie(baseHost + "/");
        Log2.verbose("CNWebViewClient", "CookieManager.getCookie(baseUrl + \"/\")=" + cookie);
        Log2.verbose("CNWebViewClient", "CookieManager.hasCookies()=" + cookieManager.hasCookies());

        // true means this client handled the URL; false lets the WebView load it itself.
        boolean result = true;
        if (url != null && url.startsWith("ngcore://")) {
            try {
                // An SDKException from a handler is printed, and the URL is still reported as
                // handled.
                handleNgcoreCommand(url, null);
            } catch (SDKException e) {
                e.printStackTrace();
            }
            Log2.verbose("CNWebViewClient", "shouldOverrideUrlLoading return " + (result ? "true " : "false ") + "`"+ url);
        } else {
            Log2.debug("CNWebViewClient", "!!!!!!!!!!!URL is not start with ngcore://,Url:" + url + "#################");

            // hosts outside the base host and its ssl./sp. variants are loaded explicitly
            Uri uri = Uri.parse(url);
            String uhost = uri.getHost();
            if (uhost != null && !uhost.equals("" + baseHost)
                    && !uhost.equals("ssl." + baseHost)
                    && !uhost.equals("sp." + baseHost)
                    && !uhost.equals("ssl.sp." + baseHost)) {
                this.loadUrl(url);
            } else {
                Log2.verbose("CNWebViewClient", "shouldOverrideUrlLoading return false" + url);
                result = false;
            }
        }
        
        return result;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log2.verbose("CNWebViewClient", "#########CNWebViewClient::onPageStarted=" + url);
        // Starts the full timeout for each page; nothing is armed while timeoutMs is 0.
        startTimeout(timeoutMs);
        Log2.verbose("CNWebViewClient", "showProgressDialog()");
        if (progressEnabled && progressDialog != null) {
            progressDialog.show();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Flushes cookies to storage after each page finishes.
        CookieSyncManager.getInstance().sync();
        Log2.verbose("CNWebViewClient", "###############CNWebViewClient::onPageFinished.url="+ url);
        dismissProgressDialog();
        cancelTimeout();
        // A pending timeout becomes a new 3000 ms timer after this page, again only if timeoutMs
        // is above 0; the flag is cleared either way.
        if(pendingTimeout) {
            startTimeout(3 * 1000);
            pendingTimeout = false;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log2.error("CNWebViewClient", "onReceivedError" + errorCode + ":" + description + ":" + failingUrl);
        this.dismissProgressDialog();
        this.cancelTimeout();
        // After a load error the timeout is fully disarmed, so later pages start none until
        // setTimeoutMs is called.
        this.timeoutMs = 0;
        this.pendingTimeout = false;
    }
    
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    	Log2.debug("CNWebViewClient", "onReceivedSslError");
        // Any SSL certificate error cancels the load.
        handler.cancel();
    }

    public final void setProgressEnabled(boolean enabled) {
        Log2.verbose("CNWebViewClient", "showProgressDialog()");
        progressEnabled = enabled;
    }
    
    /**** implemented by WebView ****/

    public final boolean canGoBack() {
        return webView.canGoBack();
    }

    public final void goBack() {
        webView.goBack();
    }

    public final void reload() {
        webView.reload();
    }

    /**** for timeout and retry ****/
    private int timeoutMs = 0;
    /**
     * Called from the OK button of the alert shown on timeout.
     */
    public interface RetryListener {
        public void onRetry();
    }
    private RetryListener retryListener = null;
    public final void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }
    public final void setRetryListener(RetryListener l) {
        retryListener = l;
    }
    /**
     * Loads into the same webView. A thrown exception clears the spinner and timeout state and
     * shows the alert without a retry listener.
     */
    public void loadUrl(String url) {
        try {
            Log2.verbose("CNWebViewClient", "loadUrl.url=" + url);
            this.webView.loadUrl(url);
        } catch (Exception e) {
            Log2.info("CNWebViewClient", "loadUrl Error", e);
            this.dismissProgressDialog();
            this.cancelTimeout();
            this.timeoutMs = 0;
            this.pendingTimeout = false;
            showConnectionAlert(null);
        }
    }
    /**
     * Same reset as after a load error; timeoutMs returns to 0.
     */
    public final void resetState() {
        dismissProgressDialog();
        cancelTimeout();
        timeoutMs = 0;
        pendingTimeout = false;
    }
    /**
     * Stops the timeout and closes the progress dialog. canGoBack, goBack and reload must not be
     * called after this, because they use webView.
     */
    public void release() {
        resetState();
        webView = null;
        progressDialog = null;
    }
    
    /**** javascript interface ****/
    public final class JsBridge {
    }

    /**** for webview timeout ****/
    private boolean pendingTimeout = false;
    /**
     * Handler of the timer currently armed; the posted timeout compares itself against it to tell
     * whether it was cancelled.
     */
    Handler handler = null;
    Timer timeoutTimer = null;

    /**
     * Replaces any running timer. new Handler() binds to the calling thread's Looper, so the
     * timeout work runs on that thread, not on the Timer thread. Example: timeoutMs 10000 and
     * delayMs 3000 arm a 3000 ms timer, while timeoutMs 0 arms nothing.
     */
    private synchronized void startTimeout(int delayMs) {
        Log2.debug("CNWebViewClient", "kick Webview timeout:" +delayMs+"msec");
        if (timeoutTimer != null) {
            cancelTimeout();
        }
        if (0 < timeoutMs) {
            final Handler timeoutHandler = new Handler();
            this.handler = timeoutHandler;
            // Timer(false) runs a non-daemon thread, which cancelTimeout ends with cancel.
            this.timeoutTimer = new Timer(false);
            this.timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timeoutHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != timeoutHandler) {
                                return; // cancelled after the timer fired
                            }
                            Log2.debug("CNWebViewClient", "Checking webview timeout.");
                            Log2.warn("CNWebViewClient", "Webview timeout:" + webView.getUrl());
                            webView.stopLoading();
                            showConnectionAlert(retryListener);
                            cancelTimeout();
                            // With timeoutMs zeroed, later page starts arm no timer until
                            // setTimeoutMs gives a positive value.
                            setTimeoutMs(0);
                            setPendingTimeout(false);
                        }
                    });
                }
            }, delayMs);
        }
    }
    /**
     * Does nothing when no timer is running. purge() drops the cancelled task from the timer's
     * queue, and a timeout it already posted finds its handler gone and does nothing.
     */
    private synchronized void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            handler = null;
            timeoutTimer = null;
        }
    }
	/**
	 * When true, the next onPageFinished arms a 3000 ms timeout.
	 */
	public final void setPendingTimeout(boolean pendingTimeout) {
		this.pendingTimeout = pendingTimeout;
	}

    /**
     * Any ngcore command first disarms both the running and the pending timeout. Prefixes are
     * checked in order and the first match wins; an unknown command does nothing.
     */
    protected void handleNgcoreCommand(String command, Bundle auxData) throws SDKException {
        Log2.verbose("CNWebViewClient", "###########################handleNgcoreCommand command=" + command);
        cancelTimeout();
        pendingTimeout = false;
        if (command.startsWith("ngcore:///session_callback")) {
            onSessionCallback(command);
        } else if (command.startsWith("ngcore:///oauth_callback")) {
            onOAuthCallback(command);
        } else if (command.startsWith("ngcore:///login_session")) {
            onLoginSession(command);
        } else if (command.startsWith("ngcore:///login_cancel")) {
            onLoginCancel(command);
        } else if (command.startsWith("ngcore:///out")) {
            onOut(command);
        } else if (command.startsWith("ngcore:///can_launch")) {
            onCanLaunch(command);
        } else if (command.startsWith("ngcore:///iab_purchase")) {
            onIabPurchase(command);
        } else if (command.startsWith("ngcore:///open_with_new_view")) {
            // Takes url from the fragment's query pairs, decoded by parseQuery; only http or https
            // values are loaded, and they load into this same WebView.
            HashMap<String,String> res = parseQuery(Uri.parse(command).getEncodedFragment());
            String url = res.get("url");
            if (url != null && isWebUrl(url)) {
                this.loadUrl(url);
            }
        } else if (command.startsWith("ngcore:///users_picked")) {
            onUsersPicked(command);
        }
    }

    /**
     * The scheme comparison ignores case, and a URL without a scheme is rejected.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return scheme != null
                && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    /**
     * Splits on & and then on =, decoding after the split so %26 and %3D inside values survive.
     * Pairs that don't split into exactly two parts are dropped, and a repeated key keeps its last
     * value. Example: "a=1&b&c=x=y&a=2" gives {a=2}. A null query (a URL without one) gives {}.
     */
    protected static HashMap<String, String> parseQuery(String query) {
        HashMap<String, String> result = new HashMap<String, String>();
        if (query == null) {
            return result;
        }

        String[] tokens = query.split("&");

        for (String item : tokens) {
            String[] params = item.split("=");
            if(params.length==2) {
                result.put(Uri.decode(params[0]), Uri.decode(params[1]));
            }
        }
        return result;
    }


    /**** to be overrided ****/
    protected abstract void onSessionCallback(String command) throws SDKException;
    /**
     * Each handler receives the whole ngcore URL.
     */
    protected abstract void onOAuthCallback(String command) throws SDKException;
    protected abstract void onLoginSession(String command) throws SDKException;
    protected abstract void onLoginCancel(String command) throws SDKException;
    protected abstract void onOut(String command) throws SDKException;
    protected abstract void onCanLaunch(String command) throws SDKException;
    protected abstract void onIabPurchase(String command) throws SDKException;
    protected abstract void onUsersPicked(String command) throws SDKException;
    
    /**
     * Reads the base host once from SdkConfig; a later config change does not affect this client.
     */
    public NgcoreWebViewClient(WebView webView) throws SDKException {
        super();
        this.webView = webView;

        this.baseHost = SdkConfig.getInstance().getWebHost();

        this.userAgent = this.webView.getSettings().getUserAgentString();
        Log2.verbose("CNWebViewClient", "mUserAgent=" + userAgent);

        Activity context = SdkContext.getInstance().getActivity();
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在载入中，请稍候");
        progressDialog.setCancelable(false);
        progressEnabled = true;

        // Pages reach the JsBridge instance under the name jsi.
        this.webView.addJavascriptInterface(new JsBridge(), "jsi");
        
        // A value of 0 means page starts arm no timeout until setTimeoutMs sets a positive value.
        timeoutMs = 0;
    }
}
