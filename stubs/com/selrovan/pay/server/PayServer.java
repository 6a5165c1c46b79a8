/*
 * Stand-in for the selrovan payment server: a small loopback HTTP server (JDK HttpServer) on a free
 * port, which start points the SDK at. It answers each JSON request from what it is
 * sent and what it holds (sessions, accounts and their bean balances, orders, transactions, the
 * SDK's settings), and plays the gateways behind it (Alipay, cards, carrier billing). It never takes
 * money: a charge or payment is refused ("unpaid") unless a test's own call to setPaying(true)
 * says otherwise.
 */
package com.selrovan.pay.server;

import android.content.Context;
import android.text.TextUtils;

import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.utils.DesProxy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PayServer {
	private static PayServer running;

	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, Integer> balances = new HashMap<String, Integer>();
	/** session token to signed-in user */
	private final Map<String, String> sessions = new HashMap<String, String>();
	/** session token (or user) to the records of what it paid and charged */
	private final Map<String, List<String>> history = new HashMap<String, List<String>>();
	private final Map<String, JSONObject> wares = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> transactions = new HashMap<String, JSONObject>();
	private final Map<String, String> settings = new LinkedHashMap<String, String>();
	private String updateUrl;
	private int serial;
	private boolean paying;

	private PayServer() {
		settings.put("charge_type_list", "1:\u652f\u4ed8\u5b9d#2:\u795e\u5dde\u4ed8#3:\u79fb\u52a8\u8bdd\u8d39#4:\u8054\u901a\u8bdd\u8d39"
				+ "#5:\u7535\u4fe1\u8bdd\u8d39#8:\u6e38\u620f\u70b9\u5361#9:\u94f6\u884c\u5361#13:\u6613\u5b9d#14:\u624b\u673a\u5145\u503c\u5361");
		settings.put("yingyongdou_rate", "10");
		settings.put("yingyongdou_decimal", "1");
		settings.put("yingyongdou_unit", "\u8c46");
		settings.put("dianka_num", "2");
		settings.put("dianka_0", "JUNNET#\u9a8f\u7f51\u4e00\u5361\u901a");
		settings.put("dianka_1", "SNDA#\u76db\u5927\u5361");
		settings.put("liandong_pay", "LD500:5:500#LD1000:10:1000");
		settings.put("liandong_number", "10658000");
		settings.put("huajian_unicom_pay", "HJU:P500:500#HJU:P1000:1000");
		settings.put("huajian_telecom_pay", "HJT:P500:500#HJT:P1000:1000");
		for (String key : new String[] { "shenzhoufu_pay_szx", "shenzhoufu_pay_unicom", "shenzhoufu_pay_telecom",
				"yeepayphone_szx", "yeepayphone_unicom", "yeepayphone_telecom" }) {
			settings.put(key, "1000#2000#3000#5000#10000");
		}
		settings.put("yeepayphone_list", "SZX:\u79fb\u52a8\u5145\u503c\u5361#UNICOM:\u8054\u901a\u5145\u503c\u5361#TELECOM:\u7535\u4fe1\u5145\u503c\u5361");
	}

	/** Starts the server once, on a free loopback port, and points the SDK at it. */
	public static synchronized PayServer start(Context context) throws Exception {
		if (running == null) {
			final PayServer server = new PayServer();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/pay/", exchange -> server.serve(exchange, "/pay/"));
			http.start();
			running = server;
			PayRequestService.setServerUrl("http://127.0.0.1:" + http.getAddress().getPort() + "/pay/");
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

	/** A charge point for sale, its price in fen, and how many free tries it gives. */
	public synchronized void addWares(String chargePoint, String name, int price, int trials) throws Exception {
		wares.put(chargePoint, new JSONObject().put("name", name).put("price", price).put("trials", trials)
				.put("feeId", "F" + chargePoint).put("feeType", 1));
	}

	/** The download the next version checks offer (null for none). */
	public synchronized void offerUpdate(String url) {
		updateUrl = url;
	}

	public synchronized void setting(String key, String value) {
		settings.put(key, value);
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
		String token = req.optString("token");
		String user = sessions.get(token);
		String payer = user != null ? user : token;
		switch (path) {
		case "init":
			if (req.optString("appId").isEmpty()) {
				return reply.put("code", 1).put("status", 1).put("message", "unknown app");
			}
			if (updateUrl != null) {
				return reply.put("downloadUrl", updateUrl);
			}
			return reply.put("token", UUID.randomUUID().toString()).put("secret", UUID.randomUUID().toString());
		case "order": {
			JSONObject ware = wares.get(req.optString("chargePoint"));
			if (ware == null) {
				return reply.put("code", 1).put("message", "unknown charge point");
			}
			StringBuilder lines = new StringBuilder();
			for (Map.Entry<String, String> e : settings.entrySet()) {
				lines.append(e.getKey()).append('=').append(e.getValue()).append('\n');
			}
			reply.put("appName", "App " + req.optString("appId")).put("waresName", ware.getString("name"))
					.put("price", ware.getInt("price")).put("feeId", ware.getString("feeId"))
					.put("feeType", ware.getInt("feeType")).put("balance", user == null ? 0 : balances.get(user))
					.put("hubTips", "Pay with one of the channels below.").put("cpPhone", "400-000-0000")
					.put("cpEmail", "service@example.com").put("cpTime", "9:00-18:00")
					.put("channels", "1:Alipay:100#2:Shenzhoufu:100#3:ChinaMobile:100#4:Unicom:100#5:Telecom:100"
							+ "#7:Beans:90#8:GameCard:100#9:BankCard:100#13:Yeepay:100#14:PhoneCard:100")
					.put("regFeeTypes", joined(history.get(payer + "#feeTypes"))).put("settings", lines.toString());
			int tries = ware.optInt("tries");
			if (tries < ware.getInt("trials")) {
				ware.put("tries", tries + 1);
				return reply.put("tipType", 1).put("tipTimes", tries).put("tipKey", "K" + req.optString("chargePoint"));
			}
			String orderId = "O" + (++serial);
			orders.put(orderId, req.put("feeId", ware.getString("feeId")).put("feeType", ware.getInt("feeType")));
			return reply.put("orderId", orderId).put("encRespKey", DesProxy.encrypt("R" + UUID.randomUUID(), key))
					.put("encModKey", DesProxy.encrypt("M" + UUID.randomUUID(), key));
		}
		case "login": {
			JSONObject account = req.getJSONObject("account");
			String name = account.getString("username");
			String password = DesProxy.decrypt(account.getString("password"), key);
			if (password == null || !password.equals(passwords.get(name))) {
				return reply.put("result", 0); // refused: no data
			}
			sessions.put(token, name);
			return reply.put("result", 1).put("data", DesProxy.encrypt(name, key));
		}
		case "transid":
		case "charge/order":
		case "order/transid":
		case "huajian/transid": {
			String transId = "T" + (++serial);
			transactions.put(transId, req.put("path", path));
			return reply.put("transId", transId).put("serialId", "S" + serial);
		}
		case "charge/query": {
			JSONObject trans = transactions.get(req.optString("orderId"));
			return trans != null && trans.optBoolean("settled") ? reply : reply.put("code", 1).put("message", "not paid");
		}
		case "history":
			return reply.put("records", joined(history.get(payer)));
		case "pay": {
			Integer balance = user == null ? null : balances.get(user);
			if (balance == null || balance < req.optInt("amount")) {
				return reply.put("code", 1).put("message", "balance short");
			}
			balances.put(user, balance - req.optInt("amount"));
			return settleOrder(reply, req.optString("orderId"), payer, req.optInt("amount"));
		}
		default:
			return pay(path, req, reply, payer);
		}
	}

	/** The paying requests: each needs a test's setPaying(true) to go through. */
	private JSONObject pay(String path, JSONObject req, JSONObject reply, String payer) throws Exception {
		String ref;
		switch (path) {
		case "charge":
		case "purchase":
			ref = req.optString("orderId").isEmpty() ? req.optString("transId") : req.optString("orderId") + req.optString("feeId");
			break;
		case "alipay":
			ref = req.optString("tradeNo");
			break;
		case "coin":
		case "direct":
			ref = req.optString("orderId") + req.optString("feeId");
			break;
		case "liandong/result":
			ref = req.optString("payParam").substring(req.optString("payParam").indexOf('#') + 1);
			break;
		case "huajian/pay": {
			JSONObject trans = transactions.get("T" + req.optString("payParam").replaceAll(".*#S", ""));
			ref = trans == null ? "" : trans.has("orderId") ? trans.getString("orderId") + trans.optString("feeId")
					: trans.optString("payParam");
			break;
		}
		default:
			return reply.put("status", 1).put("code", 1).put("message", "unknown request " + path);
		}
		if (ref.isEmpty() && path.equals("purchase")) {
			ref = "T" + (++serial);
			transactions.put(ref, req.put("path", path));
		}
		if (!paying) {
			return reply.put("code", 1).put("message", "refused: not paid");
		}
		JSONObject trans = ref.isEmpty() ? null : transactions.get(ref);
		if (trans != null && !trans.optBoolean("settled")) {
			trans.put("settled", true);
			if (sessions.containsValue(payer)) {
				balances.put(payer, balances.get(payer) + trans.optInt("amount"));
			}
			record(payer, "charge " + ref + " " + trans.optInt("amount"));
			return reply.put("transId", ref);
		}
		for (Map.Entry<String, JSONObject> order : orders.entrySet()) {
			if (ref.equals(order.getKey() + order.getValue().optString("feeId"))) {
				return settleOrder(reply, order.getKey(), payer, req.optInt("amount"));
			}
		}
		return reply.put("code", 2).put("message", "unknown order or transaction " + ref);
	}

	private JSONObject settleOrder(JSONObject reply, String orderId, String payer, int amount) throws Exception {
		JSONObject order = orders.remove(orderId);
		if (order == null) {
			return reply.put("code", 2).put("message", "unknown order " + orderId);
		}
		record(payer, "pay " + orderId + " " + amount);
		record(payer + "#feeTypes", String.valueOf(order.getInt("feeType")));
		return reply;
	}

	private void record(String payer, String line) {
		if (!history.containsKey(payer)) {
			history.put(payer, new ArrayList<String>());
		}
		history.get(payer).add(line);
	}

	private static String joined(List<String> lines) {
		return lines == null ? "" : TextUtils.join("#", lines);
	}
}
