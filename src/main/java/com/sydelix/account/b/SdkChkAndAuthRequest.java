/*
 * Builds the signed query string for the check-and-auth GET. The constructor gathers device,
 * network and app values from CnEnvironment along with the stored session token. It joins them
 * into a key-sorted query, encrypts that with AccountUtils.encrypt and derives a 16-character sig
 * from the result. OAuthSigner then signs the encrypted string, sig and launch flags with the
 * session credentials. getUrl returns the signed query string, which CheckAndAuthApi appends after
 * '?'.
 */
package com.sydelix.account.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sydelix.account.d.AccountUtils;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.core.CnEnvironment;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Credentials;
import com.ralnevan.android.utils.Encrypt;
import com.ralnevan.android.utils.Log2;
import com.ralnevan.android.utils.OAuthSigner;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TreeMap;

public final class SdkChkAndAuthRequest {

  private Credentials credentials ;
  private String token;
  private String sig;
  private String affCode;
  private String appVer;

  private String gameId;

  private String imsi ;
  private String imei ;
  private String mac ;

  private int deviceId;
  private String deviceName ;

  private String carrier ;
  private String netState ;
  private String os ;
  private String osVersion ;
  private String androidId = null;
  private String serialNo = null;
  private String channelId= null;

  /**
   * query ends up holding the encrypted form, not the plain joined parameters; url holds the
   * signed query string, not a full URL.
   */
  private String query;
  private String url;

  public SdkChkAndAuthRequest(Context cnContext, String url) {
    TreeMap<String, String> params = new TreeMap<String, String>();
    try {
      // If the session cannot be read, credentials stays null and signing still goes ahead.
      credentials = LoginController.getInstance().getSession();
    } catch (SDKException e) {
      e.printStackTrace();
    }
    String encodeDeviceType = "";
    String encodePackageName = "";
    try {
      // "native-android" has no characters that need escaping, so encoding leaves it unchanged; if
      // UTF-8 were unsupported, both values stay empty strings.
      encodeDeviceType = URLEncoder.encode("native-" + "android", "UTF-8");
      encodePackageName = URLEncoder.encode(cnContext.getPackageName(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
    }

    SessionToken sessionToken = AccountUtils.loadToken();
    // A missing stored token or a null token value becomes an empty string.
    token = (sessionToken != null && sessionToken.getToken() != null) ? sessionToken.getToken() : "";
    // Starts as "Unknown" and stays so when there is no connectivity service or no connected or
    // connecting network.
    String netState = "Unknown";
    final ConnectivityManager connectivityManager =(ConnectivityManager)cnContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null) {
      if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!=null) {
        final NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
          netState = "WIFI";
        }
      }
      // The mobile network is only checked when WIFI is not in use
      if (!"WIFI".equals(netState) && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null) {
        final NetworkInfo.State mobileState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING) {
          netState = "Mobile";
        }
      }
    }
    this.netState = netState;

    this.imsi =  CnEnvironment.subscriberId ;
    this.imei = CnEnvironment.deviceId;
    this.mac = CnEnvironment.macAddress;

    // deviceId takes the SDK platform number, not the device IMEI, which goes to imei.
    this.deviceId = CnEnvironment.sdkPlatform;
    this.deviceName = CnEnvironment.deviceModel;

    this.carrier = CnEnvironment.networkOperator;
    this.os = CnEnvironment.osName;
    this.osVersion = CnEnvironment.osVersion;

    this.affCode = CnEnvironment.affCode;
    this.appVer = CnEnvironment.version;
    this.gameId = CnEnvironment.clientId;
    this.androidId = CnEnvironment.androidId;
    this.serialNo = CnEnvironment.serialNumber;
    this.channelId = CnEnvironment.channelId;

    // Each string value passes through AccountUtils.trimOrEmpty before it enters the query; values
    // are not URL-encoded here.
    params.put("imsi", AccountUtils.trimOrEmpty(imsi));
    params.put("imei", AccountUtils.trimOrEmpty(imei));
    params.put("mac", AccountUtils.trimOrEmpty(mac));
    params.put("token", AccountUtils.trimOrEmpty(token));
    params.put("aff_code", AccountUtils.trimOrEmpty(affCode));
    params.put("app_ver", AccountUtils.trimOrEmpty(appVer));
    params.put("game_id", AccountUtils.trimOrEmpty(gameId));

    params.put("device_id", deviceId + "");
    params.put("devicename", AccountUtils.trimOrEmpty(deviceName));
    params.put("carrier", AccountUtils.trimOrEmpty(carrier));
    params.put("netstate", AccountUtils.trimOrEmpty(this.netState));
    params.put("os", AccountUtils.trimOrEmpty(os));
    params.put("osver", AccountUtils.trimOrEmpty(osVersion));
    params.put("android_id", AccountUtils.trimOrEmpty(this.androidId));
    params.put("serialno", AccountUtils.trimOrEmpty(this.serialNo));
    params.put("channel_id",AccountUtils.trimOrEmpty(this.channelId));

    // The session token is left out of the log
    TreeMap<String, String> loggedParams = new TreeMap<String, String>(params);
    loggedParams.remove("token");
    Log2.debug("SdkChkAndAuthRequest", "wdp--"+loggedParams);

    // Order matters: sig is taken from the encrypted query, which is also what goes out as str.
    this.query = buildQuery(params);
    this.query = AccountUtils.encrypt(query);
    Encrypt.getInstance();
    this.sig = Encrypt.hexPrefix(query);
    // sig keeps the first 16 characters: a 40-character value yields its first 16, while a null or
    // shorter value makes sig empty.
    this.sig = (this.sig != null && this.sig.length() >= 16) ? this.sig.substring(0, 16) : "";

    TreeMap<String, String> tmParams = new TreeMap<String, String>();
    tmParams.put("str", query);
    tmParams.put("sig", sig);
    // tmParams, the set handed to the signer, holds str, sig, native, the launch flags, the bundle
    // id and the SDK type; the device values and token appear only inside the encrypted str.
    tmParams.put("native", "4");

    OAuthSigner signer = new OAuthSigner();
    // The event is fixed to ON_LAUNCH, so on_launch is "1" and the other three flags are empty
    // strings.
    LaunchEvent event = LaunchEvent.ON_LAUNCH;
    tmParams.put("on_login", (event == LaunchEvent.ON_LOGIN) ? "1" : "");
    tmParams.put("on_launch", (event == LaunchEvent.ON_LAUNCH) ? "1" : "");
    tmParams.put("on_resume", (event == LaunchEvent.ON_RESUME) ? "1" : "");
    tmParams.put("on_game_init", (event == LaunchEvent.ON_INIT) ? "1" : "");
    tmParams.put("SP_SDK_BUNDLE_IDENTIFIER", encodePackageName);
    tmParams.put("SP_SDK_TYPE", encodeDeviceType);

    signer.setCredentials(credentials);
    signer.sign("GET", url, tmParams);
    // getUrl returns this signed query string, not the url passed in.
    this.url  = signer.toQueryString();
    Log2.debug("SdkChkAndAuthRequest", "_api_sdk_chk_and_auth request(1):"+query.substring(0,query.length()/2));
    Log2.debug("SdkChkAndAuthRequest", "_api_sdk_chk_and_auth request(2):"+query.substring(query.length()/2+1,query.length()));
  }

  /**
   * Joins the sorted keys as key=value pairs with '&' and no escaping: {a=1, b=2} gives "a=1&b=2",
   * and an empty map gives "".
   */
  private static String buildQuery(TreeMap<String, String> tm) {
    String queryString = "";
    int index = 0;
    for (String key : tm.keySet()) {
      if (index != 0) {
        queryString += "&";
      }
      queryString += key + "=" + tm.get(key);
      index++;
    }
    return queryString;
  }

  public final String getUrl() {
    return url;
  }

  /**
   * Selects which of the four launch-flag parameters is set to "1"; DEFAULT sets none.
   */
  private enum LaunchEvent {
    DEFAULT, ON_LOGIN, ON_LAUNCH, ON_RESUME, ON_INIT
  }

}
