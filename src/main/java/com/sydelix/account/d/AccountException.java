/*
 * Checked exception for account errors that carries only a detail message.
 */
package com.sydelix.account.d;

public final class AccountException extends Exception {
	
	public AccountException(String detailMessage) {
		super(detailMessage);
	}

}
