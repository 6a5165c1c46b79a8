package com.ralnevan.android.social.common;

import android.util.Log;

import com.ralnevan.android.Error;
import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Log2;

import org.json.JSONObject;

/**
 * Social Common Auth Class.
 */
public final class Auth
{
    /**
     * Callback for authorizeToken.
     */
    public interface OnAuthorizeTokenComplete
    {
        /**
         * onSuccess will be called when access authorize service successfully.
         * 
         * @param id
         *            The authorized id.
         */
        void onSuccess(String id);
        
        /**
         * onError will be called when authorizeToken fails.
         * 
         * @param error
         *            As resolution.
         */
        void onError(Error error);
    }
    
    /**
     * Authorize the user of given token.
     * 
     * @param token
     *            The token value. (will not be null)
     * @param callback
     *            Call back for authorizeToken request (will not be null).
     */
    public static void authorizeToken(String token, OnAuthorizeTokenComplete callback)
    {
        // Register the callback with the callbackId
        int callbackId = CallbackRegistry.getInstance().register(callback);
        
        // A null token is sent as an empty string rather than rejected here, so the result arrives
        // through the callback.
        token = (token == null) ? "" : token;
        
        try
        {
            JSONObject requestObj = new JSONObject();
            
            requestObj.put("request_id", Integer.toString(callbackId));
            requestObj.put("namespace", namespace);
            // The method is sent as an enum ordinal, so reordering SocialAPIs changes the call
            // made.
            requestObj.put("method",
                JNIProxy.SocialAPIs.COMMON_AUTH_AUTHORIZE_TOKEN.ordinal());
            requestObj.put("token", token);
            
            Log2.verbose(LOG_TAG, "sending social api request:" + requestObj.toString());
            JNIProxy.sendSocialAPIRequest(requestObj.toString());
        }
        catch (Exception ex)
        {
            // The callback was registered above. On a serialization failure it stays registered
            // and is never called from here.
            Log.e(LOG_TAG, "json serialize error:", ex);
        }
    }
    
    private static final String LOG_TAG = "Auth";
    
    /**
     * The namespace for making social api calls.
     */
    private static final String namespace = "Social.Common.Auth";
}
