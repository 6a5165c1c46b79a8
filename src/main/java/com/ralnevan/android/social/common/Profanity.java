package com.ralnevan.android.social.common;

import android.util.Log;

import com.ralnevan.android.Error;
import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Log2;

import org.json.JSONObject;

/**
 * Social Common Profanity Class.
 */
public final class Profanity
{
    /**
     * Callback for checkProfanity.
     */
    public interface OnCheckProfanityComplete
    {
        /**
         * onSuccess will be called when access social service successfully.
         * 
         * @param valid
         *            The result of the check.
         */
        void onSuccess(boolean valid);
        
        /**
         * onError will be called when checkProfanity request fails.
         * 
         * @param error
         *            As resolution.
         */
        void onError(Error error);
    }
    
    /**
     * Checks the text for suspected profanity. This is an asynchronous request that
     * will fire a callback with a boolean result.
     * 
     * @param text
     *            The text for profanity checking(will not be null).
     * @param callback
     *            Callback for checkProfanity(will not be null).
     */
    public static void checkProfanity(String text, OnCheckProfanityComplete callback)
    {
        // Register the callback with the callbackId
        int callbackId = CallbackRegistry.getInstance().register(callback);
        
        // Null text is checked as "", so the callback still gets an answer.
        text = (text == null) ? "" : text;
        
        try
        {
            // The boolean result comes back asynchronously, matched to the callback through
            // "request_id".
            JSONObject jObject = new JSONObject();
            jObject.put("request_id", Integer.toString(callbackId));
            jObject.put("namespace", namespace);
            // The method is sent as an enum ordinal, so SocialAPIs order matters.
            jObject.put("method",
                JNIProxy.SocialAPIs.COMMON_PROFANITY_CHECK_PROFANITY.ordinal());
            jObject.put("text", text);
            
            Log2.verbose(LOG_TAG, "sending social api request:" + jObject.toString());
            JNIProxy.sendSocialAPIRequest(jObject.toString());
        }
        catch (Exception ex)
        {
            // The callback is already registered. A failure here is only logged, and the callback
            // is not called.
            Log.e(LOG_TAG, "json serialize error:", ex);
        }
    }
    
    private static final String LOG_TAG = "Profanity";
    
    /**
     * The namespace for making social api calls.
     */
    private static final String namespace = "Social.Common.Profanity";
}
