/*
 * Shows web content in a fixed-size dialog with an optional close toolbar, and relays what the
 * page reports to the native runtime as JSON through JNIProxy.callNative. The constructor builds
 * the WebView and its CnWebDialogHandler. onCreate, run on the first show, sizes an empty vertical
 * layout, and showWebView then fills it once with the toolbar and the WebView. The handler
 * forwards generic page commands and load errors to native, and hands out, can-launch and purchase
 * commands to the WebDialogController singleton. dismiss destroys the WebView and releases the
 * handler, leaving both fields null, which callers check for.
 */
package com.ralnevan.android.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralnevan.android.Error;
import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.JNIProxy.NativeFunctions;
import com.ralnevan.android.LoadOptions;
import com.ralnevan.android.WebDialogController;
import com.ralnevan.android.cn.widget.CNWebView;
import com.ralnevan.android.cn.widget.NgcoreWebViewClient;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Log2;
import com.ralnevan.android.utils.UrlParser;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public final class CnWebDialog extends Dialog {
    ////////////////////////////////////////////////////////////
    // class CnWebDialog constants

    /**
     * Size of the web dialog in dp when presented in portrait mode.
     */
    static final float[] portraitSize =      { 280, 440 };

    /**
     * Size of the web dialog in dp when presented in landscape mode.
     */
    static final float[] landscapeSize =     { 440, 280 };

    ////////////////////////////////////////////////////////////
    // member variables

    WebView webView;
    CnWebDialogHandler webViewClient;
    private LinearLayout contentLayout;
    /**
     * Guards showWebView so the toolbar and the WebView are added to contentLayout only once;
     * adding a view that already has a parent throws.
     */
    private boolean contentAdded = false;
    private LinearLayout toolbarLayout = null;
    private boolean portrait;

    ////////////////////////////////////////////////////////////
    // constructors

    public CnWebDialog(Context context) throws SDKException {
        super(context);
        // The client is built around the same WebView and registered on it, so page loads and
        // commands from this WebView reach CnWebDialogHandler.
        webView = new CNWebView(this.getContext());
        webViewClient = new CnWebDialogHandler(webView);
        webView.setWebViewClient(webViewClient);
    }

    ////////////////////////////////////////////////////////////
    // public methods

    /**
     * Called on the creation of a dialog. We determine the orientation, and resize the view
     * accordingly.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Make the dialog not have a title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Display display = getWindow().getWindowManager().getDefaultDisplay();
        // Density converts dp to pixels for the size set below. At 1.33 the portrait 280 by 440 dp
        // becomes 372 by 585 pixels, because adding 0.5 before truncating rounds 372.4 and 585.2
        // to the nearest pixel.
        float scale = getContext().getResources().getDisplayMetrics().density;
        
        Log2.verbose("CNWebDialog", "display scale=" + scale);

        // Grab the screen dimensions
        float[] dims = display.getWidth() < display.getHeight() ? portraitSize : landscapeSize;

        // round to the nearest pixel
        addContentView(contentLayout, new FrameLayout.LayoutParams(
                (int)(dims[0]*scale+0.5f), (int)(dims[1]*scale+0.5f)));
        
		// Uses the same test as the size choice above: true only when width is strictly less than
		// height, so a square screen gets the landscape size of 440 wide by 280 high dp.
		if (display.getWidth() < display.getHeight()) {
			portrait = true;
		} else {
			portrait = false;
		}
    }

    /**
     * Load a url into the webview inside this dialog.
     * @param urlText
     */
    public void loadUrl(String urlText, LoadOptions options) {
        // With null options the URL is loaded with the client's current settings, and the dialog
        // is not shown here.
        if (options != null) {
            if (options.timeoutEnabled && null != webViewClient) {
                // Sets a ten-second timeout; when it fires, the listener below only logs the
                // failure and reports an error with code 500 and the description Request timeout
                // to native.
                webViewClient.setTimeoutMs(10000);
                webViewClient.setRetryListener(new NgcoreWebViewClient.RetryListener() {
                    public void onRetry() {
                        Log2.error("CNWebDialog",
                                "WebView is timeout!:" + (webView != null ? webView.getUrl() : ""));
                        Error error = new Error();
                        error.setCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                        error.setDescription("Error.  Request timeout.");
                        if (null != webViewClient) {
                            CnWebDialogHandler.sendErrorToNative(error);
                        }
                    }
                });
            }
            if (options.show) {
                // Shows the dialog before the load. With show false, the URL goes into the
                // current, possibly hidden WebView, as onUrlChanged does for its JavaScript call.
                showWebView();
            }
            if (null != webViewClient) {
                webViewClient.setProgressEnabled(options.progressEnabled);
            }
            if (null != webViewClient) {
                webViewClient.setPendingTimeout(options.pendingTimeoutEnabled);
            }
        }
        webViewClient.loadUrl(urlText);
    }

    public void showWebView() {
        // show() comes first because the first show runs onCreate, which creates the contentLayout
        // used below.
        show();
        if (!contentAdded) {
            if (null != toolbarLayout) {
                // The toolbar is added before the WebView so it sits above it in the vertical
                // layout; it exists only if setCloseButtonImage ran earlier.
                contentLayout.addView(toolbarLayout);
            }
            // insert webview here after the toolbar
            contentLayout.addView(webView);
            contentAdded = true;
        }
    }

    /**
     * set WebView close button image
     */
    public void setCloseButtonImage(int imageResource) {

        // Takes effect only if called before the first showWebView, since the toolbar is attached
        // just once; a later call builds a new toolbarLayout but the attached one stays.
        ImageButton closeBtn = new ImageButton(getContext());
        closeBtn.setImageResource(imageResource);
        closeBtn.setClickable(true);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onCloseClicked();
            }
        });
        closeBtn.setPadding(0, 0, 0, 0);
        closeBtn.setAdjustViewBounds(true);
        // Caps the button at 45 pixels each way; with adjustViewBounds, the image keeps its aspect
        // ratio within that limit.
        closeBtn.setMaxHeight(45);
        closeBtn.setMaxWidth(45);
        // Resource 0 removes the default button background, leaving only the image.
        closeBtn.setBackgroundResource(0);

        LinearLayout.LayoutParams buttonLayout =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        toolbarLayout = new LinearLayout(getContext());
        toolbarLayout.setGravity(Gravity.RIGHT);
        toolbarLayout.addView(closeBtn, buttonLayout);
        toolbarLayout.setBackgroundColor(Color.rgb(32, 93, 166));
        toolbarLayout.setPadding(0, 0, 0, 0);
    }

    @Override
    public final void dismiss() {
        if (null != webView) {
            // stop any pending web actions before we destroy the webview.
            try {
                // onPause is looked up by reflection and invoked before destroy; any failure in
                // that lookup or call is only printed, and destroy still runs.
                webView.getClass().getMethod("onPause").invoke(webView);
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

            webView.destroy();
        }
        // Nulling the fields marks the dialog as finished. CnWebDialogController.reload returns
        // early when webView is null, and the null checks in loadUrl's listener and in
        // cancelPendingRequests skip the released client.
        webView = null;
        if (null != webViewClient) {
            webViewClient.release();
        }
        webViewClient = null;
        super.dismiss();
    }

    public void onCloseClicked() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Tells native the dialog is closing; dismiss below runs even if building or sending
            // this message fails.
            jsonObject.put("method", NativeFunctions.WEBVIEW_DIALOG_ON_DISMISS.ordinal());
            JNIProxy.callNative(jsonObject.toString());
        }
        catch (Exception exception) {
            Log2.error("CNWebDialog", "json serialize error:", exception);
        }

        dismiss();
    }

    public void cancelPendingRequests() {
        if (webViewClient != null) {
            // Does nothing after dismiss, because the client has been released by then.
            webViewClient.resetState();
        }
    }

    ////////////////////////////////////////////////////////////
    // class CnWebDialogHandler
    public final class CnWebDialogHandler extends NgcoreWebViewClient {

        public CnWebDialogHandler(WebView view) throws SDKException {
            super(view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        protected void handleNgcoreCommand(String ngcoreCommand, Bundle urlBundle)
                throws SDKException {
            // The base class handles the command first; this override then also forwards every
            // command to native.
            super.handleNgcoreCommand(ngcoreCommand, urlBundle);

            Uri inUri = Uri.parse(ngcoreCommand);
            String command = inUri.getPath();
            // Drops one leading slash from the URI path, so a path of /pick becomes pick.
            if (command.indexOf("/") == 0) {
                command = command.substring(1, command.length());
            }
            // Parameters come from the URI's encoded fragment, not its query, and are copied into
            // a JSON object as strings.
            HashMap<String, String> params = parseQuery(inUri.getEncodedFragment());
            
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("method", NativeFunctions.WEBVIEW_DIALOG_ON_NG_COMMAND.ordinal());
                
                JSONObject json_params = new JSONObject();
                for(Map.Entry<String, String> entry : params.entrySet()) {
                    json_params.put(entry.getKey(), entry.getValue());
                }
                jsonObject.put("command", command);
                jsonObject.put("params", json_params);
                
                // Sends an object with method, command and params to native; any failure is only
                // logged.
                JNIProxy.callNative(jsonObject.toString());
            }
            catch (Exception exception) {
                Log2.error("CNWebDialog", "json serialize error:", exception);
            }
        }

        ////////////////////////////////////////////////////////
        // meatier functions

        /**
         * Session responses are not handled by this dialog; only a warning is logged.
         * 
         * @param ngcoreCommand
         */
        @Override
        protected void onSessionCallback(String ngcoreCommand) throws SDKException {
            Log2.warn("CNWebDialog", "Cannot handle session response command:" + ngcoreCommand);
        }

        @Override
        protected void onOAuthCallback(String ngcoreCommand) throws SDKException {
            Log2.warn("CNWebDialog", "Cannot handle token update command:" + ngcoreCommand);
        }

        @Override
        protected void onLoginSession(String ngcoreCommand) throws SDKException {
            Log2.warn("CNWebDialog", "Cannot handle SSO login command:" + ngcoreCommand);
        }

        @Override
        protected void onLoginCancel(String ngcoreCommand) throws SDKException {
            Log2.warn("CNWebDialog", "Cannot handle login cancel command:" + ngcoreCommand);
        }

        @Override
        protected void onOut(String ngcoreCommand) throws SDKException {
            // An out command is passed whole to the controller's showError, which either signs the
            // user in or starts another app.
            WebDialogController.getInstance().showError(ngcoreCommand);
        }

        @Override
        protected void onCanLaunch(String ngcoreCommand) throws SDKException {
            // A can-launch command goes to onUrlChanged, which answers the page through a
            // JavaScript call.
            WebDialogController.getInstance().onUrlChanged(ngcoreCommand);
        }

        @Override
        protected void onIabPurchase(String ngcoreCommand) throws SDKException {
            // A purchase command goes to onPageError, which opens the platform payment dialog.
            WebDialogController.getInstance().onPageError(ngcoreCommand);
        }

        @Override
        protected void onUsersPicked(String ngcoreCommand) throws SDKException {
            Log2.debug("CNWebDialog", "CNWebDialog::handleUsersPickedResponse");
            // The parsed bundle is only logged, and nothing from it is passed on. The controller
            // singleton must be a CnWebDialogController, or the cast that follows throws
            // ClassCastException.
            Bundle urlBundle = UrlParser.parseUrl(ngcoreCommand);
            Log2.verbose("CNWebDialog", "urlBundle=" + urlBundle);

            ((CnWebDialogController) WebDialogController.getInstance()).onUsersPickedResponse();
        }

        ////////////////////////////////////////////////////////
        // callbacks from WebView

        /**
         * Called when there has been an error from the websdk.
         * 
         * @param view
         * @param errorCode
         * @param description
         * @param failingUrl
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // WebView load errors are forwarded to native with the WebView's own error code and
            // description.
            Error error = new Error();
            error.setCode(errorCode);
            error.setDescription(description);
            sendErrorToNative(error);
        }

        /**
         * Utility method for transmitting errors (either an error from the websdk or an error
         * generated by the webview with the purpose of passing to the native runtime).
         * 
         * @param error
         */
        public static void sendErrorToNative(Error error) {
            // Being static, this method is also called from the timeout listener in loadUrl; the
            // message it sends holds method and the error's JSON form, and any failure is only
            // logged.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("method", NativeFunctions.WEBVIEW_DIALOG_ON_ERROR.ordinal());
                jsonObject.put("error", error.toJson());
                JNIProxy.callNative(jsonObject.toString());
            }
            catch (Exception exception) {
                Log2.error("CNWebDialog", "json serialize error:", exception);
            }
        }
    }
}
