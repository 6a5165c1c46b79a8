/*
 * Ties a fee and an order to a chosen channel and an amount.
 */
package com.selrovan.pay.mobile.protocol.request;

public class OrderRequest {
	public String feeId;
	public String orderId;
	public int channelId;
	public int amount;
}
