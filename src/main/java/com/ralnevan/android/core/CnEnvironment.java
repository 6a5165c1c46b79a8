/*
 * Gathers device, network and build identifiers plus market and server values into public static
 * fields that the rest of the SDK reads directly. initialize(Activity) fills the device fields
 * from the telephony service, the Wi-Fi service and AccountUtils. It then copies affCode, version
 * and channelId from the CnResourceLocator singleton, so CnResourceLocator.loadResources must
 * already have read market.xml, or those three stay null. loadServerUrls separately fills the web
 * host and URL fields from SdkConfig. Nothing is reset between calls; each call overwrites only
 * the fields it sets.
 */
package com.ralnevan.android.core;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.sydelix.account.d.AccountUtils;
import com.ralnevan.android.cn.autoupdate.AutoUpdater;
import com.ralnevan.android.SdkConfig;
import com.ralnevan.android.lang.SDKException;

/**
 * Contains constants referencing the environment the gameClient is running in.
 */
public final class CnEnvironment {
    /**
     * Activity passed to the most recent initialize call; the device fields are read through its
     * application context.
     */
    public static Activity activity;
    public static String subscriberId;
    public static String deviceId;
    public static String macAddress;
    public static String serialNumber;
    public static String androidId;
    public static String affCode;
    public static String version;
    public static String clientId;
    public static int sdkPlatform;
    public static String deviceModel;
    public static String networkOperator;
    public static String osName;
    public static String osVersion;
    public static String deviceInfoParam;
    
    public static String channelId;
    public static String userAgent;
    
    public static String webHost;
    public static String webUrlPrefix;
    public static String sslWebUrlPrefix;
    public static String webUrl;
    public static String sslWebUrl;
    
    public static Class<Activity> activityClass = null;
    public static AutoUpdater autoUpdater;

    
    public static void initialize(Activity activity)  {
        CnEnvironment.activity = activity;
        
        Context context = activity.getApplicationContext();
        CnEnvironment.subscriberId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        // A null subscriber id from the telephony service is stored as an empty string, so this
        // field never holds null.
        CnEnvironment.subscriberId = (CnEnvironment.subscriberId == null) ? "" : CnEnvironment.subscriberId;
        
        CnEnvironment.deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        CnEnvironment.deviceId = (CnEnvironment.deviceId == null) ? "" : CnEnvironment.deviceId;
        
        CnEnvironment.serialNumber = AccountUtils.getSerialNumber();
        CnEnvironment.androidId = AccountUtils.getAndroidId(context);
        
        CnEnvironment.macAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        if (CnEnvironment.macAddress != null)  {
            // Every colon is stripped, so six colon-separated pairs become twelve characters; a
            // null address is stored as an empty string.
            CnEnvironment.macAddress = CnEnvironment.macAddress.replace(":", "");
        }
        else  {
            CnEnvironment.macAddress = "";
        }

        CnEnvironment.sdkPlatform = 16;
        CnEnvironment.deviceModel = Build.MODEL;
        CnEnvironment.networkOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        // An empty operator name is stored as unknown.
        CnEnvironment.networkOperator = CnEnvironment.networkOperator.length() == 0 ? "unknown" : CnEnvironment.networkOperator;
        CnEnvironment.osName = "Android";
        CnEnvironment.osVersion = Build.VERSION.RELEASE;
        
        // Builds imsi=<subscriberId>&imei=<deviceId>, each part passed through
        // AccountUtils.trimOrEmpty. The whole string then goes to AccountUtils.encrypt, and every
        // '=' in the encrypted result is replaced by ';'.
        CnEnvironment.deviceInfoParam = "imsi=" + AccountUtils.trimOrEmpty(CnEnvironment.subscriberId)
                + "&imei=" + AccountUtils.trimOrEmpty(CnEnvironment.deviceId);
        CnEnvironment.deviceInfoParam = AccountUtils.encrypt(CnEnvironment.deviceInfoParam).replace('=', ';');
        
        // These getters return whatever readMarketXml stored; before
        // CnResourceLocator.loadResources has run, they return null.
        final CnResourceLocator resourceMapper = CnResourceLocator.getInstance();
        CnEnvironment.affCode = resourceMapper.getAffCode();
        CnEnvironment.version = resourceMapper.getVersion();
        CnEnvironment.channelId = resourceMapper.getChannelId();
        
        String activityClassName = activity.getComponentName().getClassName();
 
        try {
            // Resolves the running activity's own class by name. If it cannot be found, the trace
            // is printed and activityClass keeps its previous value, which is null at first.
            activityClass = (Class<Activity>) Class.forName(activityClassName);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Load urls
     */
    public static void loadServerUrls()  {
        // An SDKException from SdkConfig is only printed, and every URL field keeps its previous
        // value.
        try  {
            final SdkConfig cnServerConfig = SdkConfig.getInstance();
            webHost = cnServerConfig.getWebHost();
            sslWebUrl = cnServerConfig.getSslWebUrl();
            webUrl = cnServerConfig.getWebUrl();
            // Each prefix is its URL with one trailing slash, so a webUrl of base gives base/.
            sslWebUrlPrefix = sslWebUrl + "/";
            webUrlPrefix = webUrl + "/";
        }
        catch (SDKException exception)  {
            exception.printStackTrace();
        }
    }
}
