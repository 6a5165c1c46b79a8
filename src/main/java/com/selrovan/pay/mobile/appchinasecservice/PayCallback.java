/*
 * The single method a host implements; PayPage.startPayment wraps it and may finish the page
 * before calling it.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import com.selrovan.pay.mobile.protocol.response.PayResult;

/**
 * The host's callback for a payment's result.
 */
public interface PayCallback {
	void onResult(PayResult result);
}
