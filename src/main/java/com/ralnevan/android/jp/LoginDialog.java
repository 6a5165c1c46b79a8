/*
 * A dialog without a title bar that shows the login web page in a WebView and passes page events
 * to native code and the LoginController singleton. The WebView and its client are built in the
 * constructor. onCreate runs on the first show(); it sizes the container and records the
 * orientation that the client uses after each page load to call a layout script. loadUrl sets
 * timeout, progress and reload behaviour on the client, shows the dialog, attaches the WebView
 * once and then starts the load. The back key and load errors are reported to native code as JSON
 * messages keyed by a NativeFunctions ordinal.
 */
package com.ralnevan.android.jp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.LoginDialogOptions;
import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.widget.JsWebView;
import com.ralnevan.android.jp.widget.SdkWebViewClient;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Log2;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public final class LoginDialog extends Dialog {

    LoginWebViewClient webViewClient = null;
    WebView webView = null;

    private LinearLayout container;

    // portrait size: width, height
    static final float[] PORTRAIT_SIZE = { 280, 440 };
    // landscape size: width, height
    static final float[] LANDSCAPE_SIZE = { 440, 280 };

    /**
     * Set in onCreate from the display shape and read by onPageFinished to pick the layout script.
     */
    private boolean portrait;

    /**
     * Guards the one-time addView in loadUrl, because adding a view that already has a parent
     * throws IllegalStateException.
     */
    private boolean contentAdded = false;

    /**
     * Create a Dialog with given context
     *
     * @param context .
     */
    public LoginDialog(final Context context) throws SDKException {
        super(context);
        // The WebView and its client exist from construction, so loadUrl can configure the
        // client before the dialog is shown; the view is attached to the layout only in
        // loadUrl.
        webView = new JsWebView(getContext());
        webViewClient = new LoginWebViewClient(webView);
        webView.setWebViewClient(webViewClient);
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        float density = getContext().getResources().getDisplayMetrics().density;
        Log2.verbose("JPLoginDialog", "display scale=" + density);

        float[] dialogSize = null;
        // A width equal to the height counts as landscape.
        if (display.getWidth() < display.getHeight()) {
            dialogSize = PORTRAIT_SIZE;
        }
        else {
            dialogSize = LANDSCAPE_SIZE;
        }

        // Converts dp to pixels, rounded to the nearest pixel. At density 1.5 the portrait size
        // 280 by 440 becomes 420 by 660 pixels; at density 1.33 the width 280 gives 372.4 + 0.5,
        // which truncates to 372.
        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(
            (int)(dialogSize[0] * density + 0.5f),
            (int)(dialogSize[1] * density + 0.5f));
        addContentView(container, containerLayoutParams);
        // This is the same test as above, so portrait is true exactly when PORTRAIT_SIZE was used.
        if (display.getWidth() < display.getHeight()) {
            portrait = true;
        }
        else {
            portrait = false;
        }
    }

    public final class LoginWebViewClient extends SdkWebViewClient {

        public LoginWebViewClient(WebView webView) throws SDKException {
            super(webView);
        }

        @Override
        public final void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // Runs after every finished page load, so each page is laid out for the orientation
            // fixed in onCreate.
            if (portrait) {
                webView.loadUrl("javascript:layout_portrait();");
            }
            else {
                webView.loadUrl("javascript:layout_landscape();");
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Only URLs that the base client leaves unhandled reach the path check. Returning
            // false lets the WebView load the URL itself.
            boolean override = super.shouldOverrideUrlLoading(webView, url);
            if (!override) {
                Uri uri = Uri.parse(url);
                String path = uri.getPath();
                // login related pages stay inside the dialog
                if (path != null
                    && (path.equals("/_lg")
                    || path.equals("/_logout")
                    || path.equals("/_sdk_auth")
                    || path.equals("/_sdk_chk2")
                    || path.equals("/_sdk_chk_and_auth"))) {
                    return false;
                }

                Log2.debug("JPLoginDialog", "show url in default browser:" + url);
                // Any other URL is opened by whatever app handles ACTION_VIEW, and returning true
                // stops the WebView from loading it.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                webView.getContext().startActivity(intent);

                override = true;
            }
            return override;
        }

        @Override
        protected final void onSessionCallback(String url) throws SDKException {
            // These hooks forward the callback URL to the LoginController singleton. onLoginCancel
            // ignores the URL and logs out, and onIabPurchase only logs, because this dialog does
            // not handle billing commands.
            LoginController.getInstance().login(url);
        }

        @Override
        protected final void onOauthCallback(String url) throws SDKException {
            LoginController.getInstance().setSession(url);
        }

        @Override
        protected final void onLoginSession(String url) throws SDKException {
            LoginController.getInstance().switchAccount(url);
        }

        @Override
        protected final void onLoginCancel(String url) throws SDKException {
            LoginController.getInstance().logout();
        }

        @Override
        protected final void onOut(String url) throws SDKException {
            LoginController.getInstance().selectAccount(url);
        }

        @Override
        protected final void onCanLaunch(String url) throws SDKException {
            LoginController.getInstance().openAccount(url);
        }

        @Override
        protected final void onIabPurchase(String url) throws SDKException {
            Log2.warn("JPLoginDialog", "Cannot handle in-app billing command:" + url);
        }

        @Override
        public final void onReceivedError(
            WebView view, int errorCode, String description, String failingUrl) {
            // Wraps the WebView error code and description so that they reach native code in the
            // same JSON form as the timeout error.
            com.ralnevan.android.Error error = new com.ralnevan.android.Error();
            error.setCode(errorCode);
            error.setDescription(description);
            reportError(error);
        }

        public static void reportError(com.ralnevan.android.Error error) {
            // Sends {"method": LOGIN_DIALOG_ON_ERROR ordinal, "error": error.toJson()}. Any
            // exception from building or sending the message is logged and not passed on to the
            // caller.
            try {
                JSONObject json = new JSONObject();
                json.put("method", JNIProxy.NativeFunctions.LOGIN_DIALOG_ON_ERROR.ordinal());
                json.put("error", error.toJson());
                JNIProxy.callNative(json.toString());
            }
            catch (Exception e) {
                Log2.error("JPLoginDialog", "json serialize error:", e);
            }
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Search key events are consumed for both key down and key up and never reach the dialog.
        if (KeyEvent.KEYCODE_SEARCH == event.getKeyCode()) {
            return true;
        }

        if (Platform.shouldSuppressKeyEvent(event)) {
            return true;
        }

        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                try {
                    // notify the native side that the dialog was cancelled
                    JSONObject json = new JSONObject();
                    // Only ACTION_DOWN notifies native code, so one press sends one cancel
                    // message. The event still goes to super afterwards, which keeps the Dialog's
                    // own back handling.
                    json.put("method", JNIProxy.NativeFunctions.LOGIN_DIALOG_ON_CANCEL.ordinal());
                    JNIProxy.callNative(json.toString());
                }
                catch (Exception e) {
                    Log2.error("JPLoginDialog", "json serialize error:", e);
                }
            }
                break;
            default : {
            }
                break;
            }
        default : {
        }
            break;
        }
        return super.dispatchKeyEvent(event);
    }


    public final void loadUrl(String loginUrl, LoginDialogOptions options) {

        if (options != null) {
            // The client is given a 10000 ms timeout. The callback set here treats its call as a
            // timeout and reports code 500 with a fixed description through reportError.
            if (options.timeoutEnabled && webViewClient != null) {
                webViewClient.setTimeoutMs(10000);
                webViewClient.setCompletionCallback(
                    new SdkWebViewClient.CompletionCallback() {
                        @Override
                        public void onComplete() {
                            String url = "";
                            if (webView != null) {
                                // The URL is used only in the log line.
                                url = webView.getUrl();
                            }
                            Log2.error("JPLoginDialog", "WebView is timeout!:" + url);
                            // report the timeout as a request error
                            com.ralnevan.android.Error error = new com.ralnevan.android.Error();
                            error.setCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                            error.setDescription("Error.  Request timeout.");
                            if (webViewClient != null) {
                                webViewClient.reportError(error);
                            }
                        }
                    });
            }

            if (options.show) {
                // show() must come first: on the first call it runs onCreate, which creates
                // container, and until then container is null.
                this.show();
                if (!contentAdded) {
                    container.addView(webView);
                    contentAdded = true;
                }
            }

            if (webViewClient != null) {
                // These two settings are applied on every call that passes options, even when show
                // is false.
                webViewClient.setProgressDialogEnabled(options.progressEnabled);
            }

            if (webViewClient != null) {
                webViewClient.setReloadPending(options.reloadPending);
            }
        }
        // With null options the URL loads with the client's current settings, and the dialog is
        // neither shown nor given the WebView. This call relies on the constructor having set
        // webViewClient.
        webViewClient.loadUrl(loginUrl);
    }

    public final void stopLoading() {
        if (webViewClient != null) {
            // Delegates to the client's resetState. This method does not dismiss the dialog
            // itself.
            webViewClient.resetState();
        }
    }
}
