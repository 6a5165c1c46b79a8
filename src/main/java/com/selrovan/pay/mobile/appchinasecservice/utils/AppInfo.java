/*
 * Immutable pair of the host app's id and key.
 */
package com.selrovan.pay.mobile.appchinasecservice.utils;

/**
 * The host app's id and key at the payment server.
 */
public class AppInfo {
	private final String appId;
	private final String appKey;

	public AppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}
}
