package com.ralnevan.standin;

import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.JNIProxy.JPLoginFunctions;
import com.ralnevan.android.JNIProxy.NativeFunctions;
import com.ralnevan.android.JNIProxy.NativeToJavaFunctions;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the native core of libralnevan (JNIProxy's and Encrypt's native methods reach it
 * through ShadowJNIProxy and ShadowEncrypt). It speaks the JSON protocol of JNIProxy: methods are
 * the ordinals of JNIProxy's enums, answers that the Java side reads at once are given at once, and
 * social API replies wait for tick(). It keeps its state (listeners, user, token) in memory. The
 * server URLs come from the system property ralnevan.server.url (for example
 * http://127.0.0.1:PORT), or from SET_HOST_CONFIG.
 */
public final class RalnevanCore {
    private static RalnevanCore instance = new RalnevanCore();

    public static RalnevanCore get() {
        return instance;
    }

    /** Forgets everything, as a fresh process would. */
    public static void reset() {
        instance = new RalnevanCore();
    }

    private String webUrl = System.getProperty("ralnevan.server.url");
    private String sslWebUrl = webUrl;
    private String iabApiUrl = webUrl;
    private String webHost = webUrl == null ? null : URI.create(webUrl).getAuthority();
    /** request_id of each platform listener, by the pointer handed out for it. */
    private final LinkedHashMap<String, String> listeners = new LinkedHashMap<String, String>();
    /** request_id of each logout dialog, by its confirm-dialog delegate. */
    private final LinkedHashMap<String, String> logoutDialogs = new LinkedHashMap<String, String>();
    private int serial;
    private String userId;
    private String token;
    private String tokenSecret;
    private String announcedUser;
    final LinkedList<String> replies = new LinkedList<String>();
    /** Every request received, in order (for logs and tests). */
    public final ArrayList<String> requests = new ArrayList<String>();

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    String callNative(String request) throws JSONException {
        requests.add(request);
        JSONObject req = new JSONObject(request);
        switch (NativeFunctions.values()[req.getInt("method")]) {
        case GET_SDK_VERSION:
            return "1.0";
        case IS_DEBUG_BUILD:
            return "false";
        case REQUEST_INITIALIZE:
            JNIProxy.callJava(new JSONObject().put("method", NativeToJavaFunctions.INITIALIZE_JAVA.ordinal())
                    .put("region", req.getInt("region")).put("server_mode", req.getInt("server_mode"))
                    .put("consumer_key", req.getString("consumer_key"))
                    .put("consumer_secret", req.getString("consumer_secret"))
                    .put("app_id", req.getString("app_id")).toString());
            return null;
        case ADD_PLATFORM_LISTENER: {
            String pointer = "listener-" + (++serial);
            listeners.put(pointer, req.getString("request_id"));
            return pointer;
        }
        case REMOVE_PLATFORM_LISTENER:
            listeners.remove(req.getString("pointer"));
            return null;
        case CHECK_LOGIN_STATUS:
            JNIProxy.checkLoginStatus();
            return null;
        case SHOW_LOGOUT_DIALOG: {
            String delegate = "logout-" + (++serial);
            logoutDialogs.put(delegate, req.getString("request_id"));
            JNIProxy.callJava(new JSONObject().put("method", NativeToJavaFunctions.SHOW_CONFIRM_YES_NO_DIALOG.ordinal())
                    .put("title", "Logout").put("message", "Log out of this account?")
                    .put("yes_text", "Yes").put("no_text", "No").put("delegate", delegate).toString());
            return null;
        }
        case CONFIRM_DIALOG_ON_CLICK_YES:
        case CONFIRM_DIALOG_ON_CLICK_NO: {
            String requestId = logoutDialogs.remove(req.getString("delegate"));
            if (requestId != null) {
                boolean yes = req.getInt("method") == NativeFunctions.CONFIRM_DIALOG_ON_CLICK_YES.ordinal();
                if (yes) {
                    JNIProxy.callJava(new JSONObject().put("method", NativeToJavaFunctions.ON_LOGOUT.ordinal()).toString());
                }
                JNIProxy.callJava(new JSONObject().put("method", (yes ? NativeToJavaFunctions.ON_LOGOUT_SUCCESS
                        : NativeToJavaFunctions.ON_LOGOUT_CANCEL).ordinal()).put("request_id", requestId).toString());
            }
            return null;
        }
        case LOGIN_DIALOG_ON_ERROR: {
            JSONObject error = req.optJSONObject("error");
            toListeners(NativeToJavaFunctions.ON_LOGIN_ERROR, new JSONObject()
                    .put("code", error == null ? 0 : error.optInt("code"))
                    .put("description", error == null ? "" : error.optString("description")));
            return null;
        }
        case LOGIN_DIALOG_ON_CANCEL:
            toListeners(NativeToJavaFunctions.ON_LOGIN_CANCEL, new JSONObject());
            return null;
        case GET_WEB_HOST:
            return webHost;
        case GET_WEB_URL:
            return webUrl;
        case GET_SSL_WEB_URL:
            return sslWebUrl;
        case GET_IAB_API_URL:
            return iabApiUrl;
        case SET_HOST_CONFIG: {
            JSONObject config = new JSONObject(req.getString("config"));
            webHost = config.optString("web_host", webHost);
            webUrl = config.optString("web_url", webUrl);
            sslWebUrl = config.optString("ssl_web_url", sslWebUrl);
            iabApiUrl = config.optString("iab_api_url", iabApiUrl);
            return null;
        }
        default:
            return null;
        }
    }

    /** callNativeCNLogin and callNativeJPLogin. */
    String callLogin(String request) throws JSONException {
        requests.add(request);
        JSONObject req = new JSONObject(request);
        switch (JPLoginFunctions.values()[req.getInt("method")]) {
        case ON_TOKEN_UPDATED:
            setToken(req.getString("token"), req.getString("token_secret"), req.optInt("expires_in", 3600));
            announceLogin();
            return null;
        case ON_LOGIN_REQUIRED:
            toListeners(NativeToJavaFunctions.ON_LOGIN_REQUIRED, new JSONObject());
            return null;
        case PARSE_CREDENTIALS_INFO: {
            JSONObject info = new JSONObject(req.getString("credentials_info"));
            setToken(info.getString("token"), info.getString("token_secret"), info.optInt("expires_in", 3600));
            return null;
        }
        case PARSE_APP_INFO:
            return req.optString("app_info");
        case SET_USER_ID:
            userId = req.getString("user_id");
            announceLogin();
            return userId;
        case DELETE_USER_SESSION:
            userId = null;
            token = null;
            tokenSecret = null;
            announcedUser = null;
            return null;
        default:
            return null;
        }
    }

    /** Tells the Java side the token, as ON_SET_AUTH_TOKEN (it reads it straight after). */
    private void setToken(String newToken, String newSecret, int expiresIn) throws JSONException {
        token = newToken;
        tokenSecret = newSecret;
        JNIProxy.callJava(new JSONObject().put("method", NativeToJavaFunctions.ON_SET_AUTH_TOKEN.ordinal())
                .put("token", token).put("token_secret", tokenSecret).put("expires_in", expiresIn).toString());
    }

    /** Once a user has a token, each listener hears ON_LOGIN_COMPLETE for that user, once. */
    private void announceLogin() throws JSONException {
        if (userId != null && !userId.isEmpty() && token != null && !token.isEmpty() && !userId.equals(announcedUser)) {
            announcedUser = userId;
            toListeners(NativeToJavaFunctions.ON_LOGIN_COMPLETE, new JSONObject().put("user_id", userId));
        }
    }

    private void toListeners(NativeToJavaFunctions method, JSONObject message) throws JSONException {
        for (Map.Entry<String, String> e : new ArrayList<Map.Entry<String, String>>(listeners.entrySet())) {
            JNIProxy.callJava(new JSONObject(message.toString()).put("method", method.ordinal())
                    .put("request_id", e.getValue()).toString());
        }
    }

    void socialRequest(String request) throws JSONException {
        requests.add(request);
    }

    /** Delivers the social API replies that are waiting. */
    void tick() {
        while (!replies.isEmpty()) {
            JNIProxy.onCompleteSocialAPIRequest(replies.removeFirst());
        }
    }
}
