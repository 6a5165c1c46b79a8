// Stand-in for the vpay card-payment server: a loopback HTTP server that answers the plug-in's
// nine requests (POST vpay/v!deal.ac, the XML in Base64) and serves the captcha image. Its answers
// come from what it is sent and what it holds: orders, cards and users it was told of, one session
// per plug-in serial number, the SMS codes it "sent" and the captcha codes it drew. A payment is
// refused ("unpaid") unless approvePayments(true) was called.
package cn.torsazo.vpay.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VPayServer {
	static final String CONFIG_VERSION = "1";

	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String[]> orders = new HashMap<>();
	private final Map<String, String[]> cards = new HashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, List<String[]>> bound = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, String> captchas = new HashMap<>();
	private final String publicKey;
	private boolean approve;
	private int serials;

	public VPayServer(int port) throws Exception {
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(1024);
		publicKey = Base64.getEncoder().encodeToString(keys.generateKeyPair().getPublic().getEncoded());
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/vpay/", this::handle);
		http.start();
	}

	/** The address to set as the plug-in's serverUrl. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized void addOrder(String merchantId, String orderId, String merchantName, String amount, String desc) {
		orders.put(merchantId + "/" + orderId, new String[] { merchantName, amount, desc });
	}

	/** A card the issuing banks know: panType 00 debit or 01 credit. */
	public synchronized void addCard(String pan, String panType, String bankId, String bankName) {
		cards.put(pan, new String[] { panType, bankId, bankName });
	}

	public synchronized void addUser(String loginName, String password, String pan) {
		passwords.put(loginName, password);
		bind(loginName, pan);
	}

	public synchronized void approvePayments(boolean approve) {
		this.approve = approve;
	}

	/** What the payer's phone received. */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	public synchronized String captcha(String serial) {
		return captchas.get(serial);
	}

	public synchronized boolean isBound(String loginName, String pan) {
		for (String[] card : bound.getOrDefault(loginName, new ArrayList<>())) {
			if (card[1].equals(pan)) {
				return true;
			}
		}
		return false;
	}

	private void bind(String loginName, String pan) {
		List<String[]> list = bound.computeIfAbsent(loginName, k -> new ArrayList<>());
		if (cards.containsKey(pan) && !isBound(loginName, pan)) {
			list.add(new String[] { "B" + (list.size() + 1) + "-" + loginName + "-" + pan.substring(pan.length() - 4), pan });
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		String type = "text/xml; charset=UTF-8";
		try {
			if (exchange.getRequestURI().getPath().endsWith("captcha.png")) {
				reply = png(captchaOf(String.valueOf(exchange.getRequestURI().getQuery())));
				type = "image/png";
			} else {
				byte[] body = exchange.getRequestBody().readAllBytes();
				String xml = new String(Base64.getDecoder().decode(new String(body, StandardCharsets.US_ASCII).trim()),
						StandardCharsets.UTF_8);
				reply = answer(xml).getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, reply.length);
		} catch (Exception e) {
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(400, reply.length);
		}
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	synchronized String answer(String xml) throws Exception {
		Element req = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		String app = req.getAttribute("application");
		String serial = req.getAttribute("pluginSerialNo");
		String session = sessions.get(serial);
		StringBuilder out = new StringBuilder();
		String code = "0000";
		String desc = "成功";
		switch (app) {
		case "PluginInit.Req": {
			if (serial.isEmpty()) {
				serial = "VP" + (++serials) + Long.toHexString(random.nextLong());
			}
			String[] order = orders.get(text(req, "merchantId") + "/" + text(req, "merchantOrderId"));
			if (order == null) {
				code = "0010";
				desc = "订单不存在";
			} else if (!CONFIG_VERSION.equals(text(req, "configVersion"))) {
				code = "0005";
				desc = "请更新配置";
				String config = "<config version=\"" + CONFIG_VERSION + "\"><frontPubKey version=\"1\"><oneline>" + publicKey
						+ "</oneline></frontPubKey><upopPubKey version=\"1\"><oneline>" + publicKey + "</oneline></upopPubKey></config>";
				tag(out, "configVersion", CONFIG_VERSION);
				tag(out, "configFile", Base64.getEncoder().encodeToString(config.getBytes(StandardCharsets.UTF_8)));
				tag(out, "configFileHash", md5(config));
			} else {
				session = Long.toHexString(random.nextLong());
				sessions.put(serial, session);
				tag(out, "sessionID", session);
				tag(out, "merchantId", text(req, "merchantId"));
				tag(out, "merchantOrderId", text(req, "merchantOrderId"));
				tag(out, "merchantOrderTime", text(req, "merchantOrderTime"));
				tag(out, "merchantName", order[0]);
				tag(out, "merchantOrderAmt", order[1]);
				tag(out, "merchantOrderDesc", order[2]);
			}
			break;
		}
		case "GetMobileMac.Req": {
			String mobile = text(req, "mobileNumber");
			if (session == null) {
				code = "0002";
				desc = "会话已失效";
			} else {
				String sms = String.format("%06d", random.nextInt(1000000));
				smsCodes.put(mobile, sms);
				tag(out, "mobileNumber", mobile);
				tag(out, "mobileMac", md5(sms + session));
			}
			break;
		}
		case "CheckUserName.Req":
			tag(out, "isExist", passwords.containsKey(text(req, "loginName")) ? "1" : "0");
			break;
		case "GetPanInfo.Req": {
			String[] card = cards.get(text(req, "pan"));
			if (card == null) {
				code = "0012";
				desc = "不支持此卡";
			} else {
				tag(out, "panType", card[0]);
				tag(out, "panBankId", card[1]);
				tag(out, "panBank", card[2]);
				tag(out, "isAvailable", "1");
			}
			break;
		}
		case "GetPanBankBindList.Req": {
			String login = text(req, "loginName");
			if (!checkPassword(serial, login, text(req, "password"), text(req, "validateCode"))) {
				code = "0004";
				desc = "用户密码错误";
				break;
			}
			out.append("<list>");
			List<String[]> list = bound.getOrDefault(login, new ArrayList<>());
			for (int i = 0; i < list.size(); i++) {
				String pan = list.get(i)[1];
				String[] card = cards.get(pan);
				out.append("<panItem>");
				tag(out, "bindId", list.get(i)[0]);
				tag(out, "panType", card[0]);
				tag(out, "panBankId", card[1]);
				tag(out, "panBank", card[2]);
				tag(out, "pan", pan.substring(0, 4) + "****" + pan.substring(pan.length() - 4));
				tag(out, "mobileNumber", login);
				tag(out, "isDefault", i == 0 ? "1" : "0");
				out.append("</panItem>");
			}
			out.append("</list>");
			break;
		}
		case "GetVerifyCode.Req":
			captchas.put(serial, String.format("%04d", random.nextInt(10000)));
			tag(out, "validateCodeUrl", "vpay/captcha.png");
			break;
		case "QPay.Req": {
			String login = text(req, "loginName");
			String[] order = orders.get(text(req, "merchantId") + "/" + text(req, "merchantOrderId"));
			if ("00".equals(text(req, "payType")) && !checkPassword(serial, login, text(req, "password"), text(req, "validateCode"))) {
				code = "0004";
				desc = "支付密码错误";
			} else if (order == null || session == null) {
				code = "0010";
				desc = "订单不存在";
			} else if (!approve) {
				code = "0001";
				desc = "支付未成功";
			}
			tag(out, "merchantId", text(req, "merchantId"));
			tag(out, "merchantOrderId", text(req, "merchantOrderId"));
			tag(out, "merchantOrderTime", text(req, "merchantOrderTime"));
			tag(out, "merchantOrderAmt", order == null ? "0" : order[1]);
			tag(out, "cupsQid", "0000".equals(code) ? Long.toString(Math.abs(random.nextLong() % 1000000000000L)) : "");
			tag(out, "cupsTraceTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			break;
		}
		case "RegisterAndPanBind.Req": {
			String login = text(req, "loginName");
			if (passwords.containsKey(login)) {
				code = "0003";
				desc = "用户已存在";
			} else if (!cards.containsKey(text(req, "pan"))) {
				code = "0012";
				desc = "不支持此卡";
			} else {
				addUser(login, text(req, "password"), text(req, "pan"));
			}
			break;
		}
		case "PanBankBind.Req": {
			String login = text(req, "loginName");
			if (!passwords.containsKey(login) || !cards.containsKey(text(req, "pan"))) {
				code = "0003";
				desc = "用户或卡不存在";
			} else {
				bind(login, text(req, "pan"));
			}
			break;
		}
		default:
			code = "0099";
			desc = "未知请求";
		}
		tag(out, "respCode", code);
		tag(out, "respDesc", desc);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><vpay application=\"" + app.replace(".Req", ".Rsp")
				+ "\" pluginSerialNo=\"" + serial + "\">" + out + "</vpay>";
	}

	/** The user's password, and once a captcha was drawn for this plug-in, its code too, which it takes once. */
	private boolean checkPassword(String serial, String login, String password, String validateCode) {
		String captcha = captchas.get(serial);
		boolean ok = password.equals(passwords.get(login)) && (captcha == null || captcha.equals(validateCode));
		if (ok) {
			captchas.remove(serial);
		}
		return ok;
	}

	/** The code drawn for the session that the image request names ("sessionID=..."). */
	private synchronized String captchaOf(String query) {
		for (Map.Entry<String, String> session : sessions.entrySet()) {
			if (query.equals("sessionID=" + session.getValue())) {
				return captchas.getOrDefault(session.getKey(), "");
			}
		}
		return "";
	}

	private static String text(Element req, String name) {
		NodeList nodes = req.getElementsByTagName(name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	private static void tag(StringBuilder out, String name, String value) {
		out.append('<').append(name).append('>').append(value.replace("&", "&amp;").replace("<", "&lt;"))
				.append("</").append(name).append('>');
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** A 60x20 captcha plate with the code's digits drawn on it. */
	private static byte[] png(String code) throws IOException {
		BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x336699));
		g.fillRect(0, 0, 60, 20);
		g.setColor(Color.WHITE);
		g.drawString(code, 14, 15);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
