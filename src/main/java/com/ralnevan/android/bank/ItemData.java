/*
 * Wraps a JSONObject that holds an item's fields. setId writes "id" into it, and createFromJson
 * copies a given object. toJsonObject returns the live object, so changes made through it alter
 * this item.
 */
package com.ralnevan.android.bank;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the game's bank, kept as the fields the server gives it ("id" and whatever else).
 */
public class ItemData {
	private JSONObject fields = new JSONObject();

	public void setId(String id) {
		try {
			fields.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null object gives null, so a billing item without "item" has no item.
	 */
	public static ItemData createFromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		ItemData item = new ItemData();
		try {
			// Round-trips through text so the item gets its own copy rather than sharing the
			// caller's object; on a parse failure the item stays empty.
			item.fields = new JSONObject(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	public JSONObject toJsonObject() {
		return fields;
	}
}
