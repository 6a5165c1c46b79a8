/*
 * Turns a raw HTTP body into a Response by wrapping the text in a JSONObject and handing it to the
 * given parser; only the body's length goes to the log.
 */
package com.sydelix.account.a;

import com.sydelix.account.b.Response;
import com.sydelix.account.c.JsonParser;
import com.sydelix.account.d.AccountException;
import com.ralnevan.android.utils.Log2;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

  public static Response parseResponse(JsonParser<? extends Response> parser, String response) throws AccountException {
    Log2.debug("JSONUtils", "http response length: " + (response != null ? response.length() : 0));
    try {
      // A null or blank body becomes an empty JSONObject, so the parser still runs and sees no
      // keys.
      JSONObject object = (response != null && !"".equals(response.trim())) ? new JSONObject(response) : new JSONObject();
      return parser.parse(object);
    } catch (JSONException e) {
      throw new AccountException("Error parsing JSON response: " + e.getMessage());
    }
  }

}
