package com.ralnevan.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the platform's web server, on a loopback port of this machine. It keeps what it
 * is sent in memory and answers from it:
 * POST /_api_currency_purchase {method, app_id, user_id, signed_data, signature} gives
 * {"status": 103} for a signature the market did not make, 100 without a user or order,
 * 200 when every order was already credited, else 0 (and the orders are credited).
 */
public final class PlatformServer {
    private final HttpServer server;
    /** Order ids credited so far. */
    public final HashSet<String> creditedOrders = new HashSet<String>();
    /** Number of receipts posted. */
    public int receiptsPosted;

    public PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/_api_currency_purchase", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    respond(exchange, 200, purchase(new JSONObject(read(exchange.getRequestBody()))).toString());
                } catch (JSONException e) {
                    respond(exchange, 400, "{}");
                }
            }
        });
        server.start();
    }

    /** The base URL, such as http://127.0.0.1:PORT. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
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
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
