/*
 * Public fields only; the caller fills them in before the query is sent.
 */
package com.selrovan.pay.mobile.protocol.request;

/**
 * The order query: what the host sells (waresId and its charge point) and how many.
 */
public class OrderInfo {
	public String waresId;
	public String chargePoint;
	public int quantity;
}
