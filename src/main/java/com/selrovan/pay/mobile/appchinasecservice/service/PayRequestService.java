/*
 * Each call to post runs one request on its own new thread. There, exchange converts the request's
 * public fields to JSON with toJson, adds the session fields from DataStore, and POSTs the result
 * to the server address plus the path. It then fills a new reply object from the JSON answer with
 * fill. The reply is posted back to the main looper for the listener. Any exception becomes a
 * reply with status and code -1 and the exception text as the message, so the listener always gets
 * exactly one reply.
 */
package com.selrovan.pay.mobile.appchinasecservice.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selrovan.pay.mobile.appchinasecservice.callback.RequestListener;
import com.selrovan.pay.mobile.appchinasecservice.utils.DataStore;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.request.ChargeRequest;
import com.selrovan.pay.mobile.protocol.request.LoginRequest;
import com.selrovan.pay.mobile.protocol.request.OrderRequest;
import com.selrovan.pay.mobile.protocol.request.PurchaseRequest;
import com.selrovan.pay.mobile.protocol.request.TransIdRequest;
import com.selrovan.pay.mobile.protocol.response.BaseResponse;
import com.selrovan.pay.mobile.protocol.response.LoginResponse;
import com.selrovan.pay.mobile.protocol.response.Response;
import com.selrovan.pay.mobile.protocol.response.TransIdResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the SDK's requests to the payment server: each request's public fields, with the session's
 * app id, token and page key, as a JSON object POSTed to the server address (string resource
 * selrovan_pay_server_url, unless the host sets another) plus the request's path. The reply's JSON fills the reply class's
 * public fields. Replies reach the listener on the UI thread; a failed request gives a reply of
 * the same class with status and code -1, never null.
 */
public final class PayRequestService {
	private static final PayRequestService INSTANCE = new PayRequestService();

	/**
	 * The path is appended with no separator, so this value, like the string resource, must end
	 * where a path can follow directly, e.g. with "/".
	 */
	private static String serverUrl;

	/**
	 * Bound to the main looper, so replies reach listeners on the UI thread whichever thread
	 * called post.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private PayRequestService() {
	}

	public static PayRequestService getInstance() {
		return INSTANCE;
	}

	/** Points the SDK at another payment server than its setting names. */
	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	/** Creates a bean-recharge order and gets its transaction id. */
	public void send(Context context, ChargeRequest request, RequestListener listener) {
		post("charge/order", request, TransIdResponse.class, listener);
	}

	public void send(Context context, LoginRequest request, RequestListener listener) {
		post("login", request, LoginResponse.class, listener);
	}

	public void requestTransId(Context context, TransIdRequest request, RequestListener listener) {
		post("transid", request, TransIdResponse.class, listener);
	}

	/** The transaction id of a carrier payment for the order. */
	public void requestTransId(Context context, OrderRequest request, RequestListener listener) {
		post("order/transid", request, TransIdResponse.class, listener);
	}

	public void sendCharge(Context context, ChargeRequest request, RequestListener listener) {
		post("charge", request, TransIdResponse.class, listener);
	}

	public void sendPurchase(Context context, PurchaseRequest request, RequestListener listener) {
		post("purchase", request, TransIdResponse.class, listener);
	}

	public void post(final String path, final Object request, final Class<? extends Response> replyType,
			final RequestListener listener) {
		// onStart runs right away on the calling thread, before the worker thread starts.
		listener.onStart();
		// No thread pool and no limit: each request gets its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Response reply = exchange(path, request, replyType);
				// The reply is computed off the UI thread, and only the listener call is posted to
				// it.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResponse(reply);
					}
				});
			}
		}).start();
	}

	private static Response exchange(String path, Object request, Class<? extends Response> replyType) {
		try {
			JSONObject body = toJson(request);
			DataStore session = DataStore.getInstance();
			// An appId already set on the request wins over the session's.
			if (!body.has("appId")) {
				body.putOpt("appId", session.getAppId());
			}
			// putOpt leaves out a null token. The page key is always sent.
			body.putOpt("token", session.getToken()).put("desKey", session.getDesKey());
			// Uses the host's override when one is set, and otherwise the string resource, which
			// needs ResourceUtil.init first.
			HttpURLConnection conn = (HttpURLConnection) new URL((serverUrl != null ? serverUrl
					: ResourceUtil.getString("selrovan_pay_server_url")) + path).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(chunk)) > 0;) {
				buf.write(chunk, 0, n);
			}
			in.close();
			// replyType needs a public no-argument constructor.
			Response reply = replyType.newInstance();
			fill(reply, new JSONObject(buf.toString("UTF-8")));
			return reply;
		} catch (Exception e) {
			try {
				// The failure reply is cast to BaseResponse to set code and message, so reply
				// classes are expected to extend it.
				Response reply = replyType.newInstance();
				reply.status = -1;
				((BaseResponse) reply).code = -1;
				((BaseResponse) reply).message = e.toString();
				return reply;
			} catch (Exception unexpected) {
				throw new RuntimeException(unexpected);
			}
		}
	}

	private static JSONObject toJson(Object object) throws Exception {
		JSONObject json = new JSONObject();
		// getFields returns public fields only, inherited ones included. Private fields are never
		// sent.
		for (Field field : object.getClass().getFields()) {
			// Static fields such as constants are skipped, so only per-request values are sent.
			if (Modifier.isStatic(field.getModifiers())) continue;
			Object value = field.get(object);
			// A null, String, Number or Boolean value is stored as is. Any other value is turned
			// into a nested object field by field.
			if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
				json.put(field.getName(), value);
			} else {
				json.put(field.getName(), toJson(value));
			}
		}
		return json;
	}

	private static void fill(Object target, JSONObject json) throws Exception {
		for (Field field : target.getClass().getFields()) {
			// A key missing from the reply leaves the field at the value its constructor gave it.
			if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())) continue;
			if (field.getType() == int.class) {
				field.setInt(target, json.getInt(field.getName()));
			} else if (field.getType() == String.class) {
				// A JSON null becomes a Java null rather than the string "null".
				field.set(target, json.isNull(field.getName()) ? null : json.getString(field.getName()));
			} else if (field.getType() == boolean.class) {
				field.setBoolean(target, json.getBoolean(field.getName()));
			} else {
				// Any other field type must be a class with a public no-argument constructor whose
				// JSON value is an object.
				Object value = field.getType().newInstance();
				fill(value, json.getJSONObject(field.getName()));
				field.set(target, value);
			}
		}
	}
}
