/*
 * Public fields for one request: an amount with channel, type and platform codes.
 */
package com.selrovan.pay.mobile.protocol.request;

public class TransIdRequest {
	public int amount;
	public int payChannel;
	public int payType;
	public int platform;
}
