/*
 * Receives billing events from BillingObserverRegistry and reposts the support and purchase-state
 * results to the given Handler's thread, where they reach Platform and PurchaseController. Buy
 * pages are started directly on the calling thread through the stored Activity, and failures there
 * are logged, not thrown.
 */
package com.ralnevan.android.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;

import com.ralnevan.android.Platform;
import com.ralnevan.android.PurchaseController;
import com.ralnevan.android.utils.Log2;

/**
 * Hands what the billing service reports on to the SDK, on the thread of the given Handler.
 */
public class BillingObserver {
    private final Activity activity;
    private final Handler handler;

    public BillingObserver(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    final void onBillingSupported(final boolean supported) {
        handler.post(new Runnable() {
            public void run() {
                // A supported billing service makes the dialog visible; an unsupported one hides
                // it.
                Platform.getInstance().setDialogVisible(supported);
            }
        });
    }

    final void onPurchaseStateChanged(final String signedData, final String signature) {
        handler.post(new Runnable() {
            public void run() {
                PurchaseController.getInstance().onPurchaseStateChanged(signedData, signature);
            }
        });
    }

    /** Opens the market's buy page for a purchase request. */
    final void startBuyPage(PendingIntent buyIntent) {
        try {
            // An empty fill-in Intent with zero flag mask and zero extra flags, so the
            // PendingIntent is sent as it was built.
            activity.startIntentSender(buyIntent.getIntentSender(), new Intent(), 0, 0, 0);
        } catch (Exception e) {
            Log2.error("BillingObserver", "cannot start the buy page", e);
        }
    }
}
