/*
 * Sends a native request asking the social layer to show a dialog for a document type.
 * openDocument registers the caller's callback in CallbackRegistry, puts the returned id into a
 * JSON request with the namespace, method and document type, and passes it as a string to
 * JNIProxy.sendSocialAPIRequest.
 */
package com.ralnevan.android.social.cn;

import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.social.common.Service.DocumentType;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Log2;

import org.json.JSONObject;

/**
 * Social CN Service Class.
 */
public final class Service
{
    public interface OnDialogComplete
    {
        void onDismiss();
    }
    
    private static final String LOG_TAG = "CN::Service";
    
    /**
     * The namespace for making social api calls.
     */
    private static final Object namespace = "Social.CN.Service";
    
    /**
     * Show a popup dialog for opening document types.
     * 
     * @param documentType
     *            document types.
     */
    public static void openDocument(DocumentType documentType,
        OnDialogComplete dialogCompleteCallback)
    {
        // Registration comes first because its id becomes request_id; if building the request
        // throws, the callback stays registered and is not called here.
        int callbackId = CallbackRegistry.getInstance().register(dialogCompleteCallback);
        Log2.debug(LOG_TAG, "#########Service(CN).openDocument##############");
        
        try
        {
            JSONObject requestObj = new JSONObject();
            
            requestObj.put("request_id", Integer.toString(callbackId));
            requestObj.put("namespace", namespace);
            // Method and document type are sent as enum ordinals, so reordering either enum's
            // constants changes the numbers sent.
            requestObj.put("method", JNIProxy.SocialAPIs.CN_SERVICE_OPEN_DOCUMENT.ordinal());
            requestObj.put("document_type", documentType.ordinal());
            
            Log2.verbose(LOG_TAG, "sending social api request:" + requestObj.toString());
            JNIProxy.sendSocialAPIRequest(requestObj.toString());
        }
        catch (Exception ex)
        {
            // A null documentType also lands here, because ordinal() throws inside the try block.
            Log2.error(LOG_TAG, "json serialize error:", ex);
        }
    }
}
