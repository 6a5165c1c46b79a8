// Stand-in for the Play store's in-app billing service (version 2); answers unpaid unless a test says otherwise.
package com.ralnevan.standin;

import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import java.security.SecureRandom;

/**
 * Stand-in for the Play store's in-app billing service (version 2), which does not exist on this
 * host. It answers "unpaid": billing is unavailable, so no purchase goes through; only a test's own
 * call can make a purchase state (one it signs with sign()). Receipts are signed with a key made at
 * random for each run, so only this process can make one.
 */
public final class MarketBillingStandIn extends IMarketBillingService.Stub {
    private static final byte[] KEY = new byte[32];
    static {
        new SecureRandom().nextBytes(KEY);
    }

    /** Every request received, in order. */
    public final ArrayList<Bundle> requests = new ArrayList<Bundle>();

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        requests.add(request);
        String method = request.getString("BILLING_REQUEST");
        int code = 0; // RESULT_OK
        if ("CHECK_BILLING_SUPPORTED".equals(method) || "REQUEST_PURCHASE".equals(method)) {
            // Where billing works, the Play store answers RESULT_OK (0), with a PURCHASE_INTENT
            // for REQUEST_PURCHASE.
            code = 3; // RESULT_BILLING_UNAVAILABLE
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", code);
        response.putLong("REQUEST_ID", requests.size());
        return response;
    }

    /** The signature the market gives a receipt. */
    public static String sign(String signedData) {
        try {
            // The Play store signs receipts with RSA (SHA1withRSA), not HMAC-SHA256.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return java.util.Base64.getEncoder().encodeToString(mac.doFinal(signedData.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean verify(String signedData, String signature) {
        return signedData != null && signature != null && sign(signedData).equals(signature);
    }
}
