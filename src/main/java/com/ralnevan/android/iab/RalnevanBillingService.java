/*
 * The concrete service that BillingReceiver starts by class; checkBillingSupported adds the
 * support check on top of BillingService.
 */
package com.ralnevan.android.iab;

import android.app.Activity;

/**
 * The SDK's billing service: made by the platform with the game's Activity, and started by
 * BillingReceiver to fetch and confirm purchase information.
 */
public final class RalnevanBillingService extends BillingService {

    public void setContext(Activity activity) {
        // ContextWrapper allows only one base context: calling this on an instance that already
        // has one throws IllegalStateException.
        attachBaseContext(activity);
    }

    /** Asks the market whether in-app billing is supported; false if it cannot be asked. */
    public boolean checkBillingSupported() {
        return send(makeRequest("CHECK_BILLING_SUPPORTED"));
    }
}
