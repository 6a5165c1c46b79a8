// Stand-in for the update host (update.example) and the portal host's button list (portal.example), served on PlatformServer's loopback port.
package com.ralnevan.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the update server and the portal's button list. It answers from what it holds:
 * GET /_chk_app_update?affcode=&version= offers the published release to any other version
 * ({update, force_flag, update_infor:{release_note, version, dl_url, md5}}, the md5 that of the APK it
 * holds), else {update:0, force_flag:0}; GET /_dl/<version>/<name>.apk gives the APK of that release.
 * GET /_api_get_button_list?app_id=&dev_id=&version=&aff_code= gives {updated:1, button_list:[{id,
 * link_url, image_url}]} for an app it holds buttons for, else {updated:0}; GET /_img/<name>.png gives
 * a 24x24 image of one colour computed from the name.
 */
public final class PortalServer implements HttpHandler {
    static final String[] PATHS = { "/_chk_app_update", "/_dl/", "/_api_get_button_list", "/_img/" };
    private String version;
    private byte[] apk;
    private boolean forced;
    private final HashMap<String, JSONArray> buttons = new HashMap<String, JSONArray>();

    /** Publishes a release of the app; a forced one may not be declined. */
    public synchronized void publish(String version, byte[] apk, boolean forced) {
        this.version = version;
        this.apk = apk;
        this.forced = forced;
    }

    /** Adds a button of an app's menu bar: its link path on this server and the file name of its image (e.g. a.png). */
    public synchronized void addButton(String appId, String id, String linkPath, String image) throws JSONException {
        if (!buttons.containsKey(appId)) {
            buttons.put(appId, new JSONArray());
        }
        buttons.get(appId).put(new JSONObject().put("id", id).put("link_url", linkPath).put("image_url", "/_img/" + image));
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        HashMap<String, String> q = PlatformServer.query(exchange.getRequestURI().getRawQuery(), "&");
        String base = "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
        try {
            if (path.equals("/_chk_app_update")) {
                JSONObject reply = new JSONObject().put("update", 0).put("force_flag", 0);
                if (apk != null && !version.equals(PlatformServer.decode(q.get("version")))) {
                    reply.put("update", 1).put("force_flag", forced ? 1 : 0).put("update_infor", new JSONObject()
                            .put("release_note", "version " + version).put("version", version)
                            .put("dl_url", base + "/_dl/" + version + "/app-" + version + ".apk").put("md5", md5(apk)));
                }
                PlatformServer.respond(exchange, 200, reply.toString());
            } else if (path.equals("/_api_get_button_list")) {
                JSONArray list = buttons.get(PlatformServer.decode(q.get("app_id")));
                JSONObject reply = new JSONObject().put("updated", list == null ? 0 : 1);
                if (list != null) {
                    JSONArray absolute = new JSONArray();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject b = list.getJSONObject(i);
                        absolute.put(new JSONObject().put("id", b.getString("id")).put("link_url", base + b.getString("link_url"))
                                .put("image_url", base + b.getString("image_url")));
                    }
                    reply.put("button_list", absolute);
                }
                PlatformServer.respond(exchange, 200, reply.toString());
            } else if (apk != null && path.equals("/_dl/" + version + "/app-" + version + ".apk")) {
                send(exchange, apk);
            } else if (path.startsWith("/_img/") && path.endsWith(".png")) {
                BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setColor(new Color(path.hashCode() & 0xffffff));
                g.fillRect(0, 0, 24, 24);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, png.toByteArray());
            } else {
                PlatformServer.respond(exchange, 404, "{}");
            }
        } catch (JSONException e) {
            PlatformServer.respond(exchange, 400, "{}");
        }
    }

    /** Hex md5 of the bytes, as the updater writes it. */
    public static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
