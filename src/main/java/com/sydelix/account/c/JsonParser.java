/*
 * Declares the single-method contract that converts an org.json object into a Response subtype;
 * the type parameter fixes which subtype parse returns.
 */
package com.sydelix.account.c;

import com.sydelix.account.b.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [Description]
 * Defines the interfaces to parse Json objects.
 *
 * @param <T> The {@link com.sydelix.account.b.Response}
 *            object the Json object should be parsed to
 */
public interface JsonParser <T extends Response>{

	T parse(JSONObject jsonObect) throws JSONException;
	
}
