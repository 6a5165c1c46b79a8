/*
 * Formats amounts for display.
 */
package com.selrovan.pay.mobile.appchinasecservice.utils;

public final class AmountUtil {
	private AmountUtil() {
	}

	/**
	 * Drops the zeros after the decimal point, and the point if nothing is left after it:
	 * "10.0" gives "10", "2.50" gives "2.5"; "10" stays.
	 */
	public static String trimTrailingZeros(String number) {
		// Without this check, a whole number such as "100" would lose its zeros and become "1".
		if (number.indexOf('.') < 0) {
			return number;
		}
		return number.replaceAll("0+$", "").replaceAll("\\.$", "");
	}

	/**
	 * An amount in fen shown in yuan, without trailing zeros: 500 gives "5", 1234 "12.34".
	 */
	public static String formatAmount(int cents, String unit) {
		// 500 formats as "5.00", then trims to "5". 0 gives "0.00", then "0.", then "0".
		return trimTrailingZeros(String.format("%.2f", cents / 100.0)) + unit;
	}
}
