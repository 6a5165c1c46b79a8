/*
 * Carries the app's id, key and version string as public fields.
 */
package com.selrovan.pay.mobile.protocol.request;

/**
 * The version check that opens a payment session.
 */
public class VersionRequest {
	public String appId;
	public String appKey;
	public String version;
}
