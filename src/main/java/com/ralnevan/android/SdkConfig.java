/*
 * Holds one process-wide configuration through a static setter and getter, while subclasses supply
 * the server mode, URLs and region. getInstance throws SDKException until setInstance has been
 * given a non-null value, and setInstance(null) returns it to that state.
 */
package com.ralnevan.android;

import com.ralnevan.android.lang.SDKException;

/**
 * The server configuration of the region the SDK was initialized for.
 */
public abstract class SdkConfig {
    private static SdkConfig instance;

    public static SdkConfig getInstance() throws SDKException {
        if (instance == null) {
            throw new SDKException("SdkConfig is not set: Ralnevan.initialize has not completed");
        }
        return instance;
    }

    public static void setInstance(SdkConfig config) {
        instance = config;
    }

    public abstract Ralnevan.ServerMode getServerMode();

    public abstract String getWebHost();

    public abstract String getWebUrl();

    public abstract String getSslWebUrl();

    public abstract String getIabApiUrl();

    public abstract Ralnevan.Region getRegion();
}
