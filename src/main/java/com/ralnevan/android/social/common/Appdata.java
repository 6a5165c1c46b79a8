package com.ralnevan.android.social.common;

import android.util.Log;

import com.ralnevan.android.Error;
import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Log2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Social Common Appdata Class.
 */
public final class Appdata
{
    private static final String LOG_TAG = "Appdata";
    
    /**
     * Callback for getEntries
     */
    public interface OnGetEntriesComplete
    {
        /**
         * onSuccess will be called when getEntries request is completed successfully.
         * 
         * @param data
         *            The key value map.
         */
        void onSuccess(java.util.HashMap<String, String> data);
        
        /**
         * onError will be called when getEntries fails.
         * 
         * @param error
         *            As resolution.
         */
        void onError(Error error);
    }
    
    /**
     * Callback for updateEntries.
     */
    public interface OnUpdateEntriesComplete
    {
        /**
         * OnSuccess will be called when updateEntries request is completed successfully.
         * 
         * @param keys
         *            The keys updated successfully.
         */
        void onSuccess(ArrayList<String> keys);
        
        /**
         * onError will be called when updateEntries fails.
         * 
         * @param error
         *            As resolution.
         */
        void onError(Error error);
    }
    
    /**
     * Callback for deleteEntries.
     */
    public interface OnDeleteEntriesComplete
    {
        /**
         * OnSuccess will be called when deleteEntries request is completed successfully.
         * 
         * @param keys
         *            The keys deleted successfully.
         */
        void onSuccess(ArrayList<String> keys);
        
        /**
         * onError will be called when deleteEntries fails.
         * 
         * @param error
         *            As resolution.
         */
        void onError(Error error);
    }
    
    /**
     * Get appdata by specific keys.
     * 
     * @param keys
     *            The list of keys to get data. (will not be null)
     * @param callback
     *            callback for getEntries(will not be null).
     */
    public static void getEntries(ArrayList<String> keys, OnGetEntriesComplete callback)
    {
        // Register the callback with the callbackId
        int callbackId = CallbackRegistry.getInstance().register(callback);
        
        // Null keys become an empty array, and the request is still sent and answered through the
        // callback.
        keys = (keys == null) ? new ArrayList<String>() : keys;
        
        try
        {
            JSONObject jObject = new JSONObject();
            
            // Keys array
            JSONArray keysArray = new JSONArray();
            
            // Keys keep their list order, and duplicates are sent as given.
            for (String key : keys)
            {
                keysArray.put(key);
            }
            
            jObject.put("request_id", Integer.toString(callbackId));
            jObject.put("namespace", "Social.Common.Appdata");
            // The method is sent as an enum ordinal, so SocialAPIs order must stay in step with
            // the native side.
            jObject.put("method", JNIProxy.SocialAPIs.COMMON_APPDATA_GET_ENTRIES.ordinal());
            jObject.put("keys", keysArray);
            
            Log2.verbose(LOG_TAG, "sending social api request:" + jObject.toString());
            JNIProxy.sendSocialAPIRequest(jObject.toString());
        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG, "json serialize error:", ex);
        }
    }
    
    /**
     * Update Appdata for specific keys.
     * 
     * @param keyValueMap
     *            The key-value pairs that user want to store. (will not be null)
     * @param callback
     *            callback for updateEntries(will not be null).
     */
    public static void updateEntries(HashMap<String, String> keyValueMap,
        OnUpdateEntriesComplete callback)
    {
        // updateEntry is not specified
        if (keyValueMap == null || keyValueMap.isEmpty())
        {
            // For a null or empty map nothing is registered or sent. The callback gets
            // onSuccess(null) synchronously, so callers must accept a null key list.
            Log2.warn(LOG_TAG, "Entries for update is not specified.");
            callback.onSuccess(null);
            return;
        }
        
        // Register the callback with the callbackId
        int callbackId = CallbackRegistry.getInstance().register(callback);
        
        try
        {
            JSONObject jObject = new JSONObject();
            
            // Entries
            JSONObject entries = new JSONObject();
            
            // JSONObject.put with a null value removes the key, so entries with null values are
            // not sent. A repeated key is impossible here because the map already dedupes.
            for (Map.Entry<String, String> entry : keyValueMap.entrySet())
            {
                entries.put(entry.getKey(), entry.getValue());
            }
            
            jObject.put("request_id", Integer.toString(callbackId));
            jObject.put("namespace", "Social.Common.Appdata");
            jObject.put("method",
                JNIProxy.SocialAPIs.COMMON_APPDATA_UPDATE_ENTRIES.ordinal());
            jObject.put("entries", entries);
            
            Log2.verbose(LOG_TAG, "sending social api request:" + jObject.toString());
            JNIProxy.sendSocialAPIRequest(jObject.toString());
        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG, "json serialize error:", ex);
        }
    }
    
    /**
     * Delete Appdata for specific keys.
     * 
     * @param keys
     *            The list of keys to delete data. (will not be null)
     * @param callback
     *            callback for deleteEntries(will not be null).
     */
    public static void deleteEntries(ArrayList<String> keys,
        OnDeleteEntriesComplete callback)
    {
        // Keys is not specified
        if (keys == null || keys.isEmpty())
        {
            // For null or empty keys nothing is registered or sent. The callback gets
            // onSuccess(null) at once, before this method returns.
            Log2.warn(LOG_TAG, "Keys for delete is not specified.");
            callback.onSuccess(null);
            return;
        }
        
        // Register the callback with the callbackId
        int callbackId = CallbackRegistry.getInstance().register(callback);
        
        try
        {
            JSONObject jObject = new JSONObject();
            
            // Keys array
            JSONArray keysArray = new JSONArray();
            
            // Keys keep their list order, and duplicates are passed through unchanged.
            for (String key : keys)
            {
                keysArray.put(key);
            }
            
            jObject.put("request_id", Integer.toString(callbackId));
            jObject.put("namespace", "Social.Common.Appdata");
            jObject.put("method",
                JNIProxy.SocialAPIs.COMMON_APPDATA_DELETE_ENTRIES.ordinal());
            jObject.put("keys", keysArray);
            
            Log2.verbose(LOG_TAG, "sending social api request:" + jObject.toString());
            JNIProxy.sendSocialAPIRequest(jObject.toString());
        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG, "json serialize error:", ex);
        }
    }
}
