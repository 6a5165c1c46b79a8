/*
 * createFromJson fills the User fields first and then reads latitude, longitude and distance from
 * the same object.
 */
package com.ralnevan.android.social;

import org.json.JSONObject;

/**
 * A user found near a location, with the place and distance the server gave.
 */
public class LBSUser extends User {
	public double latitude;
	public double longitude;
	public double distance;

	public static LBSUser createFromJson(JSONObject json) {
		LBSUser user = new LBSUser();
		user.setFromJson(json);
		// optDouble gives NaN for a missing or non-numeric key, so test these values with
		// Double.isNaN and not against zero.
		user.latitude = json.optDouble("latitude");
		user.longitude = json.optDouble("longitude");
		user.distance = json.optDouble("distance");
		return user;
	}
}
