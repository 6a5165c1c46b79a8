/*
 * Callback pair for one server request: onStart comes first, then exactly one onResponse.
 */
package com.selrovan.pay.mobile.appchinasecservice.callback;

import com.selrovan.pay.mobile.protocol.response.Response;

/**
 * Gets a request's start and its reply, both on the UI thread. The reply is never null: a failed
 * request gives a reply with a non-zero status and code.
 */
public interface RequestListener<T extends Response> {
	void onStart();

	void onResponse(T response);
}
