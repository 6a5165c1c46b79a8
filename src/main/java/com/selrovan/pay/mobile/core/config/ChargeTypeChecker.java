/*
 * Answers whether a charge type number belongs to a fixed set; any other value, negatives
 * included, gives false.
 */
package com.selrovan.pay.mobile.core.config;

/**
 * The charge types this SDK has an entry page for.
 */
public final class ChargeTypeChecker {
	private ChargeTypeChecker() {
	}

	public static boolean isSupported(int type) {
		switch (type) {
		// Types 6, 7, 10, 11 and 12 fall through to the default and are refused.
		case 1: case 2: case 3: case 4: case 5: case 8: case 9: case 13: case 14:
			return true;
		default:
			return false;
		}
	}
}
