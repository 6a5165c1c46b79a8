/*
 * Pairs an app id and a login type with the account credentials to submit.
 */
package com.selrovan.pay.mobile.protocol.request;

import com.selrovan.pay.mobile.protocol.model.Credentials;

public class LoginRequest {
	public String appId;
	public int type;
	public Credentials account;
}
