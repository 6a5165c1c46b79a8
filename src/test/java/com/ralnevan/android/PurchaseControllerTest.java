/*
 * Runs in-app purchases through PurchaseController against a local PlatformServer, with a market
 * billing service bound in for the market component. setUp points SdkConfig at the server and
 * initialises Platform as ready with user u1, in that order, before any test runs. Each test then
 * requests a purchase or feeds a purchase-state broadcast to BillingReceiver. It then checks what
 * the server credited, how many times the dialog callback fired, and which receipts were kept in
 * the orphaned-data preferences.
 */
package com.ralnevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.ralnevan.android.core.AlertDialogPresenter;
import com.ralnevan.android.iab.BillingReceiver;
import com.ralnevan.android.iab.RalnevanBillingService;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.standin.MarketBillingStandIn;
import com.ralnevan.standin.PlatformServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseControllerTest {
    private PlatformServer server;
    private MarketBillingStandIn market;
    private Activity activity;
    /**
     * Counts onDismiss calls, the only result the purchase flow reports back to the caller here.
     */
    private int dismissed;
    private final Service.OnDialogComplete callback = new Service.OnDialogComplete() {
        public void onDismiss() {
            dismissed++;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer();
        market = new MarketBillingStandIn();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Any bind to this component returns the market object, so billing requests are recorded
        // in market.requests.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "MarketBillingService"), market);
        SdkContext.getInstance().setActivity(activity);
        ConfirmDialogController.setInstance(new AlertDialogPresenter());
        final String url = server.url();
        // Every URL points at the local server, and the mode and region are fixed to SANDBOX and
        // CN.
        SdkConfig.setInstance(new SdkConfig() {
            public Ralnevan.ServerMode getServerMode() { return Ralnevan.ServerMode.SANDBOX; }
            public String getWebHost() { return "127.0.0.1"; }
            public String getWebUrl() { return url; }
            public String getSslWebUrl() { return url; }
            public String getIabApiUrl() { return url; }
            public Ralnevan.Region getRegion() { return Ralnevan.Region.CN; }
        });
        Platform.getInstance().init(activity, "game1", Ralnevan.Region.CN);
        // The platform is marked ready with a user here; the first test later clears the user to
        // get a receipt the server will not credit.
        Platform.getInstance().setReady();
        Platform.getInstance().setUserId("u1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String receipt(String orderId, String key) throws Exception {
        // One order per receipt, with developerPayload as a nested JSON string holding the item
        // key; notificationId is derived from the order id, so o1 gives n-o1.
        JSONObject order = new JSONObject().put("orderId", orderId).put("notificationId", "n-" + orderId)
                .put("developerPayload", new JSONObject().put("key", key).toString());
        return new JSONObject().put("nonce", 1).put("orders", new JSONArray().put(order)).toString();
    }

    /** The market's broadcast of a purchase state, and the wait until the server has answered. */
    private void deliver(String data, String signature) throws Exception {
        // Waits on the server's receipt count rather than on time, ending once it grows; the wait
        // is at most 500 rounds of about 10 ms. When nothing is posted, as while the platform is
        // stopped, the wait simply runs out.
        int posted = server.receiptsPosted;
        new BillingReceiver().onReceive(activity, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", data).putExtra("inapp_signature", signature));
        for (int i = 0; i < 500 && server.receiptsPosted == posted; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Twenty more rounds let the reply's handling, the callback and the changes to the
        // preferences finish before the asserts.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean kept(String data) {
        // Receipts to be sent again are stored in this preferences file, keyed by the signed data
        // itself.
        SharedPreferences prefs = activity.getSharedPreferences("RalnevanNativeSdkOrphanedData", 0);
        return prefs.contains(data);
    }

    @Test
    public void serverStatusDecidesCallbackAndStoredReceipt() throws Exception {
        RalnevanBillingService billing = new RalnevanBillingService();
        billing.setContext(activity);
        // The item key is expected in the developer payload and the SKU in ITEM_ID, as checked
        // below.
        PurchaseController.getInstance().requestPurchase(billing, "item-1", "sku1", "100", callback);
        shadowOf(Looper.getMainLooper()).idle();
        // Each purchase appends one request, so the last one is the newest.
        Bundle request = market.requests.get(market.requests.size() - 1);
        assertEquals("sku1", request.getString("ITEM_ID"));
        assertEquals("item-1", new JSONObject(request.getString("DEVELOPER_PAYLOAD")).getString("key"));
        assertEquals(0, dismissed); // the market answered unpaid

        String data = receipt("o1", "item-1");
        // sign produces the signature the server verifies; the "forged" string below is the case
        // that does not match.
        deliver(data, MarketBillingStandIn.sign(data));
        assertEquals(1, dismissed); // status 0
        assertTrue(server.creditedOrders.contains("o1"));
        assertFalse(kept(data));

        PurchaseController.getInstance().requestPurchase(billing, "item-1", "sku1", "100", callback);
        // The same receipt sent again is answered as already credited, yet still calls onDismiss
        // and is not kept.
        deliver(data, MarketBillingStandIn.sign(data));
        assertEquals(2, dismissed); // status 200: already credited
        assertFalse(kept(data));

        String forged = receipt("o2", "item-2");
        deliver(forged, "forged");
        // dismissed stays at 2, so a rejected signature gives no callback and nothing is credited.
        assertFalse(kept(forged)); // status 103: dropped
        assertFalse(server.creditedOrders.contains("o2"));

        // Without a user the server answers 100, so the receipt is kept for resending and no
        // dismissal happens.
        Platform.getInstance().setUserId(null);
        String failed = receipt("o3", "item-3");
        deliver(failed, MarketBillingStandIn.sign(failed));
        assertTrue(kept(failed)); // status 100: kept for resending
        assertEquals(2, dismissed);
    }

    @Test
    public void purchaseFromPageIsRefusedUntilBillingIsChecked() throws Exception {
        // Before setDialogVisible(true) the page's purchase is refused with a notice, and no
        // request reaches the market.
        Platform.getInstance().showDialogWithParams("item-4", "sku4", "50", callback);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无法购买，请稍等后再次点击购买按钮", shadowOf(notice).getMessage().toString());
        assertTrue(market.requests.isEmpty());
        // Pressing the notice's button still calls onDismiss, so the caller gets a completion even
        // when refused.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dismissed);

        Platform.getInstance().setDialogVisible(true);
        Platform.getInstance().showDialogWithParams("item-4", "sku4", "50", callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sku4", market.requests.get(market.requests.size() - 1).getString("ITEM_ID"));
    }

    @Test
    public void stoppedPlatformHearsNoPurchaseUntilRestarted() throws Exception {
        // After notifyStop the broadcast is ignored, and deliver's wait runs out with nothing
        // posted.
        Platform.getInstance().notifyStop();
        String data = receipt("o5", "item-5");
        deliver(data, MarketBillingStandIn.sign(data));
        assertEquals(0, server.receiptsPosted);

        Platform.getInstance().notifyRestart();
        deliver(data, MarketBillingStandIn.sign(data));
        // Exactly 1 post after the restart shows the receipt heard while stopped was not queued to
        // be sent later.
        assertEquals(1, server.receiptsPosted);
        assertTrue(server.creditedOrders.contains("o5"));
    }
}
