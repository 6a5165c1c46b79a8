/*
 * Drives one JPWebDialog on behalf of the platform's WebDialogController calls. createWebDialog
 * builds a fresh dialog on the current SDK activity and reapplies the stored close-button
 * drawable. showUrl always replaces the dialog, reload re-shows the existing one, and dismiss
 * drops it. Callbacks routed from the dialog's client check which installed apps can handle a URL,
 * launch one or sign in, or open a purchase dialog. Results go back to the page by loading a
 * javascript: URL or a completion page. Only reload and dismiss are synchronized.
 */
package com.ralnevan.android.jp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.Platform;
import com.ralnevan.android.SdkConfig;
import com.ralnevan.android.SdkContext;
import com.ralnevan.android.WebDialogController;
import com.ralnevan.android.WebDialogOptions;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.Log2;
import com.ralnevan.android.utils.UrlParser;

import java.util.ArrayList;
import java.util.List;

public final class JPWebDialogController extends WebDialogController {

    /**
     * Null after dismiss(). If building a dialog fails, the field keeps its previous value.
     */
    private JPWebDialog webDialog;
    /**
     * Zero means no close button. The value is kept so every dialog that createWebDialog builds
     * gets the same button.
     */
    int closeButtonResId = 0;
    
    public JPWebDialogController() throws SDKException {
        Log2.verbose("JPWebDialogController", "constructor of JPWebDialogController called");
        createWebDialog();
    }

    @Override
    public final void showUrl(String url) throws SDKException {
        // Each call builds a new dialog and loads the URL with default options, refreshing login
        // state before the load.
        createWebDialog();
        WebDialogOptions options = new WebDialogOptions();
        LoginController.getInstance().refresh();
        webDialog.loadUrl(url, options);
        Log2.verbose("JPWebDialogController", "loading url:" + url);
    }

    @Override
    public final synchronized void reload() throws SDKException {
        // Nothing to show once the dialog was dismissed.
        if (webDialog == null) {
            return;
        }
        // Dismissing here fires the dialog's dismiss message to native code; display() then
        // re-shows it with its views already attached.
        if (webDialog.isShowing()) {
            webDialog.dismiss();
        }
        LoginController.getInstance().refresh();
        webDialog.display();
    }

    @Override
    public final synchronized void dismiss() {
        // The reference is cleared only when the dialog was showing; a hidden dialog is kept and
        // can still be reloaded.
        if (webDialog != null && webDialog.isShowing()) {
            webDialog.dismiss();
            webDialog = null;
        }
    }

    /**
     * Requires a current dialog. The button row reaches the screen only if that dialog has not
     * been displayed yet, because display() attaches views only once.
     */
    public final void setCloseButtonResId(int drawableId) {
        closeButtonResId = drawableId;
        webDialog.setCloseButton(closeButtonResId);
    }

    private void createWebDialog() {
        try {
            Activity activity = SdkContext.getInstance().getActivity();
            webDialog = new JPWebDialog(activity);
            if (closeButtonResId != 0) {
                webDialog.setCloseButton(closeButtonResId);
            }
        } catch (SDKException ex) {
            Log2.error("JPWebDialogController", "createWebDialog error:", ex);
        }
    }
    
    /**
     * Parses the URL's "url" parameter and asks the package manager which activities can view it.
     * Optional "packages" holds colon-separated names in priority order. The page then receives
     * can_launch(n) through a javascript: load, without re-showing the dialog.
     */
    @Override
    public final void onUrlChanged(String url) {
        Bundle urlBundle= UrlParser.parseUrl(url);
        Log2.debug("JPWebDialogController","urlBundle="+urlBundle);
        if (urlBundle.containsKey("url")) {
            final String appStoreUri = urlBundle.getString("url");
            Uri uri = Uri.parse(appStoreUri);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            List<ResolveInfo> installAppList = SdkContext.getInstance().getActivity().getPackageManager().queryIntentActivities(intent, 0);
            Log2.debug("JPWebDialogController","installAppList"+installAppList);
            List<String> existsPackageNameList= new ArrayList<String>();
            for (ResolveInfo rInfo : installAppList) {
                existsPackageNameList.add(rInfo.activityInfo.packageName);
            }
            String[] packageNameList = null;
            if (urlBundle.containsKey("packages")) {
                final String packages = urlBundle.getString("packages");
                if (packages != null && packages.length() > 0) {
                    packageNameList = packages.split(":");
                }
            }

            // 1-based position of the first installed package, or 0 if none
            int canLaunch = 0;
            if (packageNameList != null) {
                for (int index = 0; index < packageNameList.length; index++) {
                    Log2.debug("JPWebDialogController","packageName="+packageNameList[index]);
                    if (existsPackageNameList.contains(packageNameList[index])) {
                        canLaunch = index + 1;
                        break;
                    }
                }
            } else {
                if (installAppList.size() > 0) {
                    canLaunch = 1;
                }
            }

            String js="javascript:can_launch(" + canLaunch + ");";
            WebDialogOptions options = new WebDialogOptions();
            options.showProgress = true;
            options.showDialog = false;
            options.timeoutEnabled = true;
            options.reloadPending = false;
            webDialog.loadUrl(js, options);
            Log2.verbose("JPWebDialogController", "loading url:" + js);
        }
    }
    
    /**
     * Reads the "url" parameter. If its scheme is "ralnevan-jp-" plus the game id, the current
     * user is signed in instead of launching anything. Otherwise the URL is opened in an installed
     * app chosen as described below.
     */
    @Override
    public final void showError(String url) {
        Bundle urlBundle = UrlParser.parseUrl(url);
        Log2.debug("JPWebDialogController","urlBundle="+urlBundle);
        if (urlBundle.containsKey("url")) {
            Activity activity = SdkContext.getInstance().getActivity();
            String appStoreUri = urlBundle.getString("url");
            Uri uri = Uri.parse(appStoreUri);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Platform platform= Platform.getInstance();
            String gid = platform.getGameId();
            if (intent.getScheme().equals("ralnevan-jp-"+gid)) {
                // The game's own scheme: sign in as the current user; a failure is only printed.
                try {
                    LoginController.getInstance().signInAs(Platform.getInstance().getUserId());
                } catch (SDKException e) {
                    e.printStackTrace();
                }
            } else {
                if (intent.getScheme().equals("ralnevan-jp")) {
                    // The suffix is appended as plain text, so the "url" value must already carry
                    // a query for "&packageName=" to parse as a parameter.
                    uri = Uri.parse(appStoreUri + "&packageName=" + activity.getComponentName().getPackageName());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }

                Log2.debug("JPWebDialogController", "handleNgcoreCommand out uri="+uri);
                Log2.debug("JPWebDialogController", "handleNgcoreCommand out intent="+intent);
                List<ResolveInfo> installAppList = activity.getPackageManager().queryIntentActivities(intent, 0);
                Log2.debug("JPWebDialogController","installAppList"+installAppList);
                List<String> packageNameList= new ArrayList<String>();
                for (ResolveInfo rInfo : installAppList) {
                    packageNameList.add(rInfo.activityInfo.packageName);
                    Log2.debug("JPWebDialogController"," packageNameList.add("+rInfo.activityInfo.packageName);
                }
                String[] items = null;
                if (urlBundle.containsKey("packages")) {
                    final String packages= urlBundle.getString("packages");
                    if (packages != null && packages.length() > 0) {
                        items=packages.split(":");
                    }
                }

                // Only the first listed package that can handle the intent is targeted and
                // started; if none can, nothing launches. Without a list, the intent starts only
                // when at least one handler exists.
                if (items != null) {
                    for (int iLoop = 0; iLoop < items.length; iLoop++) {
                        Log2.debug("JPWebDialogController","startActivity packageName="+items[iLoop]);
                        if (packageNameList.contains(items[iLoop])) {
                            Log2.debug("JPWebDialogController","startActivity packageName found");
                            intent.setPackage(items[iLoop]);
                            activity.startActivity(intent);
                            break;
                        }
                    }
                } else {
                    if(packageNameList.size()>0){
                        activity.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Acts only when an "order_id" parameter is present. Order id, product id and unit price go to
     * the platform dialog. When that dialog is dismissed, login state is refreshed and the web URL
     * with "/_coin_vc_done" is loaded and shown.
     */
    @Override
    public final void onPageError(String url) {
        Bundle urlBundle= UrlParser.parseUrl(url);
        Log2.debug("JPWebDialogController", "urlBundle=" + urlBundle);
        if(urlBundle.containsKey("order_id")) {
            final String orderId = urlBundle.getString("order_id");
            final String productId = urlBundle.getString("product_id");
            final String type = urlBundle.getString("type");
            final String unitPrice = urlBundle.getString("unit_price");
            final String location = urlBundle.getString("location");
            Platform.getInstance().showDialogWithParams(orderId, productId, unitPrice, new Service.OnDialogComplete() {
                @Override
				public final void onDismiss() {
					// Checked when the platform dialog is dismissed, so if the web dialog was
					// dismissed in the meantime, the completion page is skipped.
					if (webDialog != null) {
						try {
							LoginController.getInstance().refresh();
							String url = SdkConfig.getInstance().getWebUrl() + "/_coin_vc_done";
                            WebDialogOptions options = new WebDialogOptions();
							options.showDialog = true;
							webDialog.loadUrl(url, options);
						} catch (SDKException sdkException) {
							Log2.warn("JPWebDialogController", "cannot show coin purchase complete page.", sdkException);
						}
					}
				}
            });
        }
    }
    
    @Override
    public final void close() {
        // Only stops loading; the dialog stays showing and this controller keeps its reference.
        if (webDialog != null) {
            webDialog.stopLoading();
        }
    }
}
