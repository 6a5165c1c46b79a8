// Stand-in for the closed Papaya social SDK jar: text from bytes.
package com.jalvedex.si;

import java.nio.charset.StandardCharsets;

public class bU
{
	public static String utf8String(byte[] bytes, String fallback)
	{
		return bytes == null ? fallback : new String(bytes, StandardCharsets.UTF_8);
	}
}
