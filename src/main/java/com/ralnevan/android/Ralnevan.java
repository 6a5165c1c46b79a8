/*
 * Exposes the SDK's static API. Apps pass their region, server mode, keys and default activity to
 * initialize, forward lifecycle events, and ask for a login check or a logout dialog. Most calls
 * either delegate to singletons such as Platform, SdkContext, ActivityStack and LoginController,
 * or build a JSON object whose "method" field is a NativeFunctions ordinal and hand its string to
 * JNIProxy.callNative. pushActivity and popActivity keep ActivityStack and SdkContext's current
 * activity in step. Nested enums convert regions, server modes and market codes to and from
 * strings and integers, and optional files at the external storage root turn on debug logging and
 * supply per-region host settings.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.ralnevan.android.JNIProxy.NativeFunctions;
import com.ralnevan.android.core.CnEnvironment;
import com.ralnevan.android.core.CnResourceLocator;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Log2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static entry points of the Ralnevan SDK.
 */
public class Ralnevan {
    /**
     * Provides the callback to notify errors and the completion of the SDK Login flow.
     */
    public interface PlatformListener {
        /**
         * Occurs when the login has been cancelled.
         */
        public void onLoginCancel();
        /**
         * Occurs when an error is encountered during login.
         * @param error The {@link com.ralnevan.android.Error} containing the error code and a
         *              description of the error that occurred.
         */
        public void onLoginError(Error error);
        /**
         * Occurs when login will be required before continuing.
         */
        public void onLoginRequired();
        
        /**
         * Occurs when the login has completed.
         */
        public void onLoginComplete(String userId);
        
        public void onSplashComplete();
    }
    
    /**
     * Provides an interface for logout callbacks.
     */
    public interface OnLogoutComplete {
        /**
         * The logout callback on success.
         */
        public void onSuccess();
        /**
         * The logout callback on cancellation.
         */
        public void onCancel();
    }

    /**
     * Ralnevan regions.
     */
    public enum Region {
        US,
        JP,
        CN;
        
        /**
         * The match is exact and case-sensitive against the names returned by toString, so "us" or
         * an unknown name is logged and falls back to JP. The argument must be non-null, because
         * equals is called on it.
         */
        public static Region fromString(String region) {
            // work through regions
            for(Region r : Region.values()) {
                if(region.equals(r.toString())) {
                    return r;
                }
            }
            // fail safe
            Log2.error("Ralnevan", "unknown region:" + region);
            return JP;            
        }
        
        @Override
        public final String toString() {
            // Each of the three constants has its own case and returns its own name, so
            // fromString(r.toString()) always gives back r.
            switch(this) {
                case US:
                    return "US";
                case JP:
                    return "JP";
                case CN:
                    return "CN";
                default:
                    Log2.error("Ralnevan", "unknown region:" + this);
                    return "JP";
            }
        }
    }
    
    /**
     * Ralnevan server modes.
     */
    public enum ServerMode {
        SANDBOX,
        PRODUCTION,
        /** mode on error */
        UNKNOWN,
        /**
         * These constants come after UNKNOWN, so their ordinals 3 to 6 are one higher than their
         * integer codes 2 to 5. fromInt subtracts one to match toInt.
         */
        RESERVED0,
        RESERVED1,
        RESERVED2,
        RESERVED3;
        
        /**
         * For example, 2 matches RESERVED0.ordinal()-1 = 3-1, so it maps to RESERVED0, just as
         * RESERVED0.toInt() returns 2. An input of 2 never reaches UNKNOWN, whose ordinal is also
         * 2.
         */
        public static ServerMode fromInt(int mode) {
            if(mode==ServerMode.SANDBOX.ordinal()) {
                return ServerMode.SANDBOX;
            } else if(mode==ServerMode.PRODUCTION.ordinal()) {
                return ServerMode.PRODUCTION;
            } else if(mode==ServerMode.RESERVED0.ordinal()-1) {
                return ServerMode.RESERVED0;
            } else if(mode==ServerMode.RESERVED1.ordinal()-1) {
                return ServerMode.RESERVED1;
            } else if(mode==ServerMode.RESERVED2.ordinal()-1) {
                return ServerMode.RESERVED2;
            } else if(mode==ServerMode.RESERVED3.ordinal()-1) {
                return ServerMode.RESERVED3;
            }
            Log2.warn("Ralnevan", "unknown server mode:" + Integer.toString(mode));
            return ServerMode.UNKNOWN;
        }
        
        public final int toInt() {
            switch (this) {
                case SANDBOX:
                    return 0;
                case PRODUCTION:
                    return 1;
                case RESERVED0:
                    return 2;
                case RESERVED1:
                    return 3;
                case RESERVED2:
                    return 4;
                case RESERVED3:
                    return 5;
            }
            // Only UNKNOWN reaches this line, and fromInt(-1) matches no branch, so it maps back
            // to UNKNOWN after a warning.
            return -1;
        }
    }
    
    public enum MarketCode {
        RALNEVAN,
        GOOGLE_ANDROID_MARKET;
        
        /**
         * Input is trimmed and lower-cased first, so " AMKT " maps to GOOGLE_ANDROID_MARKET. Null,
         * blank and unknown codes all fall back to RALNEVAN. toString() returns the same codes, so
         * the two round-trip.
         */
        public static MarketCode fromString(String market) {
            if((market==null) || (market.trim().length()==0)) {
                return MarketCode.RALNEVAN;
            }
            else {
                String m = market.trim().toLowerCase();
                if(m.equals("amkt")) {
                    return MarketCode.GOOGLE_ANDROID_MARKET;
                } else if(m.equals("mbga")) {
                    return MarketCode.RALNEVAN;
                }
                else {
                    Log2.warn("Ralnevan", "unknown market code:" + market);
                    return MarketCode.RALNEVAN;
                }
            }
        }
        
        @Override
        public final String toString() {
            switch(this) {
                case GOOGLE_ANDROID_MARKET:
                    return "amkt";
                case RALNEVAN:
                    return "mbga";
                default:
                    return "mbga";
            }
        }
    }
    
    public static MarketCode getMarketCode() {
        return Platform.getInstance().getMarketCode();
    }
    
    public static String getSdkVersion() {
        return Platform.getInstance().getSdkVersion();
    }
    
    /**
     * The activity goes on the stack and also becomes SdkContext's current activity.
     */
    public static void pushActivity(Activity activity) {
        ActivityStack.getInstance().push(activity);
        SdkContext.getInstance().setActivity(activity);
    }
    
    /**
     * After the removal, SdkContext falls back to whatever ActivityStack now reports as its top.
     */
    public static void popActivity(Activity activity) {
        ActivityStack.getInstance().remove(activity);
        SdkContext.getInstance().setActivity(ActivityStack.getInstance().top());
    }
    
    public static void setCurrentActivity(Activity activity) {
        SdkContext.getInstance().setActivity(activity);
    }
    
    /**
     * The order of the steps below matters: resource ids and clientId are set first, then logging
     * is configured, then the activity is pushed before Platform.init and the native
     * REQUEST_INITIALIZE call, and server URLs are loaded last. Only the declared checked
     * exceptions escape; JSON and native-call failures are logged and the method carries on.
     */
    public static void initialize(Region region, ServerMode serverMode, String consumerKey, String consumerSecret, String clientId, Activity defaultActivity) throws NameNotFoundException, ClassNotFoundException, XmlPullParserException, IOException {
        // initialize Environment
        CnResourceLocator cfg = CnResourceLocator.getInstance();
        // Each id is looked up by name through the CnResourceLocator singleton, which
        // registerRalnevanResource loads with loadResources.
        int layoutId = cfg.layoutType.getResourceId("ralnevan_splash");
        int closeDrawableId = cfg.drawableType.getResourceId("ralnevan_close");
        int coinBlueDrawableId = cfg.drawableType.getResourceId("ralnevan_coin_blue");
        int coinWhiteDrawableId = cfg.drawableType.getResourceId("ralnevan_coin_white");
        int marketXmlId = cfg.xmlType.getResourceId("market");
        Platform.getInstance().setIds(layoutId, closeDrawableId, coinBlueDrawableId, coinWhiteDrawableId, marketXmlId);
        // set client id
        CnEnvironment.clientId = clientId;
        // load development config
        boolean debugBuild = false;
        // The file is read whatever the build type. Its contents later choose the log flags and,
        // for RESERVED0, the host config. A missing or unparsable file gives null.
        JSONObject config = loadInternalConfig();
        try {
            JSONObject json = new JSONObject();
            json.put("method", NativeFunctions.IS_DEBUG_BUILD.ordinal());
            // Boolean.valueOf returns true only for the text "true" in any letter case. Any other
            // reply, or null, leaves the build treated as a release build.
            debugBuild = Boolean.valueOf(JNIProxy.callNative(json.toString()));
        } catch(Exception e) {
            Log2.error("Ralnevan", "json serialize error:", e);
        }
        // On a debug build with the config file, both log flags come from the file and default to
        // false. On a debug build without it, only the marker file can turn on debug logging. On a
        // release build the config flags are ignored and only the marker file counts.
        if(debugBuild) {
            if(config==null) {
                if(isDebugMarkerPresent()) {
                    Log2.setDebugLogEnabled(true);
                }
            } else {
                Log2.setDebugLogEnabled(config.optBoolean("DebugLogEnabled", false));
                Log2.setVerboseLogEnabled(config.optBoolean("VerboseLogEnabled", false));
            }
        } else {
            if(isDebugMarkerPresent()) {
                Log2.setDebugLogEnabled(true);
            }
        }
        // When no config file was found, this logs the text "null".
        Log2.verbose("Ralnevan","developmentConfig:" + config);
        
        // initialize SDK context
        pushActivity(defaultActivity);
        
        // The application context is used rather than the activity, so the cookie manager does not
        // hold the activity.
        CookieSyncManager.createInstance(defaultActivity.getApplication().getApplicationContext());
        // initialize platform
        Platform.getInstance().init(defaultActivity, clientId, region);
        // pass the parameters to the native side and request initialization
        try {
            JSONObject json = new JSONObject();
            json.put("method", NativeFunctions.REQUEST_INITIALIZE.ordinal());
            // The region is sent as its ordinal (US 0, JP 1, CN 2), while the server mode is sent
            // through toInt, so RESERVED0 goes out as 2.
            json.put("region", region.ordinal());
            json.put("server_mode", serverMode.toInt());
            json.put("consumer_key", consumerKey);
            json.put("consumer_secret", consumerSecret);
            json.put("app_id", clientId);
            json.put("carrier", Platform.getInstance().getNetworkOperator());
            JNIProxy.callNative(json.toString());
        }
        catch(Exception e) {
            Log2.error("Ralnevan", "json serialize error:", e);
        }
        // load the host config of the region
        if(serverMode != Ralnevan.ServerMode.RESERVED0) {
            Log2.verbose("Ralnevan", "loadHostConfigForDevelopment skiped.  servermode is mismatch:" + serverMode);
        } 
        else if(config==null) {
            Log2.verbose("Ralnevan", "Internal development config not found.");
        }
        else {
            try {
                // The config file must contain regions, then the region name such as "JP", then
                // hostConfig. Any missing level throws JSONException, which is only logged, so
                // initialization still reaches loadServerUrls.
                JSONObject hostConfig = config.getJSONObject("regions").getJSONObject(region.toString()).getJSONObject("hostConfig");
                JSONObject json = new JSONObject();
                json.put("method", NativeFunctions.SET_HOST_CONFIG.ordinal());
                json.put("config", hostConfig.toString());
                JNIProxy.callNative(json.toString());
            } catch(JSONException e) {
                Log2.verbose("Ralnevan", "loadHostConfigForDevelopment does not complete:",e);
            }
        }
        // Load server URLs
        CnEnvironment.loadServerUrls();
    }
    
    /**
     * Each call advances the native side through JNIProxy. registerTick asks Platform to start its
     * built-in tick instead.
     */
    public static void tick() {
        JNIProxy.tick();
    }

    public static void registerTick() {
        Platform.getInstance().startBuiltInTick();
    }
    
    /**
     * Each checked exception from loadResources is printed and then ignored, so the user agent and
     * CnEnvironment are set up even if the resources failed to load.
     */
    public static void registerRalnevanResource(Activity activity, String rClassName) {
        CnResourceLocator cfg = CnResourceLocator.getInstance();
        try {
            cfg.loadResources(activity, rClassName);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // A throwaway WebView built on the application context supplies the device's default user
        // agent string.
        CnEnvironment.userAgent = new WebView(activity.getApplicationContext()).getSettings().getUserAgentString();
        CnEnvironment.initialize(activity);
    }
    
    /**
     * Add a PlatformListener to be notified of PlatformListener events.
     * @param platformListener The PlatformListener to add
     */
    public static void addPlatformListener(Ralnevan.PlatformListener platformListener) {
        Platform.getInstance().addPlatformListener(platformListener);
    }
    /**
     * Remove a PlatformListener.
     * @param platformListener The PlatformListener to remove.
     */
    public static void removePlatformListener(Ralnevan.PlatformListener platformListener) {
        Platform.getInstance().removePlatformListener(platformListener);
    }
    
    /**
     * The request carries only the method code, and this method returns nothing.
     */
    public static void checkLoginStatus() {
        try {
            JSONObject json = new JSONObject();
            json.put("method", NativeFunctions.CHECK_LOGIN_STATUS.ordinal());
            JNIProxy.callNative(json.toString());
        }
        catch(Exception e) {
            Log2.error("Ralnevan", "json serialize error:", e);
        }
    }
    
    public static void showLogoutDialog(OnLogoutComplete publicLogoutListener) {
        // The listener is registered first so that its numeric id can be sent to native code as
        // the string field request_id.
        int requestId = CallbackRegistry.getInstance().register(publicLogoutListener);
        try {
            JSONObject json = new JSONObject();
            json.put("method", NativeFunctions.SHOW_LOGOUT_DIALOG.ordinal());
            json.put("request_id", Integer.toString(requestId));
            JNIProxy.callNative(json.toString());
        }
        catch(Exception e) {
            Log2.error("Ralnevan", "json serialize error:", e);
        }
    }
    
    /**
     * Hiding the splash screen is done by resetting LoginController. An SDKException is printed
     * and otherwise ignored.
     */
    public static void hideSplashScreen() {
        try {
            LoginController.getInstance().reset();
        } catch (SDKException e) {
            e.printStackTrace();
        }
    }
    
    public static void onPause() {    
        Platform.getInstance().notifyPause();
        try {
            // Platform is notified first. If cancel throws an SDKException, the close call on
            // WebDialogController is skipped.
            LoginController.getInstance().cancel();
            WebDialogController.getInstance().close();
        } catch (SDKException e) {
            e.printStackTrace();
        }
    }
    public static void onResume() {
        Platform.getInstance().notifyResume();
    }
    public static void onStop() { 
        Platform.getInstance().notifyStop();
    }
    public static void onRestart() {
        Platform.getInstance().notifyRestart();
    }
    
    /**
     * Indicates if the player is currently logged in.
     * @return true if currently logged in.
     */
    public static boolean isLoggedIn() {
        // Login state is read straight from Platform's readiness flag.
        return Platform.getInstance().isReady();
    }

    // INTERNAL
    private static boolean isDebugMarkerPresent() {
        // Only the file's existence is checked, not its contents.
        String markerPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ralnevan.debug";
        File markerFile = new File(markerPath);
        return markerFile.exists();
    }
    
    /**
     * Returns null when the file is absent or its contents are not valid JSON. An empty file also
     * gives null, because parsing an empty string throws.
     */
    public static JSONObject loadInternalConfig() {
        JSONObject json = null;
        File sdcard = Environment.getExternalStorageDirectory();
        String configFilePath = sdcard.getAbsolutePath() + "/.ralnevan.debug.internal.json";
        File configFile = new File(configFilePath);
        if(!configFile.exists()) {
            Log2.verbose("Ralnevan", "internal config file not found");
            return null;
        }
        StringBuffer buf = new StringBuffer();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(configFilePath));
            // Lines are appended without separators, so the JSON must not depend on line breaks.
            // If reading fails partway, the text read so far is still parsed below.
            while(in.ready()) {
                buf.append(in.readLine());
            }
        }
        catch(FileNotFoundException e) {
            Log2.verbose("Ralnevan", "file read error:", e);
        }
        catch(IOException e) {
            Log2.verbose("Ralnevan", "file read error:", e);
        }
        finally {
            if(in!=null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log2.verbose("Ralnevan", "file read error:", e);
                }
            }
        }
        try {
            // A parse failure is logged and json stays null.
            json = new JSONObject(buf.toString());
        } catch (JSONException e) {
            Log2.error("Ralnevan", "json serialize error:", e);
        }
        return json;
    }

    /**
     * Reads the platformEnv attribute of the first native_sdk_init_value element in the XML
     * resource. Only the exact values SANDBOX and PRODUCTION are accepted.
     */
    public static ServerMode getPlatformEnvironment(Activity activity, int xmlResourceId)
            throws XmlPullParserException, IOException {
        Context context = activity.getApplicationContext();
        Resources resources = context.getResources();
        XmlResourceParser parser = resources.getXml(xmlResourceId);

        String value = "";
        ServerMode serverMode = ServerMode.SANDBOX;
        // The scan stops at the first matching start tag. If the document has no such tag, value
        // stays "" and the check below throws.
        while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlResourceParser.START_TAG) {
                if (parser.getName().equals("native_sdk_init_value")) {
                    value = parser.getAttributeValue(null, "platformEnv");
                    break;
                }
            }
            parser.next();
        }
        // The parser is closed before the value is checked, so it is also closed when an invalid
        // value triggers the exception.
        parser.close();
        // The earlier SANDBOX default never survives on its own: each path either assigns a mode
        // here or throws XmlPullParserException.
        if (value.equals("SANDBOX")) {
            serverMode = ServerMode.SANDBOX;
        } else if (value.equals("PRODUCTION")) {
            serverMode = ServerMode.PRODUCTION;
        } else {
            throw new XmlPullParserException(
                    "Specified platformEnv value incorrected(can only specified SANDBOX or PRODUCTION)");
        }
        return serverMode;
    }
}
