/*
 * Two static digest helpers. sha1Hex returns the SHA-1 of a string's default-charset bytes as 40
 * lowercase hex digits, or null if the algorithm is unavailable. hmacSha1 returns a Base64
 * HMAC-SHA1, or an empty string on any failure; OAuthSigner uses it for its signature.
 */
package com.ralnevan.android.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto
{
	public static String sha1Hex(String str)
	{
		String sha1_hex = null;
		try
		{
			MessageDigest md;
			md = MessageDigest.getInstance("SHA-1");

			md.reset();
			md.update(str.getBytes());
			byte[] digest = md.digest();

			// Signum 1 makes BigInteger read the digest as positive, and %040x pads with leading
			// zeros, so a digest starting with 0x00 still gives 40 characters.
			sha1_hex = String.format("%040x", new BigInteger(1, digest));
			Log2.verbose("Crypt", "sha-1 format  :" + sha1_hex);

			Log2.verbose("Crypt", "sha-1 conv hex:" + toHex(digest));
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return sha1_hex;
	}

	public static String hmacSha1(String key, String value)
	{
		String signature = "";
		try
		{
			SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);
			// NO_WRAP keeps the Base64 output on one line, which the signature needs.
			byte[] encoded = android.util.Base64.encode(mac.doFinal(value.getBytes()), android.util.Base64.NO_WRAP);
			signature = new String(encoded).trim();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return signature;
	}

	private static String toHex(byte[] bytes)
	{
		StringBuffer strBuf = new StringBuffer();
		for (byte b : bytes)
		{
			// Masking with 0xf removes sign extension; for example, byte -1 (0xff) yields "f" then
			// "f".
			strBuf.append(Integer.toHexString((b >> 4) & 0xf));
			strBuf.append(Integer.toHexString(b & 0xf));
		}
		return strBuf.toString();
	}
}
