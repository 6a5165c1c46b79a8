/*
 * Adds a result code and a message on top of the transport status kept in Response.
 */
package com.selrovan.pay.mobile.protocol.response;

/**
 * A reply with the server's result code (0 is success) and its message.
 */
public class BaseResponse extends Response {
	public int code;
	public String message;
}
