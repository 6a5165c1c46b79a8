/*
 * Gathers one charge's amounts, type codes, card number, card password and ids in public fields,
 * all set by the caller.
 */
package com.selrovan.pay.mobile.protocol.request;

/**
 * A bean recharge or card charge; amounts are in fen.
 */
public class ChargeRequest {
	public int amount;
	public int type;
	public int channelType;
	public int mode;
	public int cardType;
	public int cardAmount;
	public int payAmount;
	public String cardNo;
	public String cardPassword;
	public String transId;
	public String feeId;
	public String orderId;
}
