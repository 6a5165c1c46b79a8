/*
 * Builds on BaseResponse's code and message; token and secret together make up the session.
 */
package com.selrovan.pay.mobile.protocol.response;

/**
 * Reply to the version check: a download url when an update is offered, else the session.
 */
public class UpdateResponse extends BaseResponse {
	public String downloadUrl;
	public String token;
	public String secret;
}
