package com.ralnevan.android.social.common;

import android.util.Log;

import com.ralnevan.android.Error;
import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.User;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Log2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is a helper class that wraps some common social service(s).
 */
public class People
{
    /**
     * Callback for getCurrentUser and getUser.
     */
    public interface OnGetUserComplete
    {
        /**
         * onSuccess will be called when access social service successfully.
         * 
         * @param user
         *            The user.
         */
        void onSuccess(User user);
        
        /**
         * onError will be called when the request fails.
         * 
         * @param error
         *            As resolution.
         */
        void onError(Error error);
    }
    
    /**
     * Callback for getUsers.
     */
    public interface OnGetUsersComplete
    {
        /**
         * onSuccess will be called when access social service successfully.
         * 
         * @param userList
         *            The list of users.
         * @param page
         *            The paging result.
         */
        void onSuccess(ArrayList<User> userList, PagingResult page);
        
        /**
         * onError will be called when the request fails.
         * 
         * @param error
         *            As resolution.
         */
        void onError(Error error);
    }
    
    /**
     * Get current user.
     * 
     * @param callback
     *            Call back for getCurrentUser request (will not be null).
     */
    public static void getCurrentUser(User.Field[] fields, OnGetUserComplete callback)
    {
        // Register the callback with the callbackId
        int callbackId = CallbackRegistry.getInstance().register(callback);
        
        // Do service calls directly.
        try
        {
            // No user id is sent. The current user is the one the native side already holds.
            JSONObject jObject = new JSONObject();
            
            // Send current user request to JNI Proxy
            jObject.put("request_id", Integer.toString(callbackId));
            jObject.put("namespace", namespace);
            // The method is sent as an enum ordinal, so SocialAPIs must keep its order.
            jObject.put("method",
                JNIProxy.SocialAPIs.COMMON_PEOPLE_GET_CURRENT_USER.ordinal());
            // The fields array goes through User.fieldsToJsonArray unchanged. This method does not
            // alter fields itself.
            jObject.put("fields", User.fieldsToJsonArray(fields));
            
            Log2.verbose(LOG_TAG, "sending social api request:" + jObject.toString());
            JNIProxy.sendSocialAPIRequest(jObject.toString());
        }
        catch (Exception ex)
        {
            // The callback stays registered when serialization fails. Nothing in this class calls
            // it then.
            Log.e(LOG_TAG, "json serialize error:", ex);
        }
    }
    
    /**
     * Get a user.
     * 
     * @param userId
     *            The users you want to collect information (will not be null).
     * @param callback
     *            Call back for getUser request (will not be null).
     * @param fields
     *            fields that should be hit.
     */
    public static void getUser(String userId, User.Field[] fields, OnGetUserComplete callback)
    {
        // Register the callback with the callbackId
        int callbackId = CallbackRegistry.getInstance().register(callback);
        
        // Set Default value if not specified.
        userId = userId == null ? "" : userId;
        
        // Do service calls directly.
        try
        {
            // A null userId has already become "", so a request is always sent.
            JSONObject jObject = new JSONObject();
            
            // Send user request to JNI Proxy
            jObject.put("request_id", Integer.toString(callbackId));
            jObject.put("namespace", namespace);
            jObject.put("method",
                JNIProxy.SocialAPIs.COMMON_PEOPLE_GET_USER.ordinal());
            jObject.put("user_id", userId);
            jObject.put("fields", User.fieldsToJsonArray(fields));
            
            Log2.verbose(LOG_TAG, "sending social api request:" + jObject.toString());
            JNIProxy.sendSocialAPIRequest(jObject.toString());
        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG, "json serialize error:", ex);
        }
    }
    
    /**
     * Get multiple users.
     * 
     * @param userIds
     *            The list of user ids that you want to get profile for. (will not be null)
     * @param callback
     *            Call back for getUsers request (will not be null).
     * @param fields
     *            fields that should be hit.
     */
    public static void getUsers(ArrayList<String> userIds, User.Field[] fields,
        OnGetUsersComplete callback)
    {
        // Register the callback with the callbackId
        int callbackId = CallbackRegistry.getInstance().register(callback);
        
        // Null ids become an empty array, and the request is still sent.
        userIds = (userIds == null) ? new ArrayList<String>() : userIds;
        
        try
        {
            JSONObject jObject = new JSONObject();
            JSONArray userIdsArr = new JSONArray();
            
            // Ids keep their list order, and duplicates are sent as given.
            for (String userId : userIds)
            {
                userIdsArr.put(userId);
            }
            
            jObject.put("request_id", Integer.toString(callbackId));
            jObject.put("namespace", namespace);
            jObject.put("method",
                JNIProxy.SocialAPIs.COMMON_PEOPLE_GET_USERS.ordinal());
            // The list goes as a JSON array under "user_ids". The order of results is not handled
            // here.
            jObject.put("user_ids", userIdsArr);
            jObject.put("fields", User.fieldsToJsonArray(fields));
            
            Log2.verbose(LOG_TAG, "sending social api request:" + jObject.toString());
            JNIProxy.sendSocialAPIRequest(jObject.toString());
        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG, "json serialize error:", ex);
        }
    }
    
    /**
     * Get friends of a user.
     * 
     * @param userId
     *            The user that you want to get profile for. (will not be null)
     * @param callback
     *            Call back for getFriends request (will not be null).
     * @param pagingOption
     *            paging option for users.
     * @param fields
     *            fields that should be hit.
     */
    public static void getFriends(String userId, User.Field[] fields, PagingOption pagingOption,
        OnGetUsersComplete callback)
    {
        // Register the callback with the callbackId
        int callbackId = CallbackRegistry.getInstance().register(callback);
        
        // A null user id is sent as "".
        userId = userId == null ? "" : userId;
        
        // If option is null, construct a default option.
        PagingOption option = pagingOption == null ? new PagingOption() : pagingOption;
        
        // A null paging option becomes a default PagingOption, so "options" is always present.
        try
        {
            JSONObject jObject = new JSONObject();
            
            jObject.put("request_id", Integer.toString(callbackId));
            jObject.put("namespace", namespace);
            jObject.put("method",
                JNIProxy.SocialAPIs.COMMON_PEOPLE_GET_FRIENDS.ordinal());
            jObject.put("user_id", userId);
            jObject.put("fields", User.fieldsToJsonArray(fields));
            jObject.put("options", option.toJsonObject());
            
            Log2.verbose(LOG_TAG, "sending social api request:" + jObject.toString());
            JNIProxy.sendSocialAPIRequest(jObject.toString());
        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG, "json serialize error:", ex);
        }
    }
    
    /**
     * Get friends of a user that has played with the game.
     * 
     * @param userId
     *            The user that you want to get profile for. (will not be null)
     * @param callback
     *            Call back for getFriendsWithGame request (will not be null).
     * @param pagingOption
     *            paging option for users.
     * @param fields
     *            fields that should be hit.
     */
    public static void getFriendsWithGame(String userId, User.Field[] fields,
        PagingOption pagingOption, OnGetUsersComplete callback)
    {
        // Register the callback with the callbackId
        int callbackId = CallbackRegistry.getInstance().register(callback);
        
        // A null user id is sent as "".
        userId = userId == null ? "" : userId;
        
        // If option is null, construct a default option.
        PagingOption option = pagingOption == null ? new PagingOption() : pagingOption;
        
        // Same request shape as getFriends. Only the method ordinal differs.
        try
        {
            JSONObject jObject = new JSONObject();
            
            jObject.put("request_id", Integer.toString(callbackId));
            jObject.put("namespace", namespace);
            jObject.put("method",
                JNIProxy.SocialAPIs.COMMON_PEOPLE_GET_FRIENDS_WITH_GAME.ordinal());
            jObject.put("user_id", userId);
            jObject.put("fields", User.fieldsToJsonArray(fields));
            jObject.put("options", option.toJsonObject());
            
            Log2.verbose(LOG_TAG, "sending social api request:" + jObject.toString());
            JNIProxy.sendSocialAPIRequest(jObject.toString());
        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG, "json serialize error:", ex);
        }
    }
    
    private static final String LOG_TAG = "People";
    
    /**
     * The namespace for making social api calls.
     */
    private static final String namespace = "Social.Common.People";
}
