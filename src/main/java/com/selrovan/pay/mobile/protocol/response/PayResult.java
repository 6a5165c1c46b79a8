package com.selrovan.pay.mobile.protocol.response;

/**
 * The result handed back to the host: code 0 paid, otherwise not paid, with the message.
 */
public class PayResult extends BaseResponse {
}
