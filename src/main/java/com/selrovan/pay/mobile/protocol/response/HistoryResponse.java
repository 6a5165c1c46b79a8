/*
 * records holds every entry in one string; splitting it on "#" yields them one by one.
 */
package com.selrovan.pay.mobile.protocol.response;

/**
 * The signed-in user's payment and charge records, "#"-separated.
 */
public class HistoryResponse extends BaseResponse {
	public String records;
}
