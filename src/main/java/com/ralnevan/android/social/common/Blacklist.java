package com.ralnevan.android.social.common;

import android.util.Log;

import com.ralnevan.android.Error;
import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Log2;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This is a helper class that wraps some common social service(s).
 */
public final class Blacklist
{
    /**
     * Callback for checkBlacklist.
     */
    public interface OnCheckBlacklistComplete
    {
        /**
         * onSuccess will be called when access social service successfully.
         * 
         * @param userIds
         *            The list of blacklisted userId.
         */
        void onSuccess(ArrayList<String> userIds, PagingResult page);
        
        /**
         * onError will be called when check blacklist fails.
         * 
         * @param error
         *            As resolution.
         */
        void onError(Error error);
    }
    
    /**
     * Check blacklist of the user.
     * 
     * @param userId
     *            The user that you want to get blacklist. (will not be null)
     * @param targetUserId
     *            The user that you want to confirm if it has been blacklisted.(will not be
     *            null)
     * @param pagingOption
     *            The paging option for blocked users.
     * @param callback
     *            Call back for check blacklist request (will not be null).
     */
    public static void checkBlacklist(String userId, String targetUserId,
        PagingOption pagingOption, OnCheckBlacklistComplete callback)
    {
        // Register the callback with the callbackId
        int callbackId = CallbackRegistry.getInstance().register(callback);
        
        // Use default value if not specified.
        userId = (userId == null) ? "" : userId;
        // Null ids are sent as empty strings. Neither argument is checked beyond that.
        targetUserId = (targetUserId == null) ? "" : targetUserId;
        
        // If option is null, construct a default option.
        PagingOption option = pagingOption == null ? new PagingOption() : pagingOption;
        
        // A null paging option becomes a default PagingOption, so "options" is always present.
        try
        {
            JSONObject jObject = new JSONObject();
            
            jObject.put("request_id", Integer.toString(callbackId));
            jObject.put("namespace", namespace);
            // Like every request here, the method travels as a SocialAPIs ordinal, so enum order
            // matters.
            jObject.put("method",
                JNIProxy.SocialAPIs.COMMON_BLACKLIST_CHECK_BLACKLIST.ordinal());
            jObject.put("user_id", userId);
            jObject.put("target_user_id", targetUserId);
            jObject.put("options", option.toJsonObject());
            
            Log2.verbose(LOG_TAG, "sending social api request:" + jObject.toString());
            JNIProxy.sendSocialAPIRequest(jObject.toString());
        }
        catch (Exception ex)
        {
            // The callback was already registered. A failure here is only logged, and the callback
            // is not called.
            Log.e(LOG_TAG, "json serialize error:", ex);
        }
    }
    
    private static final String LOG_TAG = "Blacklist";
    
    /**
     * The namespace for making social api calls.
     */
    private static final String namespace = "Social.Common.Blacklist";
}
