/*
 * Adds a transaction id and a serial id to the base reply.
 */
package com.selrovan.pay.mobile.protocol.response;

public class TransIdResponse extends BaseResponse {
	public String transId;
	public String serialId;
}
