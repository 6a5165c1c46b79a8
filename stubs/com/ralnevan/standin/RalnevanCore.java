// Stand-in for the native core of libralnevan (the JNIProxy protocol), reached through ShadowJNIProxy/ShadowEncrypt.
package com.ralnevan.standin;

import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.JNIProxy.JPLoginFunctions;
import com.ralnevan.android.JNIProxy.NativeFunctions;
import com.ralnevan.android.JNIProxy.NativeToJavaFunctions;
import com.ralnevan.android.JNIProxy.SocialAPIs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the native core of libralnevan (JNIProxy's and Encrypt's native methods reach it
 * through ShadowJNIProxy and ShadowEncrypt). It speaks the JSON protocol of JNIProxy: methods are
 * the ordinals of JNIProxy's enums, answers that the Java side reads at once are given at once, and
 * social API replies wait for tick(). It keeps its state (listeners, user, token) in memory, and
 * asks the platform server for users, friends, blacklists and places. The server URLs come from
 * the system property ralnevan.server.url (for example http://127.0.0.1:PORT), or from
 * SET_HOST_CONFIG.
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
    /** The user each listener, by its pointer, has heard ON_LOGIN_COMPLETE for. */
    private final LinkedHashMap<String, String> announced = new LinkedHashMap<String, String>();
    final LinkedList<String> replies = new LinkedList<String>();

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    String callNative(String request) throws JSONException {
        JSONObject req = new JSONObject(request);
        switch (NativeFunctions.values()[req.getInt("method")]) {
        case GET_SDK_VERSION:
            return "1.0";
        case IS_DEBUG_BUILD:
            return "false";
        case REQUEST_INITIALIZE:
            if (req.getInt("region") == Ralnevan.Region.JP.ordinal() && webUrl != null) { // JP compares page hosts with it, without a port
                webHost = URI.create(webUrl).getHost();
            }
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
        case ON_RESUME: // the app is back: the login controller picks up a sign-in handed over meanwhile
            JNIProxy.callJava(new JSONObject().put("method", NativeToJavaFunctions.ON_RESUME_LOGIN.ordinal()).toString());
            return null;
        case GET_WEB_HOST:
            return webHost;
        case GET_WEB_URL:
            return webUrl;
        case GET_SSL_WEB_URL:
            return sslWebUrl;
        case GET_IAB_API_URL:
            return iabApiUrl;
        case WEBVIEW_DIALOG_ON_NG_COMMAND:
            screenEvent(req.getString("command"), req.optJSONObject("params"));
            return null;
        case WEBVIEW_DIALOG_ON_DISMISS:
            screenEvent("", null);
            return null;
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
            if (!req.getString("user_id").equals(userId)) {
                token = null; // the token so far is the other user's
            }
            userId = req.getString("user_id");
            announceLogin();
            return userId;
        case DELETE_USER_SESSION:
            userId = null;
            token = null;
            tokenSecret = null;
            announced.clear();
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
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> e : new ArrayList<Map.Entry<String, String>>(listeners.entrySet())) {
            if (!userId.equals(announced.put(e.getKey(), userId))) {
                JNIProxy.callJava(new JSONObject().put("method", NativeToJavaFunctions.ON_LOGIN_COMPLETE.ordinal())
                        .put("user_id", userId).put("request_id", e.getValue()).toString());
            }
        }
    }

    private void toListeners(NativeToJavaFunctions method, JSONObject message) throws JSONException {
        for (Map.Entry<String, String> e : new ArrayList<Map.Entry<String, String>>(listeners.entrySet())) {
            JNIProxy.callJava(new JSONObject(message.toString()).put("method", method.ordinal())
                    .put("request_id", e.getValue()).toString());
        }
    }

    // Social and bank state of this process: app data, the balance, transactions, items owned.
    private final JSONObject appdata = new JSONObject();
    private int balance;
    private final LinkedHashMap<String, JSONObject> transactions = new LinkedHashMap<String, JSONObject>();
    private final JSONObject inventory = new JSONObject();
    private boolean placesEnabled;
    /** The screen the Service call opened, answered when its dialog closes. */
    private JSONObject screen;
    private static final String[] PROFANE = { "damn", "fuck", "shit" };

    /** The user's coins: 0 (nothing is paid) unless a test's own call gives some. */
    public void setBalance(int coins) {
        balance = coins;
    }

    /** The user's choice on the places settings page: may their location be shared. */
    public void setPlacesEnabled(boolean enabled) {
        placesEnabled = enabled;
    }

    void socialRequest(String request) throws JSONException {
        JSONObject req = new JSONObject(request);
        SocialAPIs api = SocialAPIs.values()[req.getInt("method")];
        if (userId == null || userId.isEmpty()) {
            error(req, 401, "not logged in");
            return;
        }
        JSONObject res = new JSONObject();
        switch (api) {
        case COMMON_APPDATA_GET_ENTRIES: {
            JSONArray keys = req.optJSONArray("keys");
            JSONObject entries = new JSONObject();
            for (int i = 0; keys != null && i < keys.length(); i++) {
                if (appdata.has(keys.getString(i))) {
                    entries.put(keys.getString(i), appdata.get(keys.getString(i)));
                }
            }
            reply(req, res.put("entries", keys == null || keys.length() == 0 ? appdata : entries));
            return;
        }
        case COMMON_APPDATA_UPDATE_ENTRIES: {
            JSONObject entries = req.getJSONObject("entries");
            JSONArray keys = new JSONArray();
            for (java.util.Iterator<String> i = entries.keys(); i.hasNext();) {
                String key = i.next();
                appdata.put(key, entries.getString(key));
                keys.put(key);
            }
            reply(req, res.put("keys", keys));
            return;
        }
        case COMMON_APPDATA_DELETE_ENTRIES: {
            JSONArray keys = req.getJSONArray("keys");
            JSONArray deleted = new JSONArray();
            for (int i = 0; i < keys.length(); i++) {
                if (appdata.remove(keys.getString(i)) != null) {
                    deleted.put(keys.getString(i));
                }
            }
            reply(req, res.put("keys", deleted));
            return;
        }
        case COMMON_AUTH_AUTHORIZE_TOKEN:
            if (req.optString("token").isEmpty()) {
                error(req, 400, "no token");
            } else {
                reply(req, res.put("verifier", ShadowEncrypt.encode2Hex(userId + ":" + req.getString("token"))));
            }
            return;
        case COMMON_BLACKLIST_CHECK_BLACKLIST:
        case COMMON_PEOPLE_GET_CURRENT_USER:
        case COMMON_PEOPLE_GET_USER:
        case COMMON_PEOPLE_GET_USERS:
        case COMMON_PEOPLE_GET_FRIENDS:
        case COMMON_PEOPLE_GET_FRIENDS_WITH_GAME:
        case GET_NEARBY_FRIENDS:
        case GET_NEARBY_USERS:
            fromServer(api, req);
            return;
        case COMMON_PROFANITY_CHECK_PROFANITY: {
            String text = req.optString("text").toLowerCase();
            boolean profane = false;
            for (String word : PROFANE) {
                profane |= text.contains(word);
            }
            reply(req, res.put("profane", profane));
            return;
        }
        case COMMON_SERVICE_OPEN_USER_PROFILE:
            openScreen(req, "/_u?u=" + req.optString("user_id"));
            return;
        case COMMON_SERVICE_OPEN_FRIEND_PICKER:
            openScreen(req, "/_friend_picker?max=" + req.optInt("max_friends"));
            return;
        case COMMON_SERVICE_SHOW_BANK_UI:
            openScreen(req, "/_coin");
            return;
        case COMMON_SERVICE_LAUNCH_PORTAL_APP:
            openScreen(req, "/");
            return;
        case CN_SERVICE_OPEN_DOCUMENT:
            openScreen(req, "/_doc?type=" + req.optInt("document_type"));
            return;
        case BANK_JP_BALANCE_GET_BALANCE:
        case BANK_CN_BALANCE_GET_BALANCE:
            reply(req, res.put("state", "active").put("limitation", 0).put("balance", balance));
            return;
        case UPDATE_LBS:
            if (!placesEnabled) {
                error(req, 403, "location sharing is off");
            } else {
                fromServer(api, req);
            }
            return;
        case BANK_INVENTORY_GET_ITEM: {
            String id = req.optString("item_id");
            if (inventory.has(id)) {
                reply(req, res.put("id", id).put("quantity", inventory.getInt(id)));
            } else {
                error(req, 404, "no such item");
            }
            return;
        }
        default:
            if (api.name().startsWith("BANK_DEBIT_")) {
                bank(api, req);
            } else {
                error(req, 501, "not served");
            }
        }
    }

    /** Debit: a transaction is created only within the balance, and paid when it is closed. */
    private void bank(SocialAPIs api, JSONObject req) throws JSONException {
        if (api == SocialAPIs.BANK_DEBIT_CREATE_TRANSACTION) {
            JSONArray items = req.getJSONArray("items");
            if (total(items) > balance) {
                replies.add(new JSONObject().put("request_id", req.getString("request_id")).put("method", req.getInt("method"))
                        .put("result", false).put("case", "cancel").put("code", 402).put("description", "not enough coins").toString());
                return;
            }
            String now = Long.toString(System.currentTimeMillis());
            JSONObject t = new JSONObject().put("id", "tx-" + (++serial)).put("comment", req.optString("comment"))
                    .put("state", "authorized").put("published", now).put("updated", now).put("items", items);
            transactions.put(t.getString("id"), t);
            reply(req, t);
            return;
        }
        JSONObject t = null;
        if (api == SocialAPIs.BANK_DEBIT_GET_PENDING_TRANSACTIONS) {
            for (JSONObject each : transactions.values()) {
                if (each.getString("state").equals("authorized") || each.getString("state").equals("opened")) {
                    t = each;
                }
            }
        } else {
            t = transactions.get(req.optString("transaction_id"));
        }
        if (t == null) {
            error(req, 404, "no such transaction");
            return;
        }
        String state = t.getString("state");
        String next = state;
        if (api == SocialAPIs.BANK_DEBIT_CANCEL_TRANSACTION && !state.equals("closed")) {
            next = "canceled";
        } else if (api == SocialAPIs.BANK_DEBIT_OPEN_TRANSACTION && state.equals("authorized")) {
            next = "opened";
        } else if (api == SocialAPIs.BANK_DEBIT_CLOSE_TRANSACTION && state.equals("opened")
                && total(t.getJSONArray("items")) <= balance) {
            balance -= total(t.getJSONArray("items"));
            for (int i = 0; i < t.getJSONArray("items").length(); i++) {
                JSONObject item = t.getJSONArray("items").getJSONObject(i);
                String id = item.getJSONObject("item").getString("id");
                inventory.put(id, inventory.optInt(id) + item.optInt("quantity", 1));
            }
            next = "closed";
        } else if (api != SocialAPIs.BANK_DEBIT_GET_TRANSACTION && api != SocialAPIs.BANK_DEBIT_GET_PENDING_TRANSACTIONS
                && !(api == SocialAPIs.BANK_DEBIT_CONTINUE_TRANSACTION && state.equals("authorized"))) {
            error(req, 409, "transaction is " + state);
            return;
        }
        t.put("state", next).put("updated", Long.toString(System.currentTimeMillis()));
        reply(req, t);
    }

    /** Coins for the items: each item's "price" (1 when it has none) times its quantity. */
    private static int total(JSONArray items) throws JSONException {
        int sum = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            sum += item.getJSONObject("item").optInt("price", 1) * item.optInt("quantity", 1);
        }
        return sum;
    }

    /** Hands a request to the platform server's social API (POST /_api_social) and queues its answer. */
    private void fromServer(SocialAPIs api, JSONObject req) throws JSONException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(webUrl + "/_api_social").openConnection();
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(new JSONObject(req.toString()).put("api", api.name()).put("viewer", userId).toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() == 200) {
                reply(req, new JSONObject(PlatformServer.read(conn.getInputStream())));
            } else {
                error(req, conn.getResponseCode(), conn.getResponseMessage());
            }
        } catch (IOException e) {
            error(req, 503, e.toString());
        }
    }

    /** Shows the page of a Service call in the web dialog, as the native side does. */
    private void openScreen(JSONObject req, String path) throws JSONException {
        screen = req;
        JNIProxy.loadUrlWebviewDialog(new JSONObject().put("url", webUrl + path).toString());
        JNIProxy.showWebviewDialog();
    }

    /** A command of the open screen's page (WEBVIEW_DIALOG_ON_NG_COMMAND), or its close (params null). */
    private void screenEvent(String command, JSONObject params) throws JSONException {
        if (screen == null) {
            return;
        }
        boolean picker = screen.getInt("method") == SocialAPIs.COMMON_SERVICE_OPEN_FRIEND_PICKER.ordinal();
        if (params == null || command.equals("users_picked")) {
            if (picker && params != null) {
                reply(screen, new JSONObject().put("case", "on_picked").put("picked_user_ids", ids(params)));
            }
            reply(screen, picker ? new JSONObject().put("case", "dismiss") : new JSONObject());
            screen = null;
        } else if (picker && command.equals("invite_sent")) {
            reply(screen, new JSONObject().put("case", "invite_sent").put("user_ids", ids(params)));
        }
    }

    private static JSONArray ids(JSONObject params) {
        JSONArray ids = new JSONArray();
        for (String id : params.optString("user_ids").split(",")) {
            if (!id.isEmpty()) {
                ids.put(id);
            }
        }
        return ids;
    }

    private void reply(JSONObject req, JSONObject payload) throws JSONException {
        replies.add(payload.put("request_id", req.getString("request_id")).put("method", req.getInt("method"))
                .put("result", true).toString());
    }

    private void error(JSONObject req, int code, String description) throws JSONException {
        replies.add(new JSONObject().put("request_id", req.getString("request_id")).put("method", req.getInt("method"))
                .put("result", false).put("code", code).put("description", description).toString());
    }

    /** Delivers the social API replies that are waiting. */
    void tick() {
        while (!replies.isEmpty()) {
            JNIProxy.onCompleteSocialAPIRequest(replies.removeFirst());
        }
    }
}
