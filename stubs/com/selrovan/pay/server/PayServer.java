/*
 * Stand-in for the selrovan payment server: a small loopback HTTP server (JDK HttpServer) on the
 * port of the SDK's setting selrovan_pay_server_url. It answers each JSON request from what it is
 * sent and what it holds (sessions, accounts and their bean balances, transactions). It never takes
 * money: a charge or payment is refused ("unpaid") unless a test's own call to setPaying(true)
 * says otherwise.
 */
package com.selrovan.pay.server;

import android.content.Context;
import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class PayServer {
	private static PayServer running;

	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, Integer> balances = new HashMap<String, Integer>();
	/** token to signed-in user */
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, JSONObject> transactions = new HashMap<String, JSONObject>();
	private int serial;
	private boolean paying;

	private PayServer() {
	}

	/** Starts the server once, on the port the app's setting names, and returns it. */
	public static synchronized PayServer start(Context context) throws Exception {
		if (running == null) {
			URL url = new URL(context.getString(context.getResources().getIdentifier("selrovan_pay_server_url",
					"string", context.getPackageName())));
			final PayServer server = new PayServer();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
			http.createContext(url.getPath(), exchange -> server.serve(exchange, url.getPath()));
			http.start();
			running = server;
		}
		return running;
	}

	/** Only a test's own call makes charges and payments go through. */
	public synchronized void setPaying(boolean paying) {
		this.paying = paying;
	}

	public synchronized void addAccount(String username, String password, int balance) {
		passwords.put(username, password);
		balances.put(username, balance);
	}

	public synchronized Integer balance(String username) {
		return balances.get(username);
	}

	private void serve(HttpExchange exchange, String base) {
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0;) {
				buf.write(chunk, 0, n);
			}
			JSONObject reply;
			synchronized (this) {
				reply = answer(exchange.getRequestURI().getPath().substring(base.length()),
						new JSONObject(buf.toString("UTF-8")));
			}
			byte[] body = reply.toString().getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	private JSONObject answer(String path, JSONObject req) throws Exception {
		JSONObject reply = new JSONObject().put("status", 0).put("code", 0);
		int key = req.optInt("desKey");
		String user = sessions.get(req.optString("token"));
		switch (path) {
		case "login": {
			JSONObject account = req.getJSONObject("account");
			String name = account.getString("username");
			String password = des(Cipher.DECRYPT_MODE, account.getString("password"), key);
			boolean ok = password != null && password.equals(passwords.get(name));
			if (ok) {
				sessions.put(req.optString("token"), name);
				reply.put("data", des(Cipher.ENCRYPT_MODE, name, key));
			}
			return reply.put("result", ok ? 1 : 0);
		}
		case "transid":
		case "charge/order":
		case "order/transid":
		case "huajian/transid": {
			String transId = "T" + (++serial);
			transactions.put(transId, req.put("path", path));
			return reply.put("transId", transId).put("serialId", "S" + serial);
		}
		case "charge":
		case "purchase": {
			JSONObject trans = transactions.get(req.optString("transId"));
			if (trans == null) {
				return reply.put("code", 2).put("message", "unknown transaction");
			}
			if (!paying) {
				return reply.put("code", 1).put("message", "refused: not paid");
			}
			transactions.remove(req.optString("transId"));
			if (user != null) {
				balances.put(user, balances.get(user) + req.optInt("amount"));
			}
			return reply.put("transId", req.optString("transId"));
		}
		default:
			return reply.put("status", 1).put("code", 1).put("message", "unknown request " + path);
		}
	}

	/** DES (ECB, PKCS5, Base64) with the session's page key, as the SDK uses it. */
	static String des(int mode, String text, int key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(String.valueOf(key).getBytes("UTF-8"), "DES"));
			if (mode == Cipher.ENCRYPT_MODE) {
				return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
			}
			return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
