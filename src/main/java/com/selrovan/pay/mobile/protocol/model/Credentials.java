/*
 * Holds an account's user name and password as plain public strings.
 */
package com.selrovan.pay.mobile.protocol.model;

public class Credentials {
	public String username;
	public String password;
}
