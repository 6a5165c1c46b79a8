/*
 * Keeps at most one BillingObserver: registering replaces the previous one, and unregister clears
 * it. The forwarders are synchronized with registration, so each call either reaches the current
 * observer or is dropped when none is registered.
 */
package com.ralnevan.android.iab;

import android.app.PendingIntent;

import com.ralnevan.android.utils.Log2;

/**
 * The one observer that billing results go to: the one the current platform registered.
 */
public final class BillingObserverRegistry {
    private static BillingObserver observer;

    private BillingObserverRegistry() {
    }

    public static synchronized void register(BillingObserver billingObserver) {
        observer = billingObserver;
    }

    public static synchronized void unregister() {
        observer = null;
    }

    static synchronized void billingSupported(boolean supported) {
        if (observer != null) {
            observer.onBillingSupported(supported);
        }
    }

    static synchronized void purchaseStateChanged(String signedData, String signature) {
        if (observer == null) {
            // Purchase data that arrives with no observer is lost after this warning; the other
            // events are dropped without logging.
            Log2.warn("BillingObserverRegistry", "no observer for purchase data:" + signedData);
            return;
        }
        observer.onPurchaseStateChanged(signedData, signature);
    }

    static synchronized void buyPage(PendingIntent buyIntent) {
        if (observer != null) {
            observer.startBuyPage(buyIntent);
        }
    }
}
