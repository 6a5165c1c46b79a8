package com.selrovan.pay.mobile.appchinasecservice.payplugin.alipay;

/**
 * An Alipay trade: subject, body, price in yuan ("12.34") and the trade number.
 */
public class AlipayOrder {
	public String subject;
	public String body;
	public String price;
	public String tradeNo;
}
