/*
 * Root of every reply class; status here is separate from the code that BaseResponse adds.
 */
package com.selrovan.pay.mobile.protocol.response;

/**
 * A server reply. status is 0 when the request got through.
 */
public class Response {
	public int status;
}
