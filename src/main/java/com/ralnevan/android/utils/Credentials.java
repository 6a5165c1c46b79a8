/*
 * Mutable holder for the four strings OAuthSigner reads when signing: consumer key, consumer
 * secret, token and token secret.
 */
package com.ralnevan.android.utils;

public final class Credentials
{

	/**
	 * Each field starts as an empty string, and each setter stores whatever it is given, including
	 * null.
	 */
	private String consumerKey = "";
	private String consumerSecret = "";
	private String token = "";
	private String tokenSecret = "";

	public final String getConsumerKey()
	{
		return consumerKey;
	}

	public final void setConsumerKey(String consumerKey)
	{
		this.consumerKey = consumerKey;
	}

	public final String getConsumerSecret()
	{
		return consumerSecret;
	}

	public final void setConsumerSecret(String consumerSecret)
	{
		this.consumerSecret = consumerSecret;
	}

	public final String getToken()
	{
		return token;
	}

	public final void setToken(String token)
	{
		this.token = token;
	}

	public final String getTokenSecret()
	{
		return tokenSecret;
	}

	public final void setTokenSecret(String tokenSecret)
	{
		this.tokenSecret = tokenSecret;
	}

}
