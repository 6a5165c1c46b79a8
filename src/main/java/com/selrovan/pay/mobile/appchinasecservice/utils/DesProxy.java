/*
 * Encrypts and decrypts text under the session's page key. Any failure returns null instead of
 * throwing.
 */
package com.selrovan.pay.mobile.appchinasecservice.utils;

import android.util.Base64;

import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding, Base64 text) with the page key, an eight-digit number shared with the
 * payment server for the session.
 */
public final class DesProxy {
	private DesProxy() {
	}

	/** A new page key. */
	public static int newKey() {
		// Yields 10000000 to 99999999, always eight digits, so the key string is exactly the eight
		// bytes a DES key takes.
		return 10000000 + new Random().nextInt(90000000);
	}

	public static String encrypt(String text, int key) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")),
					Base64.NO_WRAP);
		} catch (Exception e) {
			// Callers must handle null, which stands for any failure, bad input included.
			return null;
		}
	}

	public static String decrypt(String text, int key) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)),
					"UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, int key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// The key bytes are the decimal digits of the number as text, e.g. 12345678 gives the
		// bytes of "12345678".
		cipher.init(mode, new SecretKeySpec(String.valueOf(key).getBytes("UTF-8"), "DES"));
		return cipher;
	}
}
