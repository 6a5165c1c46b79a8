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
 * host. It answers "unpaid": billing is unavailable and every purchase is cancelled, unless a test's
 * own call says otherwise (setBillingSupported, or a purchase state it signs with sign()). Receipts
 * are signed with a key made at random for each run, so only this process can make one.
 */
public final class MarketBillingStandIn extends IMarketBillingService.Stub {
    private static final byte[] KEY = new byte[32];
    static {
        new SecureRandom().nextBytes(KEY);
    }

    private boolean billingSupported;
    /** Every request received, in order. */
    public final ArrayList<Bundle> requests = new ArrayList<Bundle>();

    public void setBillingSupported(boolean supported) {
        billingSupported = supported;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        requests.add(request);
        String method = request.getString("BILLING_REQUEST");
        int code;
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            code = billingSupported ? 0 : 3; // RESULT_OK : RESULT_BILLING_UNAVAILABLE
        } else if ("REQUEST_PURCHASE".equals(method)) {
            code = billingSupported ? 1 : 3; // RESULT_USER_CANCELED : RESULT_BILLING_UNAVAILABLE
        } else {
            code = 0;
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", code);
        response.putLong("REQUEST_ID", requests.size());
        return response;
    }

    /** The signature the market gives a receipt. */
    public static String sign(String signedData) {
        try {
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
