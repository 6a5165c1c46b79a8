/*
 * Turns the market's signed purchase JSON into Purchase objects, one for each entry of "orders".
 * Each order's developer payload is parsed again as JSON to lift out its "key". Any JSON error
 * ends parsing and returns the orders collected so far, so a fault in a later order keeps the
 * earlier ones. BillingReceiver uses the list for the notification ids to confirm.
 */
package com.ralnevan.android.iab;

import com.ralnevan.android.utils.Log2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the market's signed purchase data: {"nonce":..., "orders":[{"orderId", "productId",
 * "purchaseState", "notificationId", "developerPayload", ...}]}.
 */
public final class PurchaseParser {

    public static final class Purchase {
        public String orderId;
        public String productId;
        public int purchaseState;
        public String notificationId;
        /** The "key" of the developer payload that PurchaseController wrote with the request. */
        public String key;

        @Override
        public String toString() {
            return "Purchase{orderId=" + orderId + ", productId=" + productId + ", state="
                    + purchaseState + ", key=" + key + "}";
        }
    }

    private PurchaseParser() {
    }

    /** Data that is not JSON gives an empty list. */
    public static ArrayList<Purchase> parse(String signedData) {
        ArrayList<Purchase> purchases = new ArrayList<Purchase>();
        try {
            // A missing "orders" gives null, so the loop never runs and the list comes back empty.
            JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                Purchase p = new Purchase();
                p.orderId = order.optString("orderId", null);
                p.productId = order.optString("productId", null);
                // optInt gives 0 when purchaseState is missing or not a number.
                p.purchaseState = order.optInt("purchaseState");
                p.notificationId = order.optString("notificationId", null);
                String payload = order.optString("developerPayload", null);
                if (payload != null) {
                    // A payload that is not a JSON object throws JSONException, which drops this
                    // order and every later one.
                    p.key = new JSONObject(payload).optString("key", null);
                }
                purchases.add(p);
            }
        } catch (JSONException e) {
            // The full signed data goes into the error log.
            Log2.error("PurchaseParser", "signed data is not right json:" + signedData, e);
        }
        return purchases;
    }
}
