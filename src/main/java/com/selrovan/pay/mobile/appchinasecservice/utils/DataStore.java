/*
 * In-memory singleton holding the session values, which commit writes out to preferences. The
 * memory copy and the stored copy are separate: clearCache resets only the memory and clearStorage
 * erases only the file.
 */
package com.selrovan.pay.mobile.appchinasecservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The payment session: page key, app id and key, token and secret from the server, and the
 * signed-in device string. commit keeps it in the preference file selrovan_pay_tmpkeyfile.
 */
public final class DataStore {
	/**
	 * One instance for the process, shared by all requests; PayRequestService reads app id, token
	 * and page key from it.
	 */
	private static final DataStore INSTANCE = new DataStore();

	private int desKey;
	private String appId;
	private String appKey;
	private String token;
	private String secret;
	private String dc;

	private DataStore() {
	}

	public static DataStore getInstance() {
		return INSTANCE;
	}

	public void setDesKey(int desKey) {
		this.desKey = desKey;
	}

	public int getDesKey() {
		return desKey;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	/** The signed-in device string. */
	public void save(String dc) {
		this.dc = dc;
	}

	public void commit(Context context) {
		// commit writes synchronously and writes every field at once, null ones included. appKey,
		// secret and dc have no getters and reach storage only this way.
		storage(context).edit().putInt("desKey", desKey).putString("appId", appId).putString("appKey", appKey)
				.putString("token", token).putString("secret", secret).putString("dc", dc).commit();
	}

	/**
	 * Memory only; the preference file keeps its last committed values until clearStorage.
	 */
	public void clearCache() {
		desKey = 0;
		appId = appKey = token = secret = dc = null;
	}

	/**
	 * Erases the whole file but leaves the in-memory values as they are.
	 */
	public void clearStorage(Context context) {
		storage(context).edit().clear().commit();
	}

	private static SharedPreferences storage(Context context) {
		return context.getSharedPreferences("selrovan_pay_tmpkeyfile", Context.MODE_PRIVATE);
	}
}
