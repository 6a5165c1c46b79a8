package com.selrovan.pay.mobile.protocol.response;

/**
 * The result handed back to the host, with its message: from the pay page code 1 paid, 0 left
 * unpaid, -1 not allowed; from an update's download 0 done, -1 failed.
 */
public class PayResult extends BaseResponse {
}
