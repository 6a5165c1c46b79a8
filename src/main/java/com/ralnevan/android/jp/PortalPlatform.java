/*
 * Serves the JP region's platform hooks. It owns the billing service and observer, tracks whether
 * in-app billing is supported, and opens the portal app or its download page. initialize registers
 * a new observer, binds a service and starts a throttled support check; stop undoes the
 * registration and binding, and restart rebuilds everything only after stop. The support check
 * clears two flags that setVisible later fills, and showDialogWithParams reads them to choose
 * between a wait message, an unsupported message and a purchase request. The portal dialogs end
 * every user choice in the caller's onDismiss, and in sandbox mode they only show a notice.
 */
package com.ralnevan.android.jp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;

import com.ralnevan.android.ConfirmDialogController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.PurchaseController;
import com.ralnevan.android.SdkConfig;
import com.ralnevan.android.SdkContext;
import com.ralnevan.android.iab.BillingObserver;
import com.ralnevan.android.iab.BillingObserverRegistry;
import com.ralnevan.android.iab.RalnevanBillingService;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.Log2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public final class PortalPlatform implements Platform.RegionPlatform {

    private Handler handler;
    private RalnevanBillingService billingService;
    private BillingObserver purchaseListener;
    /**
     * True between initialize and stop. restart uses it to avoid registering a second observer
     * while the first is still active.
     */
    private boolean started;
    /**
     * billingChecked records that a result has arrived through setVisible. billingSupported holds
     * that result and is false until then.
     */
    private boolean billingChecked;
    private boolean billingSupported;
    /**
     * Time in ms of the last check that ran. The starting value of 0 lets the first check through.
     */
    private long lastCheckTime = 0;

    public PortalPlatform(final Activity activity) {
        Log2.verbose("JPPlatform", "constructor of JPPlatform called");
        initialize(activity);
    }

    @Override
    public final void restart() {
        if (!started) {
            // Takes the activity that SdkContext holds at this point, not the one given to the
            // constructor.
            Activity activity = SdkContext.getInstance().getActivity();
            initialize(activity);
        }
    }

    @Override
    public final void stop() {
        started = false;
        // Unregisters the observer before unbinding. After stop, restart replaces the service and
        // observer instead of reusing them.
        BillingObserverRegistry.unregister();
        billingService.unbind();
    }

    private void initialize(final Activity activity) {
        // Each call replaces the handler, observer and service with new ones. restart calls this
        // only after stop has released the previous ones.
        handler = new Handler();
        purchaseListener = new BillingObserver(activity, handler);
        billingService = new RalnevanBillingService();
        billingService.setContext(activity);
        BillingObserverRegistry.register(purchaseListener);
        started = true;

        // The 10 s throttle may skip this call, in which case the flags keep the values from the
        // last check.
        checkBillingSupported();
    }

    private void checkBillingSupported() {

        // run the check at most once every 10 seconds
        long current = System.currentTimeMillis();
        // Example: a check at 100000 ms blocks calls until after 110000. At 105000 the test 100000
        // < 95000 fails and the call returns; at 111000 the test 100000 < 101000 passes.
        if (lastCheckTime < (current - 10000L)) {
            lastCheckTime = current;
        }
        else {
            Log2.debug("JPPlatform", "skip checkBillingSupported at this time.");
            return;
        }

        Log2.debug("JPPlatform", "kicking checkBillingSupported.");

        // Both flags are reset before asking, so purchases wait for a fresh result. A call skipped
        // above leaves them unchanged.
        billingChecked = false;
        billingSupported = false; // set as default

        // Other markets send no request here, so both flags stay false unless setVisible is
        // called.
        if (Platform.getInstance().getMarketCode() == Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET) {
            if (!billingService.checkBillingSupported()) {
                Log2.error("JPPlatform", "Cannot start checkBillingSupported.");
            }
        }
    }

    @Override
    public final void setVisible(boolean billingSupported) {
        // Records the support result. billingChecked is set last, after the value has been stored.
        this.billingSupported = billingSupported;
        if (this.billingSupported) {
            Log2.info("JPPlatform", "Google in-app billing is supported.");
        }
        else {
            Log2.warn("JPPlatform", "Google in-app billing is not supported in this terminal.");
        }
        billingChecked = true;
    }

    @Override
    public final void showDialog(Service.OnDialogComplete completeListener) throws SDKException {

        Ralnevan.ServerMode serverMode = SdkConfig.getInstance().getServerMode();
        // In sandbox mode only a notice is shown, and the listener is dismissed when the user
        // confirms it.
        if (serverMode == Ralnevan.ServerMode.SANDBOX) {
            showConfirmDialog("この機能はSandbox上では確認できません", completeListener);
            return;
        }

        // The portal URL is the web URL plus "/"; showPortalDialog wraps it for the portal app.
        String staticUrl = SdkConfig.getInstance().getWebUrl() + "/";
        String downloadMessage = "モバゲーアプリをダウンロードしますか？";
        String openMessage = "モバゲーアプリを開きます。";

        showPortalDialog(staticUrl, downloadMessage, openMessage, completeListener);
    }

    @Override
    public final void showDialogAt(String userId, Service.OnDialogComplete completeListener)
        throws SDKException {

        Ralnevan.ServerMode serverMode = SdkConfig.getInstance().getServerMode();
        if (serverMode == Ralnevan.ServerMode.SANDBOX) {
            showConfirmDialog("この機能はSandbox上では確認できません", completeListener);
            return;
        }

        // userId is appended as given; the whole URL is encoded later in showPortalDialog.
        String baseUrl = SdkConfig.getInstance().getWebUrl();

        String dialogUrl = baseUrl + "/_u?u=" + userId;
        String downloadMessage = "プロフィールページを開くにはモバゲーアプリが必要です。モバゲーアプリをダウンロードしますか？";
        String openMessage = "モバゲーアプリでプロフィールページを開きます。";

        showPortalDialog(dialogUrl, downloadMessage, openMessage, completeListener);
    }

    /**
     * If an installed app handles the ralnevan-jp scheme, the user is asked before it is launched;
     * otherwise the download prompt is shown. Every user choice ends in
     * completeListener.onDismiss, either here or in showDownloadDialog.
     */
    private void showPortalDialog(
        final String url, final String downloadMessage, final String openMessage,
        final Service.OnDialogComplete completeListener) throws SDKException {

        String dialogUrl = "";
        try {
            dialogUrl = URLEncoder.encode(url, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run. If it
            // does, it returns without calling the listener.
            e.printStackTrace();
            return;
        }
        final String directlyOpenUrl = "ralnevan-jp:///dashboard?url=" + dialogUrl;
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(directlyOpenUrl));

        PackageManager manager = SdkContext.getInstance().getActivity().getPackageManager();
        // Flag 0 queries all matching activities. A non-empty list only means that some app claims
        // the URI, so startActivity is still guarded below.
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);

        if (infos.isEmpty()) {
            showDownloadDialog(downloadMessage, completeListener);
        }
        else {
            // show confirm and launch appli

            ConfirmDialogController.ChoiceCallback callback = new ConfirmDialogController.ChoiceCallback() {

                    @Override
                    public void onConfirm() {
                        Log2.info("JPPlatform", "start: launching portal app...");
                        try {
                            SdkContext.getInstance().getActivity().startActivity(intent);
                            completeListener.onDismiss();
                        }
                        catch (ActivityNotFoundException e) {
                            try {
                                showDownloadDialog(downloadMessage, completeListener);
                            }
                            catch (SDKException e2) {
                                e2.printStackTrace();
                                completeListener.onDismiss();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log2.info("JPPlatform", "canceled: downloading portal app.");
                        completeListener.onDismiss();
                    }
                };

            String title = "";
            ConfirmDialogController.getInstance().showChoiceDialog(
                title, openMessage, "OK", "キャンセル", callback);

        }
    }

    final void showDownloadDialog(final String downloadMessage, final Service.OnDialogComplete callback)
        throws SDKException {
        String title = "";
        ConfirmDialogController.ChoiceCallback callback_ = new ConfirmDialogController.ChoiceCallback() {

                    @Override
                    public void onConfirm() {
                        Log2.info("JPPlatform", "starting to download portal app.");
                        // The listener is dismissed before the URL is built, so the caller is
                        // released even if a getter below throws and no browser opens.
                        callback.onDismiss();

                        String mktStr;
                        String via_game_id;
                        String user_id;
                        String dlurl;
                        try {
                            // The market token depends on the market code: GOOGLE_ANDROID_MARKET
                            // gives amkt, and any other code gives the second token.
                            mktStr = ((Platform.getInstance().getMarketCode() == Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET)
                            ? "amkt" : "dena");
                            via_game_id = Platform.getInstance().getGameId();
                            user_id = Platform.getInstance().getUserId();
                            // The game id and user id are appended without encoding.
                            dlurl = SdkConfig.getInstance().getWebUrl()
                            + "/_ralnevan_portal_dl?_from=nativesdk&via_game_id=" + via_game_id +
                            "&user_id=" + user_id + "&market=" + mktStr;
                        } catch (SDKException e) {
                            e.printStackTrace();
                            return;
                        }

                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(dlurl));
                        SdkContext.getInstance().getActivity().startActivity(intent2);
                    }

                    @Override
                    public void onCancel() {
                        Log2.info("JPPlatform", "canceled: downloading portal app.");
                        callback.onDismiss();
                    }
            };

        ConfirmDialogController.getInstance().showChoiceDialog(
            title, downloadMessage, "OK", "キャンセル", callback_);
    }

    private void showConfirmDialog(final String message, final Service.OnDialogComplete callback)
        throws SDKException {

        String title = "";
        try {
            ConfirmDialogController.SimpleCallback callback_ = new ConfirmDialogController.SimpleCallback() {

                    @Override
                    public void onConfirm() {
                        callback.onDismiss();
                    }
                };

            ConfirmDialogController.getInstance().showConfirm(title, message, "OK", callback_);
        }
        catch (SDKException e) {
            Log2.error("JPPlatform", "showing confirm dialog error:", e);
            callback.onDismiss();
        }
    }

    @Override
    public final void showDialogWithParams(
        String orderId,
        String productId,
        String unitPrice,
        final Service.OnDialogComplete callback) {

        // No result has arrived since the last check started. No new check is started here, and
        // the user is told to try again later.
        if (!billingChecked) {
            // billing support check has not finished yet
            try {
                String title = "";
                String message =
                    "購入できませんでした。\n\nしばらくしてから\n再度購入ボタンを押して下さい。";
                ConfirmDialogController.SimpleCallback callback_ = new ConfirmDialogController.SimpleCallback() {
                    @Override
                    public void onConfirm() {
                        Log2.info("JPPlatform", "confirmed:" + "購入できませんでした。\n\nしばらくしてから\n再度購入ボタンを押して下さい。");
                        // callback may be null on this path and the next one, so every dismiss is
                        // guarded.
                        if (callback != null) {
                            Log2.warn("JPPlatform", "checkBillingSupported is running.");
                            callback.onDismiss();
                        }
                    }
                };
                ConfirmDialogController.getInstance().showConfirm(title, message, "OK", callback_);
            }
            catch (SDKException e) {
                Log2.error("JPPlatform", "showing confirm dialog error:", e);
                if (callback != null) {
                    callback.onDismiss();
                }
            }
            return;
        }

        if (!billingSupported) {
            // re-check billing support
            checkBillingSupported();

            try {
                String title = "";
                String message =
                    "この端末ではIn App Billing決済を利用できません。管理者にお問い合わせください。";
                ConfirmDialogController.SimpleCallback callback_ = new ConfirmDialogController.SimpleCallback() {
                    @Override
                    public void onConfirm() {
                        Log2.info("JPPlatform", "confirmed:" + "この端末ではIn App Billing決済を利用できません。管理者にお問い合わせください。");
                        if (callback != null) {
                            Log2.warn("JPPlatform", "BillingService is not supported in this console.");
                            callback.onDismiss();
                        }
                    }
                };
                ConfirmDialogController.getInstance().showConfirm(title, message, "OK", callback_);
            }
            catch (SDKException e) {
                Log2.error("JPPlatform", "showing confirm dialog error:", e);
                if (callback != null) {
                    callback.onDismiss();
                }
            }

            return;
        }

        // Reached only when a result has arrived and billing is supported. The purchase goes
        // through the service built in initialize.
        PurchaseController.getInstance().requestPurchase(
            billingService,
            orderId,
            productId,
            unitPrice,
            callback);
    }

}
