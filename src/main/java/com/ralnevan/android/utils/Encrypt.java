/*
 * Singleton wrapper over two native encoders. The static block loads the "ralnevan" library when
 * the class initializes, before any native method can run. The public methods are static, so
 * callers need not fetch the instance.
 */
package com.ralnevan.android.utils;

import java.io.UnsupportedEncodingException;

public class Encrypt
{
	static
	{
		Log2.debug("Encrypt", "LoadLibrary");
		System.loadLibrary("ralnevan");
	}
	private static Encrypt instance = new Encrypt();

	public static Encrypt getInstance() { return instance; }

	private Encrypt()
	{
	}

	/*
	 * First 16 characters of the native hex encoding, or an empty string.
	 */
	public static String hexPrefix(String str)
	{
		String prefix = "";
		String source = encode2Hex(str);
		// A null native result, or one shorter than 16 characters, leaves the empty string.
		if (source != null && source.length() >= 16)
		{
			prefix = source.substring(0, 16);
		}
		return prefix;
	}

	/*
	 * Encode a string.
	 */
	public static String encodeString(String value)
	{
		String result = "";

		try
		{
			// The string is passed to native code as UTF-8 bytes; if that encoding were refused,
			// the result stays empty.
			byte[] bytes = value.getBytes("utf-8");
			result = encode(bytes);
		}
		catch (UnsupportedEncodingException e)
		{

		}

		return result;
	}

	private static native String encode(byte[] value);
	private static native String encode2Hex(String value);

}
