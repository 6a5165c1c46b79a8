/*
 * Builds OAuth 1.0 HMAC-SHA1 request parameters. setCredentials must come before sign, which reads
 * the credentials without a null check. sign merges the percent-encoded request parameters with
 * the oauth_ parameters and builds the signature base string. It signs that string with
 * Crypto.hmacSha1 and stores oauth_signature; toQueryString then joins the same map.
 */
package com.ralnevan.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Date;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public final class OAuthSigner
{
	private static String TAG = "OAuth";

	/**
	 * Keys are stored already encoded, and TreeMap keeps them in natural String order; both the
	 * signature base and the query string rely on that order.
	 */
	private TreeMap<String, String> params = new TreeMap<String, String>();
	private Credentials credentials;

	/**
	 * Joins key=value pairs with & in sorted key order, without further encoding; an empty map
	 * gives an empty string.
	 */
	public final String toQueryString()
	{
		int i = 0;
		String ret = "";
		for (String key : params.keySet())
		{
			if (i != 0)
			{
				ret += "&";
			}
			ret += key + "=" + params.get(key);
			i++;
		}
		return ret;
	}

	public final void setCredentials(Credentials credentials)
	{
		this.credentials = credentials;
		Log2.debug(TAG, "############setCredentials#################");
		Log2.debug(TAG, "####ConsumerKey:" + this.credentials.getConsumerKey());
		Log2.debug(TAG, "####Token:" + this.credentials.getToken());
	}

	public final void sign(String method, String requestURL, TreeMap<String, String> httpParams)
	{
		try
		{
			for (String key : httpParams.keySet())
			{
				String value = httpParams.get(key);
				params.put(percentEncode(key), percentEncode(value));
			}
			params.put("oauth_consumer_key", percentEncode(credentials.getConsumerKey()));

			// The nonce is six characters from this 62-letter alphabet, which URLEncoder leaves
			// unchanged.
			String characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
			StringBuffer outputBuffer = new StringBuffer(6);
			SecureRandom rnd = new SecureRandom();
			for (int i = 0; i < 6; i++)
			{
				int index = rnd.nextInt(characters.length());
				outputBuffer.append(characters.charAt(index));
			}

			params.put("oauth_nonce", URLEncoder.encode(new String(outputBuffer), "UTF-8"));
			params.put("oauth_signature_method", URLEncoder.encode("HMAC-SHA1", "UTF-8"));

			Date date = new Date();
			// Milliseconds since the epoch are truncated to whole seconds; for example, 12,345 ms
			// becomes 12.
			long timeStamp = TimeUnit.SECONDS.convert(date.getTime(), TimeUnit.MILLISECONDS);
			params.put("oauth_timestamp", URLEncoder.encode(Long.toString(timeStamp), "UTF-8"));
			params.put("oauth_token", percentEncode(credentials.getToken()));
			params.put("oauth_version", URLEncoder.encode("1.0", "UTF-8"));

			String signatureBase = buildSignatureBase(method, requestURL, params);

			// The key joins the raw consumer secret and token secret with &, so an empty token
			// secret gives the consumer secret followed by a lone &.
			String key = credentials.getConsumerSecret() + "&" + credentials.getTokenSecret();
			String signature = Crypto.hmacSha1(key, signatureBase);

			// The Base64 signature can contain +, / and =, so it is URL-encoded before storing to
			// be ready for toQueryString.
			params.put("oauth_signature", URLEncoder.encode(signature, "UTF-8"));

		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The percent-encoding of RFC 5849 (3.6): form encoding, with a space as %20, '*' as %2A and
	 * '~' left as it is.
	 */
	private static String percentEncode(String value) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static String buildSignatureBase(String method, String requestURL, TreeMap<String, String> params)
	{
		// The stored values are already encoded, and the whole parameter string is encoded again
		// below. A space stored as %20 therefore appears as %2520 in the base string.
		int i = 0;
		String paramStr = "";
		for (String key : params.keySet())
		{
			if (i != 0)
			{
				paramStr += "&";
			}
			paramStr += key + "=" + params.get(key);
			i++;
		}

		String ret = "";
		try
		{
			// The base string is method & encoded URL & encoded parameter string; for plain
			// methods such as GET or POST, URLEncoder leaves the method unchanged.
			ret = URLEncoder.encode(method, "UTF-8") + "&";
			ret += percentEncode(requestURL) + "&";
			ret += percentEncode(paramStr);

		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return ret;
	}

}
