package com.ralnevan.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as part of error callbacks.
 * <p>
 * Contains the basics of the error.
 */
public class Error {

    private int code;

    /**
     * Gets the error number.
     * @return The error number
     */
    public int getCode() {
        return code;
    }
    
    /**
     * Sets the error number.
     */
    public void setCode(int _code) {
        code = _code;
    }

    private String description;
    /**
     * Gets a description of the error.
     * @return A description of the error
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets a description of the error.
     */
    public void setDescription(String _description) {
        description = _description;
    }

    /**
     * Create an Error instance initialized with a JsonObject.
     */
    public static Error createFromJson(JSONObject jsonObject) {
        Error err = new Error();
        err.setFromJson(jsonObject);
        return err;
    }
    
    /**
     * Initialize the fields of an Error instance from a JsonObject.
     */
    public void setFromJson(JSONObject jsonObject) {
        // A missing or non-numeric "code" gives NaN, and casting NaN to int gives 0. Fractions are
        // truncated toward zero, so 404.9 becomes 404. A missing "description" becomes the empty
        // string.
        setCode((int)jsonObject.optDouble("code"));
        setDescription(jsonObject.optString("description"));
    }
    
    /**
     * Get a JsonObject representation of this Error.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("code", getCode());
            // With org.json, putting a null description removes the key, so the result then holds
            // only "code".
            result.put("description", getDescription());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    @Override
    public String toString() {
        // A null description prints as text, for example "0:null".
        return Integer.toString(getCode()) + ":" + getDescription();
    }
        
}
