/*
 * Sends billing requests to the market over a bound IMarketBillingService. send runs a request at
 * once when the market is bound; otherwise it queues the request and binds, and onServiceConnected
 * drains the queue in order. Replies to CHECK_BILLING_SUPPORTED and REQUEST_PURCHASE go to
 * BillingObserverRegistry; other replies are only logged. The market field is the shared state: a
 * disconnect, a remote failure or unbind clears it, and the next send binds again. onStartCommand
 * turns the receiver's intents into GET_PURCHASE_INFORMATION or CONFIRM_NOTIFICATIONS requests.
 */
package com.ralnevan.android.iab;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.ralnevan.android.utils.Log2;

import java.security.SecureRandom;
import java.util.LinkedList;

/**
 * Talks to the market's billing service (in-app billing version 2): requests wait until the
 * service is bound, then go out through sendBillingRequest. Its answers reach the SDK through
 * BillingObserverRegistry; purchase states arrive by broadcast (BillingReceiver).
 */
public abstract class BillingService extends Service implements ServiceConnection {
    private static final String TAG = "BillingService";
    static final String ACTION_GET_PURCHASE_INFORMATION = "com.ralnevan.android.iab.GET_PURCHASE_INFORMATION";
    static final String ACTION_CONFIRM_NOTIFICATIONS = "com.ralnevan.android.iab.CONFIRM_NOTIFICATIONS";
    static final String EXTRA_NOTIFY_IDS = "notify_ids";
    /**
     * Only 0 counts as success; RESULT_ERROR is the fallback for a missing reply or code, so a
     * missing reply can never read as success.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_ERROR = 6;

    /**
     * Null until onServiceConnected, and null again after a disconnect, a RemoteException or
     * unbind; send checks it to choose between running now and queueing.
     */
    private IMarketBillingService market;
    /**
     * Requests waiting for the bind, run first in, first out once connected; send and
     * onServiceConnected both touch it without a lock.
     */
    private final LinkedList<Bundle> pending = new LinkedList<Bundle>();

    /**
     * Every request carries the method name, API version 1 and this app's package name; callers
     * add their method's keys before send.
     */
    final Bundle makeRequest(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", getPackageName());
        return request;
    }

    /** False when the market's billing service cannot be bound. */
    final boolean send(Bundle request) {
        if (market != null) {
            run(request);
            return true;
        }
        // Queued before bindService is called, so the request is already waiting when
        // onServiceConnected drains the queue.
        pending.add(request);
        try {
            Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND");
            bind.setPackage("com.android.vending");
            // A true result only means the bind was started; the request runs later from
            // onServiceConnected. Each send made while unbound calls bindService again.
            if (bindService(bind, this, Context.BIND_AUTO_CREATE)) {
                return true;
            }
        } catch (SecurityException e) {
            Log2.error(TAG, "cannot bind the market billing service", e);
        }
        // Taken back out when binding fails or throws, so a later connection does not send a
        // request the caller was told had failed.
        pending.remove(request);
        return false;
    }

    private void run(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        Bundle response;
        try {
            // A synchronous remote call on the caller's thread; from onServiceConnected that is
            // the main thread.
            response = market.sendBillingRequest(request);
        } catch (RemoteException e) {
            Log2.error(TAG, method + " failed", e);
            // Clearing market makes the next send queue and bind again; the failed request is
            // dropped, not retried.
            market = null;
            return;
        }
        // A null reply or one without RESPONSE_CODE reads as RESULT_ERROR, so
        // CHECK_BILLING_SUPPORTED then reports false.
        int code = response == null ? RESULT_ERROR : response.getInt("RESPONSE_CODE", RESULT_ERROR);
        Log2.debug(TAG, method + " response code:" + code);
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            BillingObserverRegistry.billingSupported(code == RESULT_OK);
        } else if ("REQUEST_PURCHASE".equals(method)) {
            PendingIntent buyIntent = response == null ? null : (PendingIntent) response.getParcelable("PURCHASE_INTENT");
            // The buy page is passed on only when the code is 0 and the intent is present;
            // otherwise the observers hear nothing.
            if (code == RESULT_OK && buyIntent != null) {
                BillingObserverRegistry.buyPage(buyIntent);
            }
        }
    }

    /**
     * Returns send's result: true means sent or queued behind a started bind, not that the
     * purchase went through.
     */
    public boolean requestPurchase(String productId, String developerPayload) {
        Bundle request = makeRequest("REQUEST_PURCHASE");
        request.putString("ITEM_ID", productId);
        request.putString("DEVELOPER_PAYLOAD", developerPayload);
        return send(request);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, a missing id array or an unknown action sends nothing.
        String action = intent == null ? null : intent.getAction();
        String[] ids = intent == null ? null : intent.getStringArrayExtra(EXTRA_NOTIFY_IDS);
        if (ids != null && ACTION_GET_PURCHASE_INFORMATION.equals(action)) {
            Bundle request = makeRequest("GET_PURCHASE_INFORMATION");
            // A new random nonce for each purchase-information request; the market echoes it in
            // the signed data's "nonce".
            request.putLong("NONCE", new SecureRandom().nextLong());
            request.putStringArray("NOTIFY_IDS", ids);
            send(request);
        } else if (ids != null && ACTION_CONFIRM_NOTIFICATIONS.equals(action)) {
            Bundle request = makeRequest("CONFIRM_NOTIFICATIONS");
            request.putStringArray("NOTIFY_IDS", ids);
            send(request);
        }
        // START_NOT_STICKY: if the process is killed, the platform does not recreate the service
        // to redeliver, and queued requests are lost.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service; it is only ever started.
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        market = IMarketBillingService.Stub.asInterface(service);
        // The loop stops if run clears market after a RemoteException, and the remaining requests
        // wait for the next bind.
        while (market != null && !pending.isEmpty()) {
            run(pending.removeFirst());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Requests still queued stay in pending and run on the next connection.
        market = null;
    }

    /** Lets go of the market's billing service; a later request binds it again. */
    public void unbind() {
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound;
            // that case is logged at verbose level and ignored.
            unbindService(this);
        } catch (IllegalArgumentException e) {
            Log2.verbose(TAG, "billing service was not bound");
        }
        market = null;
    }
}
