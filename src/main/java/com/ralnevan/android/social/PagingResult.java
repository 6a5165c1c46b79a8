/*
 * Reads the paging block of a list reply, and each missing key reads as 0 through optInt. For
 * example, {"start":11,"count":10,"total":42} is entries 11 to 20, the second page of ten, out of
 * 42.
 */
package com.ralnevan.android.social;

import org.json.JSONObject;

/**
 * The page a list reply holds: its first entry, its entry count and the size of the whole list.
 */
public class PagingResult {
	public int start;
	public int count;
	public int total;

	/**
	 * A null object (no "paging_result" in the reply) gives a result of zeros.
	 */
	public static PagingResult createFromJson(JSONObject json) {
		PagingResult result = new PagingResult();
		if (json != null) {
			result.start = json.optInt("start");
			result.count = json.optInt("count");
			result.total = json.optInt("total");
		}
		return result;
	}
}
