/*
 * Hosts a web page in a title-less dialog sized to a fixed portrait or landscape box, and reports
 * page events to native code as JSON strings through JNIProxy.callNative, each tagged with a
 * "method" ordinal. The constructor builds the web view and its client, and onCreate builds the
 * vertical content layout. display() calls show() first and then attaches the optional
 * close-button row and the web view to that layout, once only. loadUrl applies WebDialogOptions to
 * the client before handing it the URL. The inner client turns command URLs, load errors and
 * timeouts into native messages or WebDialogController calls.
 */
package com.ralnevan.android.jp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralnevan.android.Error;
import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.Platform;
import com.ralnevan.android.WebDialogController;
import com.ralnevan.android.WebDialogOptions;
import com.ralnevan.android.jp.widget.JsWebView;
import com.ralnevan.android.jp.widget.SdkWebViewClient;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Log2;

import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public final class JPWebDialog extends Dialog {

    /**
     * Created in the constructor, so a URL can be loaded into it before the dialog is ever shown;
     * it joins contentLayout on the first display().
     */
    WebView webView;
    DialogWebViewClient webViewClient;
    private LinearLayout contentLayout;
    /**
     * Guards the one-time attach in display(), because calling addView a second time with a view
     * that already has a parent throws IllegalStateException.
     */
    private boolean contentAdded = false;
    /**
     * Stays null unless setCloseButton runs; a row built after the first display() is never
     * attached, because contentAdded is already true.
     */
    private LinearLayout closeButtonRow = null;
    private boolean isPortrait;
    /**
     * Box size in density-independent units, width first; onCreate converts it to pixels.
     */
    static final float[] portraitSize = new float[]{ 280, 440 };
    static final float[] landscapeSize = new float[]{ 440, 280 };

    public JPWebDialog(Context context) throws SDKException {
        super(context);
        webView = new JsWebView(getContext());
        webViewClient = new DialogWebViewClient(webView);
        webView.setWebViewClient(webViewClient);
    }
    
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // Runs before addContentView, because window features must be requested before any content
        // is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        float scale = getContext().getResources().getDisplayMetrics().density;
        Log2.verbose("JPWebDialog", "display scale=" + scale);
        // The box is chosen by comparing display width and height, then scaled and rounded to the
        // nearest pixel. For example, at density 1.33 in portrait: 280*1.33+0.5 = 372.9 becomes
        // 372, and 440*1.33+0.5 = 585.7 becomes 585.
        float[] fSize = (display.getWidth() < display.getHeight()) ? portraitSize : landscapeSize;
        this.addContentView(contentLayout, new FrameLayout.LayoutParams((int) (fSize[0] * scale + 0.5f), (int) (fSize[1] * scale + 0.5f)));
        if (display.getWidth() < display.getHeight()) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }
        // Every dismissal, whether from the close button or from the controller, sends one
        // WEBVIEW_DIALOG_ON_DISMISS message; a failure to build or send it is logged and not
        // rethrown.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                Log2.info("OnDismissListener", "onDismiss");
                try {
                    JSONObject json;
                    json = new JSONObject();
                    json.put("method", JNIProxy.NativeFunctions.WEBVIEW_DIALOG_ON_DISMISS.ordinal());
                    JNIProxy.callNative(json.toString());
                } catch (Exception ex) {
                    Log2.error("JPWebDialog", "json serialize error:", ex);
                }
            }
        });
    }

    /**
     * With null options the URL loads with whatever timeout, progress and reload settings the
     * client already holds. The constructor always sets webViewClient, so the final call does not
     * depend on the checks above it.
     */
    public final void loadUrl(String url, WebDialogOptions options) {
        if (options != null) {
            if (options.timeoutEnabled && this.webViewClient != null) {
                webViewClient.setTimeoutMs(10000);
                // Reports a request timeout to the native side when loading takes too long
                webViewClient.setCompletionCallback(new SdkWebViewClient.CompletionCallback() {
                    @Override
                    public final void onComplete() {
                        Log2.error("JPWebDialog", "WebView is timeout!:" + (webView != null ? webView.getUrl() : ""));
                        // A timeout is reported as code 500 (SC_INTERNAL_SERVER_ERROR) through the
                        // same WEBVIEW_DIALOG_ON_ERROR path that real load errors use.
                        Error err = new Error();
                        err.setCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                        err.setDescription("Error.  Request timeout.");
                        if (webViewClient != null) {
                            webViewClient.sendError(err);
                        }
                    }
                });
            }
            // When showDialog is false the page still loads into the web view, which may not be
            // attached to the dialog yet.
            if (options.showDialog) {
                this.display();
            }
            if (webViewClient != null) {
                webViewClient.setProgressDialogEnabled(options.showProgress);
            }
            if (webViewClient != null) {
                webViewClient.setReloadPending(options.reloadPending);
            }
        }
        webViewClient.loadUrl(url);
    }

    /**
     * show() must come first, because Dialog runs onCreate on the first show and that is where
     * contentLayout is built. The close row is added before the web view so it sits above it in
     * the vertical layout. Later calls only re-show the dialog.
     */
    public final void display() {
        show();
        if (!contentAdded) {
            if (closeButtonRow != null) {
                contentLayout.addView(closeButtonRow);
            }
            contentLayout.addView(webView);
            contentAdded = true;
        }
    }

    /**
     * Builds a right-aligned coloured bar holding an image button that dismisses the dialog; each
     * call replaces the previous row.
     */
    public final void setCloseButton(int resId) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(resId);
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });
        button.setPadding(0, 0, 0, 0);
        button.setAdjustViewBounds(true);
        // These limits are raw pixels, not scaled by density. They take effect only because
        // adjustViewBounds is enabled just above.
        button.setMaxHeight(45);
        button.setMaxWidth(45);
        // Resource id 0 removes the button's default background, so only the image shows on the
        // bar.
        button.setBackgroundResource(0);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeButtonRow = new LinearLayout(getContext());
        closeButtonRow.setGravity(Gravity.RIGHT);
        closeButtonRow.addView(button, buttonParams);
        closeButtonRow.setBackgroundColor(Color.rgb(32, 93, 166));
        closeButtonRow.setPadding(0, 0, 0, 0);
    }

    /**
     * Delegates entirely to the client's resetState; the WebView itself is not called here.
     */
    public final void stopLoading() {
        if (webViewClient != null) {
            webViewClient.resetState();
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Events for which Platform.shouldSuppressKeyEvent returns true are consumed here and
        // never reach the dialog or the web view.
        if (Platform.shouldSuppressKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public final class DialogWebViewClient extends SdkWebViewClient {

        public DialogWebViewClient(WebView webview) throws SDKException {
            super(webview);
        }
        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        protected final void handleNgcoreCommand(String url, Bundle info) throws SDKException {
            super.handleNgcoreCommand(url, info);
            Uri uri = Uri.parse(url);
            String command = uri.getPath();
            if (command.indexOf("/") == 0) {
                command = command.substring(1, command.length());
            }
            String frag = uri.getEncodedFragment();
            Map<String, String> params = parseQuery(frag);

            try {
                JSONObject json;
                json = new JSONObject();
                json.put("method", JNIProxy.NativeFunctions.WEBVIEW_DIALOG_ON_NG_COMMAND.ordinal());

                JSONObject jsParams = new JSONObject();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    jsParams.put(entry.getKey(), entry.getValue());
                }
                json.put("command", command);
                json.put("params", jsParams);

                JNIProxy.callNative(json.toString());
            } catch (Exception ex) {
                Log2.error("JPWebDialog", "json serialize error:", ex);
            }
        }

        /**
         * The session, token-update, SSO-login and login-cancel commands are not supported by this
         * dialog; each of the four handlers only logs a warning.
         */
        @Override
        protected final void onSessionCallback(String url) throws SDKException {
            Log2.warn("JPWebDialog", "Cannot handle session response command:" + url);
        }

        @Override
        protected final void onOauthCallback(String url) throws SDKException {
            Log2.warn("JPWebDialog", "Cannot handle token update command:" + url);
        }

        @Override
        protected final void onLoginSession(String url) throws SDKException {
            Log2.warn("JPWebDialog", "Cannot handle SSO login command:" + url);
        }

        @Override
        protected final void onLoginCancel(String url) throws SDKException {
            Log2.warn("JPWebDialog", "Cannot handle login cancel command:" + url);
        }

        /**
         * onOut, onCanLaunch and onIabPurchase hand the full URL to the controller singleton's
         * showError, onUrlChanged and onPageError respectively.
         */
        @Override
        protected final void onOut(String url) throws SDKException {
            WebDialogController.getInstance().showError(url);
        }

        @Override
        protected final void onCanLaunch(String url) throws SDKException {
            WebDialogController.getInstance().onUrlChanged(url);
        }

        @Override
        protected final void onIabPurchase(String url) throws SDKException {
            WebDialogController.getInstance().onPageError(url);
        }

        /**
         * The WebView's own error code and description are passed on unchanged; failingUrl is not
         * included in the message.
         */
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            Error err = new Error();
            err.setCode(errorCode);
            err.setDescription(description);
            sendError(err);
        }

        /**
         * Being static, it needs no client instance, so the timeout callback and onReceivedError
         * share one reporting path. Serialization or native-call failures are logged, not
         * rethrown.
         */
        public static void sendError(Error err) {
            try {
                JSONObject json;
                json = new JSONObject();
                json.put("method", JNIProxy.NativeFunctions.WEBVIEW_DIALOG_ON_ERROR.ordinal());
                json.put("error", err.toJson());
                JNIProxy.callNative(json.toString());
            } catch (Exception ex) {
                Log2.error("JPWebDialog", "json serialize error:", ex);
            }
        }
    }
}
