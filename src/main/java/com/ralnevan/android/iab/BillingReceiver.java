/*
 * Routes the market's three billing broadcasts by action. A purchase-state broadcast passes its
 * signed data and signature to BillingObserverRegistry. It then gathers the notification ids from
 * that data and starts RalnevanBillingService to confirm them. An in-app notify broadcast starts
 * the same service to fetch purchase information for its single id, and a response-code broadcast
 * is only logged.
 */
package com.ralnevan.android.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.android.utils.Log2;

import java.util.ArrayList;

/**
 * Receives the market's billing broadcasts: a notification is fetched, a purchase state is handed
 * to the registered observer and its notifications confirmed.
 */
public class BillingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            BillingObserverRegistry.purchaseStateChanged(signedData, intent.getStringExtra("inapp_signature"));
            ArrayList<String> ids = new ArrayList<String>();
            // PurchaseParser.parse returns an empty list for data that is not JSON, so bad data
            // confirms nothing instead of throwing here.
            for (PurchaseParser.Purchase p : PurchaseParser.parse(signedData)) {
                if (p.notificationId != null) {
                    ids.add(p.notificationId);
                }
            }
            // No confirmation is started when no order carried a notification id, so the service
            // never gets an empty id array.
            if (!ids.isEmpty()) {
                start(context, BillingService.ACTION_CONFIRM_NOTIFICATIONS, ids.toArray(new String[ids.size()]));
            }
        } else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
            start(context, BillingService.ACTION_GET_PURCHASE_INFORMATION,
                    new String[] { intent.getStringExtra("notification_id") });
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // Both reads default to -1, so a missing extra shows up as -1 in the log line.
            Log2.debug("BillingReceiver", "request " + intent.getLongExtra("request_id", -1)
                    + " response code:" + intent.getIntExtra("response_code", -1));
        }
    }

    /**
     * The explicit class makes the intent reach RalnevanBillingService whatever the action string
     * is; onStartCommand reads the ids back from EXTRA_NOTIFY_IDS.
     */
    private static void start(Context context, String action, String[] notifyIds) {
        Intent intent = new Intent(action);
        intent.setClass(context, RalnevanBillingService.class);
        intent.putExtra(BillingService.EXTRA_NOTIFY_IDS, notifyIds);
        context.startService(intent);
    }
}
