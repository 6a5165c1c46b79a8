/*
 * Turns a URL into a Bundle of its query and fragment parameters. The fragment is merged after the
 * query, so its value wins when a key appears in both.
 */
package com.ralnevan.android.utils;

import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public final class UrlParser
{

	public static Bundle parseUrl(String url)
	{
		// Every occurrence of "ngcore" is replaced, not only the scheme, so that java.net.URL
		// accepts the string.
		url = url.replace("ngcore", "http");
		try
		{
			URL u = new URL(url);
			Bundle b = parseParams(u.getQuery());
			b.putAll(parseParams(u.getRef()));
			return b;
		}
		catch (MalformedURLException e)
		{
			// A malformed URL yields an empty Bundle instead of an exception.
			return new Bundle();
		}
	}

	private static Bundle parseParams(String s)
	{
		Bundle params = new Bundle();
		if (s == null) { return params; }
		String array[] = s.split("&");
		for (String parameter : array)
		{
			// "a=" and "a" both split to one part and map a to an empty string; "a=b=c" splits to
			// three parts and is dropped.
			String v[] = parameter.split("=");

			if (v.length == 2)
			{
				params.putString(URLDecoder.decode(v[0]), URLDecoder.decode(v[1]));
			}
			else if (v.length == 1)
			{
				params.putString(URLDecoder.decode(v[0]), "");
			}
		}
		return params;
	}
}
