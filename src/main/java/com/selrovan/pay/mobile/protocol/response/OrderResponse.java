/*
 * Holds the full order query reply: the order and its keys, the shop's and merchant's display
 * texts, the trial state, the fee, and three packed strings the client splits itself.
 */
package com.selrovan.pay.mobile.protocol.response;

/**
 * Reply to the order query. With no orderId the charge point is on trial (tipType, tipTimes).
 * The fee is priced in fen. channels lists the payment channels as "id:name:discount#...";
 * regFeeTypes the fee types the user has bought already, "#"-separated; settings the SDK's
 * settings, one "key=value" a line.
 */
public class OrderResponse extends BaseResponse {
	public String orderId;
	public String encRespKey;
	public String encModKey;
	public String tipKey;
	public String appName;
	public String waresName;
	public String hubTips;
	public String cpPhone;
	public String cpEmail;
	public String cpTime;
	public int tipType;
	public int tipTimes;
	public String feeId;
	public int feeType;
	public int price;
	public int balance;
	/**
	 * Example "3:Card:95#7:Wallet:100" gives two channels, ids 3 and 7 at 95 and 100 percent,
	 * matching the id, name and discount of the model ChargeTypeChecker.
	 */
	public String channels;
	public String regFeeTypes;
	public String settings;
}
