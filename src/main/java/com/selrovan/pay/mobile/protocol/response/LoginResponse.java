/*
 * Adds the account check's outcome and an encrypted payload to the base code and message.
 */
package com.selrovan.pay.mobile.protocol.response;

/**
 * result is 1 when the account was accepted; data is DES-encrypted with the page key.
 */
public class LoginResponse extends BaseResponse {
	public int result;
	public String data;
}
