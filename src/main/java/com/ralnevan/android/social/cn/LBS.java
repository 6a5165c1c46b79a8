package com.ralnevan.android.social.cn;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.ralnevan.android.Error;
import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.SdkContext;
import com.ralnevan.android.social.LBSUser;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Log2;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This is a helper class that wraps some common LBS service(s).
 */
public class LBS
{
    /**
     * Callback for getLocation.
     */
    public interface OnGetLocationComplete
    {
        /**
         * onSuccess will be called when access location service successfully.
         * 
         * @param location
         *            Current location.
         */
        void onSuccess(Location location);
        
        /**
         * onError will be called when getLocation fails.
         * 
         * @param error
         *            As resolution.
         */
        void onError(Error error);
    }
    
    /**
     * Callback for updateLocation.
     */
    public interface OnUpdateLocationComplete
    {
        /**
         * onSuccess will be called when access location service successfully.
         * 
         * @param userIds
         *            The list of userId.
         */
        void onSuccess(ArrayList<String> userIds);
        
        /**
         * onError will be called when updateLocation fails.
         * 
         * @param error
         *            As resolution.
         */
        void onError(Error error);
    }
    
    /**
     * Callback for getNearbyFriends.
     */
    public interface OnGetNearbyUsersComplete
    {
        /**
         * OnSuccess will be called when access social service successfully.
         * 
         * @param users
         *            The list of nearby users.
         */
        void onSuccess(ArrayList<LBSUser> users, PagingResult result);
        
        /**
         * onError will be called when getNearbyFriends fails.
         * 
         * @param error
         *            As resolution.
         */
        void onError(Error error);
    }
    
    /**
     * Get current location
     * 
     * @param callback
     *            callback for getLocation(will not be null).
     */
    public static void getLocation(OnGetLocationComplete callback)
    {
        // callback can't be null.
        if (callback == null)
        {
            return;
        }
        
        // Callback is an asynchronous interface and there may be situation to
        // call one part of getLocation with different callback. Hence,
        // synchronizing the locationCallback before changing it would be
        // neccessary.
        if (locationCallback != null)
        {
            synchronized (locationCallback)
            {
                // Only the latest callback is kept. A fix from an earlier, still pending request
                // is delivered to whoever called last.
                locationCallback = callback;
            }
        }
        else
        {
            locationCallback = callback;
        }
        
        LocationManager locationManager = ((LocationManager)SdkContext.getInstance()
            .getContext()
            .getSystemService(Context.LOCATION_SERVICE));
        
        // This error fires only when both providers are off. The method then carries on, but both
        // provider checks below are false, so no listener is registered.
        if (!(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)))
        {
            synchronized (locationCallback)
            {
                Error error = new Error();
                error.setCode(ERROR_LBS_NOT_AVAILABLE);
                error.setDescription("LBS is not available");
                locationCallback.onError(error);
            }
        }
        
        // Request network location if it has not been requested yet.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !networkRequested)
        {
            // A minTime and minDistance of 0 ask for every update. The listener removes itself on
            // its first fix, so each request yields one location. The flag stops a repeated
            // getLocation call from registering the same listener twice while a request is
            // pending.
            locationManager
                .requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
            networkRequested = true;
        }
        
        // Request GPS location if it has not been requested yet.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !gpsRequested)
        {
            // GPS and network may both be pending at once. The first fix from either one stops
            // both.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                gpsListener);
            gpsRequested = true;
        }
    }
    
    /**
     * Send current location to social service.
     * 
     * @param callback
     *            callback for updateLocation(will not be null).
     */
    public static void updateLocation(OnUpdateLocationComplete callback)
    {
        // callback can't be null.
        if (callback == null)
        {
            return;
        }
        
        // Callback is an asynchronous interface and there may be situation to
        // call one part of getLocation with different callback. Hence,
        // synchronizing the locationCallback before changing it would be
        // neccessary.
        if (locationCallback != null)
        {
            synchronized (locationCallback)
            {
                // As with locationCallback, a later call replaces the stored update callback.
                updateCallback = callback;
            }
        }
        else
        {
            updateCallback = callback;
        }
        
        // No location has been received yet.
        if (lastLocation == null)
        {
            // No request is sent and nothing is registered. getLocation must deliver a fix before
            // this can succeed.
            Log2.debug(LOG_TAG, "Location has not been retrieved yet.");
            Error error = new Error();
            error.setCode(ERROR_LBS_LOCATION_NOT_RETRIEVED);
            error.setDescription("Location has not been retrieved yet.");
            updateCallback.onError(error);
        }
        else
        {
            // The response is matched back to this callback by the id sent as "request_id".
            int callbackId = CallbackRegistry.getInstance().register(callback);
            
            // Finally register the callback for this request.
            updateCallback = callback;
            
            // Send update lbs to jni proxy
            try
            {
                JSONObject requestObj = new JSONObject();
                JSONObject entriesObj = new JSONObject();
                
                // Longitude and latitude are always sent. Altitude and accuracy are sent only when
                // the fix has them, so "entries" holds two to four keys.
                entriesObj.put("longitude", lastLocation.getLongitude());
                entriesObj.put("latitude", lastLocation.getLatitude());
                if (lastLocation.hasAltitude())
                {
                    entriesObj.put("altitude", lastLocation.getAltitude());
                }
                if (lastLocation.hasAccuracy())
                {
                    entriesObj.put("accuracy", lastLocation.getAccuracy());
                }
                
                requestObj.put("request_id", Integer.toString(callbackId));
                requestObj.put("namespace", namespace);
                // The method is sent as an enum ordinal, so reordering SocialAPIs changes which
                // method the native side runs.
                requestObj.put("method", JNIProxy.SocialAPIs.UPDATE_LBS.ordinal());
                requestObj.put("entries", entriesObj);
                
                Log2.verbose(LOG_TAG, "sending social api request:" + requestObj.toString());
                JNIProxy.sendSocialAPIRequest(requestObj.toString());
            }
            catch (Exception ex)
            {
                // A serialization failure is only logged. The callback stays registered, and
                // nothing here calls it.
                Log.e(LOG_TAG, "json serialize error:", ex);
            }
        }
    }
    
    /**
     * Get ACTIVE location providers.
     * 
     * @return the locationListeners currently active.
     */
    public static ArrayList<LocationListener> getActiveListeners()
    {
        // Returns a new list on every call, network before GPS. The list is empty once a fix has
        // arrived or both providers were dropped, because those paths clear the flags.
        ArrayList<LocationListener> listeners = new ArrayList<LocationListener>();
        
        if (networkRequested)
        {
            listeners.add(networkListener);
        }
        
        if (gpsRequested)
        {
            listeners.add(gpsListener);
        }
        
        return listeners;
    }
    
    /**
     * Resend the last location with the stored update callback.
     */
    public static void resendLocationUpdate()
    {
        // A resend needs both a stored fix and a stored update callback. With no fix the callback
        // gets code -3. With no callback there is no one to notify, so it is only logged.
        if (lastLocation == null || updateCallback == null)
        {
            Log2.warn(LOG_TAG, "Location or callback has not been set when recalling Update LBS.");
            Error error = new Error();
            error.setCode(-3);
            error.setDescription("Location or callback has not been set when recalling Update LBS.");
            if (updateCallback != null)
            {
                updateCallback.onError(error);
            }
        }
        else
        {
            // The same callback is registered again under a new id, so the resend gets its own
            // response.
            int callbackId = CallbackRegistry.getInstance().register(updateCallback);
            
            // Send update lbs to jni proxy
            try
            {
                JSONObject requestObj = new JSONObject();
                JSONObject entriesObj = new JSONObject();
                
                entriesObj.put("longitude", lastLocation.getLongitude());
                entriesObj.put("latitude", lastLocation.getLatitude());
                if (lastLocation.hasAltitude())
                {
                    entriesObj.put("altitude", lastLocation.getAltitude());
                }
                if (lastLocation.hasAccuracy())
                {
                    entriesObj.put("accuracy", lastLocation.getAccuracy());
                }
                
                requestObj.put("request_id", Integer.toString(callbackId));
                requestObj.put("namespace", namespace);
                requestObj.put("method", JNIProxy.SocialAPIs.UPDATE_LBS.ordinal());
                requestObj.put("entries", entriesObj);
                
                Log2.verbose(LOG_TAG, "sending social api request:" + requestObj.toString());
                JNIProxy.sendSocialAPIRequest(requestObj.toString());
            }
            catch (Exception ex)
            {
                Log.e(LOG_TAG, "json serialize error:", ex);
            }
            
            // The callback is used once. A second resend without a new updateLocation call takes
            // the error branch above.
            updateCallback = null;
        }
    }
    
    /**
     * Get nearby friends.
     * 
     * @param distance
     *            search distance from your current location.
     * @param pagingOption
     *            paging option for users.
     * @param callback
     *            callback for getNearbyFriends(will not be null).
     */
    public static void getNearbyFriends(double distance, PagingOption pagingOption,
        OnGetNearbyUsersComplete callback)
    {
        // Register the callback with the callbackId
        int callbackId = CallbackRegistry.getInstance().register(callback);
        
        // If option is null, construct a default option.
        PagingOption option = pagingOption == null ? new PagingOption() : pagingOption;
        
        // A null paging option becomes a default PagingOption, so "options" is always sent.
        // distance is passed through with no range check.
        try
        {
            JSONObject requestObj = new JSONObject();
            
            requestObj.put("request_id", Integer.toString(callbackId));
            requestObj.put("namespace", namespace);
            requestObj.put("method", JNIProxy.SocialAPIs.GET_NEARBY_FRIENDS.ordinal());
            requestObj.put("distance", distance);
            requestObj.put("options", option.toJsonObject());
            
            Log2.verbose(LOG_TAG, "sending social api request:" + requestObj.toString());
            JNIProxy.sendSocialAPIRequest(requestObj.toString());
        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG, "json serialize error:", ex);
        }
    }
    
    /**
     * Get nearby users.
     * 
     * @param distance
     *            search distance from your current location.
     * @param pagingOption
     *            paging option for users.
     * @param callback
     *            callback for getNearbyUsers(will not be null).
     */
    public static void getNearbyUsers(double distance, PagingOption pagingOption,
        OnGetNearbyUsersComplete callback)
    {
        // Register the callback with the callbackId
        int callbackId = CallbackRegistry.getInstance().register(callback);
        
        // If option is null, construct a default option.
        PagingOption option = pagingOption == null ? new PagingOption() : pagingOption;
        
        // Same as getNearbyFriends except for the method ordinal.
        try
        {
            JSONObject requestObj = new JSONObject();
            
            requestObj.put("request_id", Integer.toString(callbackId));
            requestObj.put("namespace", namespace);
            requestObj.put("method", JNIProxy.SocialAPIs.GET_NEARBY_USERS.ordinal());
            requestObj.put("distance", distance);
            requestObj.put("options", option.toJsonObject());
            
            Log2.verbose(LOG_TAG, "sending social api request:" + requestObj.toString());
            JNIProxy.sendSocialAPIRequest(requestObj.toString());
        }
        catch (Exception ex)
        {
            Log.e(LOG_TAG, "json serialize error:", ex);
        }
    }
    
    /**
     * Store the callback passed by user. This will be called by the attached location
     * managers.
     */
    private static OnGetLocationComplete locationCallback;
    
    /**
     * Store the update callback passed by user. This will be called by the selected location
     * manager.
     */
    private static OnUpdateLocationComplete updateCallback;
    
    /**
     * Store the last location.
     */
    private static Location lastLocation;
    
    /**
     * Flag to avoid requesting location updates from the same provider multiple times.
     */
    private static boolean networkRequested = false;
    /**
     * A flag is true from requestLocationUpdates until a fix arrives or its provider is disabled.
     * getActiveListeners reports from these flags.
     */
    private static boolean gpsRequested = false;
    
    /**
     * Constants for error code.
     */
    private static final int ERROR_PROVIDER_NETWORK_AVAILABLE = -3;
    /**
     * -1 means no fix yet and -2 means no provider enabled. -3 and -4 come from the
     * provider-disabled handlers. resendLocationUpdate also uses -3 as a literal.
     */
    private static final int ERROR_PROVIDER_GPS_AVAILABLE = -4;
    private static final int ERROR_LBS_NOT_AVAILABLE = -2;
    private static final int ERROR_LBS_LOCATION_NOT_RETRIEVED = -1;
    
    private static final String LOG_TAG = "LBS";
    
    /**
     * The namespace for making social api calls.
     */
    private static final String namespace = "Social.Common.LBS";
    
    /*
     * Create LocationListener for Network
     */
    private static LocationListener networkListener = new LocationListener()
    {
        // lastLocation is stored before the callback runs, so the callback and any later
        // updateLocation see this fix.
        @Override
        public void onLocationChanged(Location location)
        {
            // Save the last location.
            lastLocation = location;
            
            // This is just for safety. Generally, locationCallback should be
            // set before calling location updates.
            synchronized (locationCallback)
            {
                locationCallback.onSuccess(location);
            }
            
            LocationManager locationManager = ((LocationManager)SdkContext.getInstance()
                .getContext()
                .getSystemService(Context.LOCATION_SERVICE));
            
            // A network fix already answers the request, so a pending GPS request is dropped too.
            if (gpsRequested)
            {
                locationManager.removeUpdates(gpsListener);
                gpsRequested = false;
            }
            
            // When the first location has been received, we can now stop
            // requesting updates from us.
            locationManager.removeUpdates(networkListener);
            // With both flags cleared, a fresh location needs another getLocation call.
            networkRequested = false;
            
            Log2.debug(
                LOG_TAG,
                "latitude:" + location.getLatitude() + ", longitude:"
                    + location.getLongitude() + ", altitude:" + location.getAltitude()
                    + ", accuracy:" + location.getAccuracy());
        }
        
        // If GPS is still pending, only the network listener is dropped and GPS may still answer.
        // Otherwise the getLocation callback gets code -3 and the network listener is removed.
        @Override
        public void onProviderDisabled(String provider)
        {
            Log2.debug(LOG_TAG, "Provider " + provider + " Disabled");
            
            LocationManager locationManager = ((LocationManager)SdkContext.getInstance()
                .getContext()
                .getSystemService(Context.LOCATION_SERVICE));
            
            if (gpsRequested)
            {
                locationManager.removeUpdates(networkListener);
                networkRequested = false;
            }
            else
            {
                // If both location providers are disabled, ERROR_LBS_NOT_AVAILABLE
                // will be returned when getLocation.
                synchronized (locationCallback)
                {
                    Error error = new Error();
                    error.setCode(ERROR_PROVIDER_NETWORK_AVAILABLE);
                    error.setDescription("Location Provider GPS disabled and NETWORK just not disabled");
                    locationCallback.onError(error);
                }
                
                locationManager.removeUpdates(networkListener);
                networkRequested = false;
            }
        }
        
        @Override
        public void onProviderEnabled(String provider)
        {
            // Enabling a provider does not restart a request. getLocation has to be called again.
            Log2.debug(LOG_TAG, "Provider " + provider + " Enabled");
        }
        
        // Status changes are ignored. Only fixes and disable events change state.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    };
    
    /*
     * Create LocationListener for GPS
     */
    private static LocationListener gpsListener = new LocationListener()
    {
        // A GPS fix ends the request for both providers. lastLocation is stored before the
        // callback, as in the network listener.
        @Override
        public void onLocationChanged(Location location)
        {
            // Save the last location.
            lastLocation = location;
            
            // This is just for safety. Generally, locationCallback should be
            // set before calling location updates.
            synchronized (locationCallback)
            {
                locationCallback.onSuccess(location);
            }
            
            LocationManager locationManager = ((LocationManager)SdkContext.getInstance()
                .getContext()
                .getSystemService(Context.LOCATION_SERVICE));
            
            // Stop both providers once a GPS location has been received.
            locationManager.removeUpdates(networkListener);
            locationManager.removeUpdates(gpsListener);
            networkRequested = false;
            gpsRequested = false;
            
            Log2.debug(
                LOG_TAG,
                "latitude:" + location.getLatitude() + ", longitude:"
                    + location.getLongitude() + ", altitude:" + location.getAltitude()
                    + ", accuracy:" + location.getAccuracy());
        }
        
        // Mirror of the network handler. If network is still pending, GPS alone is dropped.
        // Otherwise the getLocation callback gets code -4 and GPS is removed.
        @Override
        public void onProviderDisabled(String provider)
        {
            Log2.debug(LOG_TAG, "Provider " + provider + " Disabled");
            
            LocationManager locationManager = ((LocationManager)SdkContext.getInstance()
                .getContext()
                .getSystemService(Context.LOCATION_SERVICE));
            
            if (networkRequested)
            {
                locationManager.removeUpdates(gpsListener);
                gpsRequested = false;
            }
            else
            {
                // If both location providers are disabled, ERROR_LBS_NOT_AVAILABLE
                // will be returned when getLocation.
                synchronized (locationCallback)
                {
                    Error error = new Error();
                    error.setCode(ERROR_PROVIDER_GPS_AVAILABLE);
                    error.setDescription("Location Provider NETWORK disabled and GPS not available");
                    locationCallback.onError(error);
                }
                
                locationManager.removeUpdates(gpsListener);
                gpsRequested = false;
            }
        }
        
        @Override
        public void onProviderEnabled(String provider)
        {
            // Enabling a provider does not restart a request. getLocation has to be called again.
            Log2.debug(LOG_TAG, "Provider " + provider + " Enabled");
        }
        
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    };
}
