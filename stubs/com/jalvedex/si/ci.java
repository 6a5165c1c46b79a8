// Stand-in for the closed Papaya social SDK jar: URL and JSON parsing that answer null on bad input.
package com.jalvedex.si;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ci
{
	public static URL createURL(String url)
	{
		try
		{
			return new URL(url);
		}
		catch (MalformedURLException e)
		{
			return null;
		}
	}

	public static JSONObject parseJsonObject(String json)
	{
		try
		{
			return new JSONObject(json);
		}
		catch (JSONException e)
		{
			return null;
		}
	}
}
