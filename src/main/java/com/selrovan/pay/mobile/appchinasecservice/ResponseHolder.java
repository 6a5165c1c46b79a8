package com.selrovan.pay.mobile.appchinasecservice;

import com.selrovan.pay.mobile.protocol.response.Response;

final class ResponseHolder extends Response {
	private BasePage owner;

	ResponseHolder(BasePage parentPage) {
		this.owner = parentPage;
	}
}
