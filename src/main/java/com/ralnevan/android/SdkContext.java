/*
 * Holds one mutable Activity reference in a singleton. getActivity and getContext return the same
 * field, which is null until setActivity runs and keeps the Activity referenced until it is
 * replaced.
 */
package com.ralnevan.android;

import android.app.Activity;

/**
 * The Activity that the SDK currently shows its dialogs, toasts and screens on.
 */
public final class SdkContext {
    private static final SdkContext instance = new SdkContext();
    private Activity activity;

    private SdkContext() {
    }

    public static SdkContext getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    /** The current Activity, as the context for dialogs and toasts. */
    public Activity getContext() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
