/*
 * Plain holder for one coin purchase: its amount, a title, and fee and order ids.
 */
package com.selrovan.pay.mobile.protocol.request;

public class CoinRequest {
	public int amount;
	public String title;
	public String feeId;
	public String orderId;
}
