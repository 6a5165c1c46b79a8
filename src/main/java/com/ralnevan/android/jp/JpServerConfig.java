/*
 * Holds the server mode chosen by the app and serves the JP region's four endpoint strings, each
 * read once from native code and kept for later calls. The mode defaults to SANDBOX and is only
 * stored here; the endpoint getters do not read it. The region is fixed to JP.
 */
package com.ralnevan.android.jp;

import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.SdkConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDKのサーバ設定機能を提供します。
 */
public final class JpServerConfig extends SdkConfig {

    private Ralnevan.ServerMode serverMode = Ralnevan.ServerMode.SANDBOX;
    private String webHost = null;
    private String webUrl = null;
    private String sslWebUrl = null;
    private String iabApiUrl = null;

    /**
     * サーバー環境を変更します。
     * @param serverMode サーバーモードを指定します
     */
    public final void setServerMode(Ralnevan.ServerMode serverMode) {
        this.serverMode = serverMode;
    }

    /**
     * 現在のサーバーモード設定を取得します。
     * @return サーバーモード
     */
    @Override
    public final Ralnevan.ServerMode getServerMode() {
        return serverMode;
    }

    /**
     * Sends {"method": ordinal} as JSON to native code and returns its reply. The ordinal is the
     * enum constant's position, so reordering NativeFunctions changes which number is sent.
     */
    private static String fetchNative(JNIProxy.NativeFunctions n) {
        JSONObject json = new JSONObject();
        try {
            json.put("method", n.ordinal());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JNIProxy.callNative(json.toString());
    }

    @Override
    public final String getWebHost() {
        // A null field means the value has not been fetched yet. If native code returns null, the
        // next call asks again.
        if (webHost == null) {
            webHost = fetchNative(JNIProxy.NativeFunctions.GET_WEB_HOST);
        }
        return webHost;
    }

    @Override
    public final String getWebUrl() {
        if (webUrl == null) {
            webUrl = fetchNative(JNIProxy.NativeFunctions.GET_WEB_URL);
        }
        return webUrl;
    }

    @Override
    public final String getSslWebUrl() {
        if (sslWebUrl == null) {
            sslWebUrl = fetchNative(JNIProxy.NativeFunctions.GET_SSL_WEB_URL);
        }
        return sslWebUrl;
    }

    @Override
    public final String getIabApiUrl() {
        if (iabApiUrl == null) {
            iabApiUrl = fetchNative(JNIProxy.NativeFunctions.GET_IAB_API_URL);
        }
        return iabApiUrl;
    }

    @Override
    public final Ralnevan.Region getRegion() {
        return Ralnevan.Region.JP;
    }

}
