/*
 * A Response subtype that only keeps a reference to its PayPage and adds no fields or behavior.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import com.selrovan.pay.mobile.protocol.response.Response;

final class ResponseHolder extends Response {
	private PayPage owner;

	ResponseHolder(PayPage parentPage) {
		this.owner = parentPage;
	}
}
