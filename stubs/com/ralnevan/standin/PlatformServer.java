// Stand-in for the platform's web, sign-in and purchase-receipt server, on a loopback port of this machine.
package com.ralnevan.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform's web server, on a loopback port of this machine. It keeps what it
 * is sent in memory and answers from it:
 * POST /_api_currency_purchase {method, app_id, user_id, signed_data, signature} gives
 * {"status": 103} for a signature the market did not make, 100 without a user or order,
 * 200 when every order was already credited, else 0 (and the orders are credited).
 * GET /_sdk_weak_chk_and_auth?str=&sig= (str: the Encrypt stand-in's encoding of the device
 * query) gives 403 when sig is not the first 16 hex characters of str; else, for a saved token it
 * knows, login_complete for its user; for one it does not know, please_login_view; for no token,
 * login_complete for the device's user, made on first sight. login_complete carries a new access
 * token in credentialsInfo.
 * GET /_sdk_auth?oauth_token= redirects to ngcore:///oauth_callback with a new access token for
 * the user of the session cookie (or, without one, the token's user), or, for neither, to
 * ngcore:///session_callback?please_login=1, as /_logout does (ending the session). GET /_sdk_chk2
 * (on resume) answers ngcore:///session_callback?already_login=1&user_id= for such a user instead.
 * GET /_lg?sso=end&token= takes a token of the portal app's sign-in (portalSignIn), starts a
 * session (cookie SP_SESSION) and redirects to ngcore:///session_callback?login_complete=1&user_id=.
 * POST /_api_social (from the native core stand-in) answers the social calls from what the server
 * holds: the users who have signed in, friendships and blacklists (added by a test's own call),
 * and the places users have shared.
 * Other paths are plain pages.
 * A request signed for an app it knows (added by a test's own call, consumer) gives 401 unless it
 * carries that app's OAuth 1.0 HMAC-SHA1 signature (RFC 5849), keyed with the app's secret and
 * that of the access token it names.
 */
public final class PlatformServer {
    private final HttpServer server;
    /** Order ids credited so far. */
    public final HashSet<String> creditedOrders = new HashSet<String>();
    /** Number of receipts posted. */
    public volatile int receiptsPosted;
    /** The update host's and the portal host's pages, on this port too. */
    public final PortalServer portal = new PortalServer();

    public PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpHandler api = new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    JSONObject req = new JSONObject(read(exchange.getRequestBody()));
                    JSONObject res = exchange.getRequestURI().getPath().equals("/_api_social") ? social(req) : purchase(req);
                    respond(exchange, res == null ? 404 : 200, res == null ? "{}" : res.toString());
                } catch (JSONException e) {
                    respond(exchange, 400, "{}");
                }
            }
        };
        server.createContext("/_api_currency_purchase", api);
        server.createContext("/_api_social", api);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    page(exchange);
                } catch (JSONException e) {
                    respond(exchange, 400, "{}");
                }
            }
        });
        for (String path : PortalServer.PATHS) {
            server.createContext(path, portal);
        }
        server.start();
    }

    /** The base URL, such as http://127.0.0.1:PORT. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private final HashMap<String, String> deviceUsers = new HashMap<String, String>();
    private final HashMap<String, String> savedTokens = new HashMap<String, String>();
    private final HashMap<String, String> accessTokens = new HashMap<String, String>();
    private final HashMap<String, String> tokenSecrets = new HashMap<String, String>();
    private final HashMap<String, String> consumers = new HashMap<String, String>();
    private final HashMap<String, String> portalTokens = new HashMap<String, String>();
    private final HashMap<String, String> sessions = new HashMap<String, String>();
    private int serial;

    private synchronized void page(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        HashMap<String, String> q = query(exchange.getRequestURI().getRawQuery(), "&");
        // The signature is checked only when the query carries oauth_signature. RFC 5849 also lets
        // a request carry its signature in the Authorization header, and such a request is served
        // here without any check.
        if (q.containsKey("oauth_signature") && !signed(exchange.getRequestMethod(), url() + path, q)) {
            respond(exchange, 401, "{}");
        } else if (path.equals("/_sdk_weak_chk_and_auth")) {
            String str = decode(q.get("str"));
            String sig = decode(q.get("sig"));
            if (str == null || sig == null || sig.length() != 16 || !ShadowEncrypt.encode2Hex(str).startsWith(sig)) {
                respond(exchange, 403, "{}");
                return;
            }
            HashMap<String, String> device = query(ShadowEncrypt.decode(str), "&");
            String token = device.get("token");
            String user;
            if (token == null || token.isEmpty()) {
                String key = device.get("android_id") + "/" + device.get("imei") + "/" + device.get("serialno");
                user = deviceUsers.get(key);
                if (user == null) {
                    user = Integer.toString(1000 + (++serial));
                    deviceUsers.put(key, user);
                    savedTokens.put("st-" + user, user);
                }
            } else if ((user = savedTokens.get(token)) == null) {
                respond(exchange, 200, new JSONObject().put("sdk_chk_type", "please_login_view")
                        .put("view_url", "/_sdk_weak_login").put("btn_url", "").toString());
                return;
            }
            String[] access = newAccessToken(user);
            respond(exchange, 200, new JSONObject().put("sdk_chk_type", "login_complete")
                    .put("token", "st-" + user).put("user_id", user).put("user_name", "guest" + user)
                    .put("chg_flg", "1")
                    .put("credentialsInfo", new JSONObject().put("token", access[0])
                            .put("token_secret", access[1]).put("expires_in", 3600).toString())
                    .put("app_info", new JSONObject().put("app_id", device.get("game_id")).toString()).toString());
        } else if (path.equals("/_lg") && "end".equals(q.get("sso"))) {
            String user = portalTokens.remove(decode(q.get("token")));
            String location = "ngcore:///session_callback?please_login=1";
            if (user != null) {
                String session = "ss-" + (++serial);
                sessions.put(session, user);
                exchange.getResponseHeaders().add("Set-Cookie", "SP_SESSION=" + session + "; Path=/");
                location = "ngcore:///session_callback?login_complete=1&user_id=" + user;
            }
            exchange.getResponseHeaders().set("Location", location);
            respond(exchange, 302, "");
        } else if (path.equals("/_sdk_auth") || path.equals("/_logout") || path.equals("/_sdk_chk2")) {
            String session = query(exchange.getRequestHeaders().getFirst("Cookie"), "; ").get("SP_SESSION");
            String user = null;
            if (path.equals("/_logout")) {
                sessions.remove(session);
            } else if ((user = sessions.get(session)) == null) {
                user = accessTokens.get(decode(q.get("oauth_token")));
            }
            String location = "ngcore:///session_callback?please_login=1";
            if (user != null && path.equals("/_sdk_chk2")) {
                location = "ngcore:///session_callback?already_login=1&user_id=" + user;
            } else if (user != null) {
                String[] access = newAccessToken(user);
                location = "ngcore:///oauth_callback?oauth_token=" + access[0] + "&oauth_token_secret=" + access[1]
                        + "&oauth_expires_in=3600&user_id=" + user + "&app_info=";
            }
            exchange.getResponseHeaders().set("Location", location);
            respond(exchange, 302, "");
        } else {
            respond(exchange, 200, "<html><body>" + path + "</body></html>");
        }
    }

    /** The portal app's sign-in of a player (a test's own call): the one-time token it hands to the game. */
    public synchronized String portalSignIn(String user) {
        String token = "pt-" + (++serial);
        portalTokens.put(token, user);
        return token;
    }

    private String[] newAccessToken(String user) {
        String[] access = { "at-" + (++serial), "as-" + serial };
        accessTokens.put(access[0], user);
        tokenSecrets.put(access[0], access[1]);
        return access;
    }

    /** Makes an app known by its consumer key and secret (a test's own call): its signatures are checked. */
    public synchronized void consumer(String key, String secret) {
        consumers.put(key, secret);
    }

    /** Whether the request's oauth_signature is its RFC 5849 one, for an app it knows. */
    private boolean signed(String method, String url, HashMap<String, String> q) throws IOException {
        // A consumer key this stub was not given passes unchecked. Under RFC 5849, the server
        // recomputes every signature from the client's shared secret, so it cannot accept a client
        // whose secret it does not hold.
        String secret = consumers.get(decode(q.get("oauth_consumer_key")));
        if (secret == null) {
            return true;
        }
        // Only query parameters are signed here, and only one value per name, since query() keeps
        // the last. RFC 5849 also signs the Authorization header's oauth_ parameters and
        // form-encoded body parameters. It keeps repeated names and sorts them by value.
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (String key : q.keySet()) {
            if (!key.equals("oauth_signature")) {
                sorted.put(percent(decode(key)), percent(decode(q.get(key))));
            }
        }
        String params = sorted.toString().replace(", ", "&");
        String base = method + "&" + percent(url) + "&" + percent(params.substring(1, params.length() - 1));
        // A token this server never issued is keyed with an empty token secret rather than
        // refused. oauth_timestamp and oauth_nonce are not checked either. RFC 5849 has the server
        // refuse a nonce, timestamp and token combination it has seen before, and check the
        // token's status.
        String tokenSecret = tokenSecrets.get(decode(q.get("oauth_token")));
        try {
            // HMAC-SHA1 is used whatever oauth_signature_method names. RFC 5849 also defines
            // RSA-SHA1 and PLAINTEXT.
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((percent(secret) + "&" + percent(tokenSecret == null ? "" : tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))).equals(decode(q.get("oauth_signature")));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String percent(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private final HashMap<String, HashSet<String>> friends = new HashMap<String, HashSet<String>>();
    private final HashMap<String, HashSet<String>> blacklists = new HashMap<String, HashSet<String>>();
    private final HashMap<String, JSONObject> places = new HashMap<String, JSONObject>();

    /** Makes two users friends (a test's own call). */
    public synchronized void befriend(String user, String friend) {
        of(friends, user).add(friend);
        of(friends, friend).add(user);
    }

    /** Puts a user on another's blacklist (a test's own call). */
    public synchronized void blacklist(String user, String listed) {
        of(blacklists, user).add(listed);
    }

    private static HashSet<String> of(HashMap<String, HashSet<String>> lists, String user) {
        if (!lists.containsKey(user)) {
            lists.put(user, new HashSet<String>());
        }
        return lists.get(user);
    }

    /** A user is known once they have signed in (and so been given an access token). */
    private boolean known(String id) {
        return accessTokens.containsValue(id);
    }

    private JSONObject user(String id) throws JSONException {
        return new JSONObject().put("id", id).put("nickname", "guest" + id).put("has_app", known(id));
    }

    /**
     * The social API behind the native core: {api (a SocialAPIs name), viewer (the signed-in
     * user), and the request's own keys} gives the reply, or null (404) for an unknown user.
     */
    private synchronized JSONObject social(JSONObject req) throws JSONException {
        String api = req.getString("api");
        String viewer = req.getString("viewer");
        String id = req.optString("user_id").isEmpty() ? viewer : req.getString("user_id");
        JSONArray list = new JSONArray();
        if (api.equals("COMMON_PEOPLE_GET_CURRENT_USER") || api.equals("COMMON_PEOPLE_GET_USER")) {
            return known(id) ? user(id) : null;
        } else if (api.equals("UPDATE_LBS")) {
            places.put(viewer, req.getJSONObject("entries"));
            return new JSONObject().put("keys", req.getJSONObject("entries").names());
        } else if (api.equals("COMMON_BLACKLIST_CHECK_BLACKLIST")) {
            for (String listed : of(blacklists, id)) {
                if (req.optString("target_user_id").isEmpty() || req.getString("target_user_id").equals(listed)) {
                    list.put(listed);
                }
            }
            return page(req, "listed_users", list);
        } else if (api.equals("COMMON_PEOPLE_GET_USERS")) {
            JSONArray ids = req.optJSONArray("user_ids");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (known(ids.getString(i))) {
                    list.put(user(ids.getString(i)));
                }
            }
        } else if (api.startsWith("COMMON_PEOPLE_GET_FRIENDS")) { // with game: those who have signed in
            for (String friend : of(friends, id)) {
                if (api.equals("COMMON_PEOPLE_GET_FRIENDS") || known(friend)) {
                    list.put(user(friend));
                }
            }
        } else if (places.containsKey(viewer)) { // nearby: others whose shared place is within distance metres
            JSONObject here = places.get(viewer);
            for (String other : places.keySet()) {
                JSONObject there = places.get(other);
                double metres = metres(here.getDouble("latitude"), here.getDouble("longitude"),
                        there.getDouble("latitude"), there.getDouble("longitude"));
                if (!other.equals(viewer) && metres <= req.optDouble("distance")
                        && (api.equals("GET_NEARBY_USERS") || of(friends, viewer).contains(other))) {
                    list.put(user(other).put("latitude", there.getDouble("latitude"))
                            .put("longitude", there.getDouble("longitude")).put("distance", metres));
                }
            }
        }
        return page(req, "users", list);
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The page of the list that the request's options {start (1-based), count} ask for. */
    private static JSONObject page(JSONObject req, String key, JSONArray list) throws JSONException {
        JSONObject options = req.optJSONObject("options");
        int start = options == null ? 1 : options.optInt("start", 1);
        int count = options == null ? list.length() : options.optInt("count", list.length());
        JSONArray page = new JSONArray();
        for (int i = Math.max(start, 1) - 1; i < list.length() && page.length() < count; i++) {
            page.put(list.get(i));
        }
        return new JSONObject().put(key, page).put("paging_result",
                new JSONObject().put("start", start).put("count", page.length()).put("total", list.length()));
    }

    static String decode(String s) throws IOException {
        return s == null ? null : URLDecoder.decode(s, "UTF-8");
    }

    /** key=value pairs of the separator given, values left as they are. */
    static HashMap<String, String> query(String raw, String separator) {
        HashMap<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split(separator)) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return q;
    }

    private synchronized JSONObject purchase(JSONObject req) throws JSONException {
        receiptsPosted++;
        String data = req.optString("signed_data", null);
        int status;
        if (!MarketBillingStandIn.verify(data, req.optString("signature", null))) {
            status = 103;
        } else {
            JSONArray orders = new JSONObject(data).optJSONArray("orders");
            if (req.optString("user_id").isEmpty() || orders == null || orders.length() == 0) {
                status = 100;
            } else {
                status = 200;
                for (int i = 0; i < orders.length(); i++) {
                    if (creditedOrders.add(orders.getJSONObject(i).optString("orderId"))) {
                        status = 0;
                    }
                }
            }
        }
        return new JSONObject().put("status", status);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
