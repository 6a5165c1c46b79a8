/*
 * Carries a card's number and password with a channel code, ids and two amounts, all as public
 * fields.
 */
package com.selrovan.pay.mobile.protocol.request;

/**
 * A game-card purchase; amounts are in fen.
 */
public class PurchaseRequest {
	public int amount;
	public int cardAmount;
	public String cardNo;
	public String cardPassword;
	public String channelCode;
	public String transId;
	public String feeId;
	public String orderId;
}
