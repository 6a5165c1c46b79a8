/*
 * Holds a user's id, nickname, thumbnail URL and app flag, read from JSON keys made by
 * lower-casing Field names. fieldsToJsonArray builds a request's field list from those same keys,
 * so what is asked for and what is read always match.
 */
package com.ralnevan.android.social;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A platform user as the social APIs return it.
 */
public class User {
	/**
	 * The user fields a request can ask for; the JSON key is the lower-case name.
	 */
	public enum Field {
		/**
		 * toJsonKey turns THUMBNAIL_URL into "thumbnail_url" and HAS_APP into "has_app".
		 */
		ID, NICKNAME, THUMBNAIL_URL, HAS_APP;

		public String toJsonKey() {
			return name().toLowerCase();
		}
	}

	public String id;
	public String nickname;
	public String thumbnailUrl;
	public boolean hasApp;

	public static User createFromJson(JSONObject json) {
		User user = new User();
		user.setFromJson(json);
		return user;
	}

	public void setFromJson(JSONObject json) {
		// optString gives "" rather than null for a missing key, and optBoolean gives false, so a
		// partial reply leaves empty values rather than nulls.
		this.id = json.optString(Field.ID.toJsonKey());
		this.nickname = json.optString(Field.NICKNAME.toJsonKey());
		this.thumbnailUrl = json.optString(Field.THUMBNAIL_URL.toJsonKey());
		this.hasApp = json.optBoolean(Field.HAS_APP.toJsonKey());
	}

	/**
	 * Null fields give an empty array, which asks for the default fields.
	 */
	public static JSONArray fieldsToJsonArray(Field[] fields) {
		JSONArray array = new JSONArray();
		if (fields != null) {
			for (Field f : fields) {
				array.put(f.toJsonKey());
			}
		}
		return array;
	}
}
