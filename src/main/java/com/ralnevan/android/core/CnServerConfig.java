/*
 * Supplies the CN region's server settings to the SDK as its SdkConfig implementation. Each URL
 * getter asks the native library once through JNIProxy.callNative, sending a JSON request that
 * names a NativeFunctions constant, and keeps the answer in a field for later calls. The server
 * mode is only held here, and the region is always CN.
 */
package com.ralnevan.android.core;

import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.SdkConfig;
import com.ralnevan.android.utils.Log2;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * This class managing the server urls that how many platform has.
 * 
 * NOTE: This class is an helper class for CN version.
 *
 */
public final class CnServerConfig extends SdkConfig {

    /**
     * Defaults to sandbox until setServerMode is called.
     */
    private Ralnevan.ServerMode serverMode = Ralnevan.ServerMode.SANDBOX;

    // cache the following urls to make sure we don't call over JNI all the time.
    private String webUrl = null;
    private String sslWebUrl = null;
    private String webHost = null;
    private String iabApiUrl = null;

    public void setServerMode(Ralnevan.ServerMode serverMode) {
        this.serverMode = serverMode;
    }

    @Override
    public Ralnevan.ServerMode getServerMode() {
        return serverMode;
    }

    @Override
    public String getWebHost() {
        Log2.debug("CNServerConfig", "##############CNServerConfig::getWebHost##############");
        // A null field means not yet fetched. A null answer from native is not cached, so the next
        // call asks again; the other URL getters work the same way.
        if (webHost == null) {
            webHost = getConfigFromLib(JNIProxy.NativeFunctions.GET_WEB_HOST);
        }

        return webHost;
    }

    @Override
    public String getWebUrl() {
        Log2.debug("CNServerConfig", "##############CNServerConfig::getWebUrl##############");
        if (webUrl == null) {
            webUrl = getConfigFromLib(JNIProxy.NativeFunctions.GET_WEB_URL);
        }

        return webUrl;
    }

    @Override
    public String getSslWebUrl() {
        if (sslWebUrl == null) {
            sslWebUrl = getConfigFromLib(JNIProxy.NativeFunctions.GET_SSL_WEB_URL);
        }

        return sslWebUrl;
    }
    
    @Override
    public String getIabApiUrl() {
        if (iabApiUrl == null) {
            iabApiUrl = getConfigFromLib(JNIProxy.NativeFunctions.GET_IAB_API_URL);
        }

        return iabApiUrl;
    }

    @Override
    public Ralnevan.Region getRegion() {
        return Ralnevan.Region.CN;
    }

    private static String getConfigFromLib(JNIProxy.NativeFunctions nf) {
        Log2.debug("CNServerConfig", "##############CNServerConfig::getConfigFromLib##############");
        JSONObject jsonObject = new JSONObject();

        try {
            // The request carries the enum constant's ordinal, so reordering NativeFunctions
            // changes the number the native side receives.
            jsonObject.put("method", nf.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns the native library's string answer unchanged.
        return JNIProxy.callNative(jsonObject.toString());
    }

}
