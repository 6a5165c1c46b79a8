/*
 * Drives the CN web dialog as the SDK's WebDialogController: it creates and reloads a CnWebDialog
 * and answers the three commands that the dialog's handler routes back to it. onUrlChanged tells
 * the page which app in a list can open a URL. showError either signs the current user in or
 * starts an external app, and onPageError opens the platform payment dialog and closes the web
 * dialog once that dialog finishes. All of them use the webDialog field, so showUrl must run
 * first, and setCloseButtonImage must be called before showUrl to take effect.
 */
package com.ralnevan.android.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.ralnevan.android.LoadOptions;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Platform;
import com.ralnevan.android.SdkContext;
import com.ralnevan.android.WebDialogController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.Log2;
import com.ralnevan.android.utils.UrlParser;

import java.util.ArrayList;
import java.util.List;

public final class CnWebDialogController extends WebDialogController {
    /**
     * Image resource for the close button; it is read only when showUrl builds a new dialog.
     */
    int closeButtonImage = 0;
   
    private CnWebDialog webDialog;
   
    public CnWebDialogController() throws SDKException {
        Log2.verbose("CNWebDialogController", "constructor of CNWebDialogController called");
    }

    @Override
    public void showUrl(String url) throws SDKException {
        LoadOptions options = new LoadOptions();
        // Each call builds a fresh dialog, and the field then refers only to the new one.
        webDialog = new CnWebDialog(SdkContext.getInstance().getActivity());
        webDialog.setCloseButtonImage(closeButtonImage);
        // Login state is refreshed before the page loads.
        LoginController.getInstance().refresh();
        // load url and options into viewhost
        webDialog.loadUrl(url, options);
        Log2.verbose("CNWebDialogController", "loading url:"+url);
    }

    @Override
    public synchronized void reload() throws SDKException {
        // Nothing to show before showUrl, or once the dialog was closed (its WebView is gone).
        if (webDialog == null || webDialog.webView == null) {
            return;
        }
        if(webDialog.isShowing()) {
            // Hiding the dialog and then calling showWebView shows the same dialog and page again;
            // its content is not added a second time, because showWebView adds it only once.
            webDialog.hide();
        }
        LoginController.getInstance().refresh();
        webDialog.showWebView();
    }

    @Override
    public synchronized void dismiss() {
        // Only a dialog that is showing gets dismissed and cleared; a hidden or already dismissed
        // dialog stays referenced.
        if(webDialog!=null&&webDialog.isShowing()) {
            webDialog.dismiss();
            webDialog = null;
        }
    }

    public void setCloseButtonImage(int imageId) {
        closeButtonImage = imageId;
    }

    @Override
    public void onUrlChanged(String urlText) {
        Bundle urlBundle = UrlParser.parseUrl(urlText);
        Log2.debug("CNWebDialogController", "urlBundle=" + urlBundle);
        // Value sent to the page: 0 when nothing can open the URL, otherwise 1, or the one-based
        // position of the first installed package in the list.
        int result = 0;
        if (urlBundle.containsKey("url")) {
            String url = urlBundle.getString("url");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            List<ResolveInfo> installAppList = SdkContext.getInstance().getActivity()
                    .getPackageManager().queryIntentActivities(intent, 0);

            Log2.debug("CNWebDialogController", "installAppList" + installAppList);

            List<String> packageNameList = new ArrayList<String>();
            for (ResolveInfo info : installAppList) {
                packageNameList.add(info.activityInfo.packageName);
            }
            String[] packages = null;

            if (urlBundle.containsKey("packages")) {
                String packages_str = urlBundle.getString("packages");
                if (packages_str != null && packages_str.length() > 0) {
                    // Packages arrive as one colon-separated string; an empty or missing value
                    // means there is no list.
                    packages = packages_str.split(":");
                }
            }

            if (packages != null) {
                for (int i = 0; i < packages.length; i++) {
                    Log2.debug("CNWebDialogController", "packageName=" + packages[i]);
                    // Example: with packages a:b:c and only b among the activities that resolve
                    // the URL, the loop stops at i = 1 and result becomes 2.
                    if (packageNameList.contains(packages[i])) {
                        // one-based position of the first installed package
                        result = i + 1;
                        break;
                    }
                }
            } else {
                if (packageNameList.size() > 0 ) { // contain user authority activities
                    result = 1;
                }
            }
            // The answer goes back to the page as a JavaScript call loaded into the existing
            // dialog.
            url = "javascript:can_launch(" + result + ");";

            LoadOptions options = new LoadOptions();
            options.progressEnabled = true;
            // The dialog is not shown for this load; progress display and the ten-second timeout
            // are on, and the pending timeout is off.
            options.show = false;
            options.timeoutEnabled = true;
            options.pendingTimeoutEnabled = false;
            webDialog.loadUrl(url, options);
            Log2.verbose("CNWebDialogController", "loading url:"+url);
        }
    }

    @Override
    public void showError(String urlText) {
        Bundle urlBundle = UrlParser.parseUrl(urlText);
        Log2.debug("CNWebDialogController", "urlBundle=" + urlBundle);
        if (urlBundle.containsKey("url")) {
            Activity activity = SdkContext.getInstance().getActivity();
            String url = urlBundle.getString("url");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            String gameId = Platform.getInstance().getGameId();

            // A scheme equal to ralnevan-cn- plus the game id signs the current platform user in
            // instead of starting an activity; an SDKException there is only printed.
            if (intent.getScheme().equals("ralnevan-cn-" + gameId)) {
                try {
                    LoginController.getInstance().signInAs(Platform.getInstance().getUserId());
                } catch (SDKException e) {
                    e.printStackTrace();
                }
            } else {
                if (intent.getScheme().equals("ralnevan-cn")) {
                    // For the plain ralnevan-cn scheme, this app's package name is appended to the
                    // URL as a packageName parameter before the intent is resolved.
                    url = url + "&packageName=" + activity.getComponentName().getPackageName();
                    uri = Uri.parse(url);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
                Log2.debug("CNWebDialogController", "handleNgcoreCommand out uri=" + uri);
                Log2.debug("CNWebDialogController", "handleNgcoreCommand out intent=" + intent);

                List<ResolveInfo> installAppList = activity.getPackageManager()
                        .queryIntentActivities(intent, 0);

                Log2.debug("CNWebDialogController", "installAppList" + installAppList);

                List<String> packageNameList = new ArrayList<String>();
                for (ResolveInfo info : installAppList) {
                    packageNameList.add(info.activityInfo.packageName);
                    Log2.debug("CNWebDialogController", " packageNameList.add("
                            + info.activityInfo.packageName);
                }

                String[] packages = null;

                if (urlBundle.containsKey("packages")) {
                    String packages_str = urlBundle.getString("packages");
                    if (packages_str != null && packages_str.length() > 0) {
                        packages = packages_str.split(":");
                    }
                }

                if (packages != null) {
                    for (int i = 0; i < packages.length; i++) {
                        Log2.debug("CNWebDialogController", "startActivity packageName="
                                + packages[i]);
                        if (packageNameList.contains(packages[i])) {
                            Log2.debug("CNWebDialogController", "startActivity packageName found");
                            // The first listed package that can handle the intent becomes its
                            // target and is started; later packages are ignored, and if none
                            // match, nothing starts.
                            intent.setPackage(packages[i]);
                            activity.startActivity(intent);
                            break;
                        }
                    }
                } else { // no packages attached, the uri should include
                             // right packagename already.
                    if (packageNameList.size() > 0) {
                        // Without a list, the intent is started unchanged, but only if at least
                        // one activity resolves it.
                        activity.startActivity(intent);
                    }
                }
            }

        }
    }

    @Override
    public void onPageError(String urlText) {
        Bundle urlBundle = UrlParser.parseUrl(urlText);
        Log2.debug("CNWebDialogController", "urlBundle=" + urlBundle);
        // Only commands that carry order_id open the payment dialog; all others are ignored.
        if (urlBundle.containsKey("order_id")) {
            String serviceOrderId = urlBundle.getString("order_id");
            String productId = urlBundle.getString("product_id");
            String productType = urlBundle.getString("type");
            String price = urlBundle.getString("unit_price");
            String location = urlBundle.getString("location");

            Platform platform = Platform.getInstance();
            // When the platform dialog is dismissed, the web dialog is closed through
            // onCloseClicked, which also notifies native.
            platform.showDialogWithParams(serviceOrderId, productId, price,
                    new Service.OnDialogComplete() {
                        public void onDismiss() {
                            // webDialog is read when the callback runs, not when it was created,
                            // so a dialog replaced or cleared in between is handled at that point.
                            if (null != webDialog) {
                                webDialog.onCloseClicked();
                            }
                        }
                    });
        }
    }

    @Override
    public void close() {
        if (null != webDialog) {
            // Cancels the dialog's pending requests but leaves the dialog open.
            webDialog.cancelPendingRequests();
        }
    }

    public void onUsersPickedResponse() {
        Log2.debug("CNWebDialogController", "CNWebDialogController::handleUsersPickedResponse");
        // Dismisses the dialog directly without clearing webDialog; a later reload sees its null
        // WebView and returns early.
        webDialog.dismiss();
    }
}
