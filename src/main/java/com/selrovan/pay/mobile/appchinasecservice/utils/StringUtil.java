/*
 * Formats the current moment as fourteen digits, year first down to seconds, in the default time
 * zone.
 */
package com.selrovan.pay.mobile.appchinasecservice.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class StringUtil {
	private StringUtil() {
	}

	public static String timestamp() {
		// A fresh formatter each call, since SimpleDateFormat keeps mutable state and is not
		// thread-safe.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
