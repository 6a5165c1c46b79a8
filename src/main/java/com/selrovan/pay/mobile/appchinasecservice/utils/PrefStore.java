/*
 * Thin wrapper over the SDK's private preference file.
 */
package com.selrovan.pay.mobile.appchinasecservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings and saved entries (preference file selrovan_pay_default).
 */
public class PrefStore {
	private final SharedPreferences prefs;

	public PrefStore(Context context) {
		this.prefs = context.getSharedPreferences("selrovan_pay_default", Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		// Returns null when the key is absent.
		return prefs.getString(key, null);
	}

	public String getStringWithDefault(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void put(String key, String value) {
		// Writes synchronously on the calling thread.
		prefs.edit().putString(key, value).commit();
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}

	public boolean has(String key) {
		return prefs.contains(key);
	}
}
