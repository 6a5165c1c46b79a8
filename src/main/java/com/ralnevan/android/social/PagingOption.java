/*
 * Paging defaults to the first ten entries (start 1, count 10); toJsonObject writes both under
 * "start" and "count".
 */
package com.ralnevan.android.social;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which page of a list to ask for: the 1-based index of the first entry and how many entries.
 */
public class PagingOption {
	public int start = 1;
	public int count = 10;

	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("start", start);
			json.put("count", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
