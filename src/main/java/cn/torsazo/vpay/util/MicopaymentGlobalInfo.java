/*
 * Holds the payment plug-in's shared state as static fields that screens, tasks and Utils read and
 * write directly, with no locking and no reset step, so each value lasts until some code
 * overwrites it. Order details, card entry, server replies and key material all live here. The
 * result builders turn the merchant fields plus payResult into the Pay.Rsp XML, which
 * Utils.returnResult later hands back through resultData. merchantId, merchantOrderId and
 * merchantOrderTime must be set before a result is built, or the text null appears in the XML.
 */
package cn.torsazo.vpay.util;

import android.app.Activity;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.CardDetail;
import unnamed.HttpRequest;
import unnamed.KeyValueBean;
import unnamed.OrderResponse;
import unnamed.PairHolder;
import unnamed.PayOrderInfo;
import unnamed.PayResult;
import unnamed.PayTaskLauncher;
import unnamed.PluginInfoHolder;
import unnamed.RequestExecutor;
import unnamed.UserNameResponse;

/**
 * 插件的全局信息: the state that the plug-in's screens and tasks share.
 */
public class MicopaymentGlobalInfo {
	/**
	 * The Activity that Utils.showAlert builds its dialogs on, so alerts appear on whichever
	 * screen stored itself here last.
	 */
	public static Activity activity;
	/**
	 * Utils takes resources and SharedPreferences from this, so it must be set before
	 * initResources, clearCache or saveToPrefs runs.
	 */
	public static Activity appContext;

	/** The one reply slot: HttpRequest puts the server's reply here, the waiting task takes it. */
	public static String responseXml;
	public static HttpRequest refundData;
	public static RequestExecutor networkHelper;
	public static PayTaskLauncher codeCountdown = new PayTaskLauncher();

	public static CardDetail orderData;
	public static PluginInfoHolder payOrderData;
	public static PayOrderInfo payOrderInfo;
	public static OrderResponse panInfo;
	public static KeyValueBean verifyCodeInfo;
	public static UserNameResponse orderRequest;
	public static PairHolder responseInfo;
	public static PayResult resultHandler;
	public static List itemList;

	public static RelativeLayout captchaRow;
	public static Button captchaButton;
	public static Button passwordButton;
	public static ProgressBar progressBar;

	public static int secondsLeft;
	public static int retryCount;

	public static boolean checkSign;
	public static boolean initialized;
	public static boolean needConfirm = true;
	public static boolean enabled;
	public static boolean smsCodeNotSent = true;
	public static boolean captchaShown;
	public static boolean showDialog = true;
	public static boolean supportsCancel;
	public static boolean finished;
	public static boolean inProgress;
	public static boolean inFrontPubKey;

	/** The vpay server's address, from the string vpay_server_url (the built-in one is hidden). */
	public static String serverUrl;
	public static String encodedConfigOne;
	public static String encodedConfigTwo;
	public static String decodedConfigOne;
	public static String encryptedKey;
	/**
	 * The SharedPreferences file in which initResources looks for the saved config under the key
	 * content.
	 */
	public static String prefsName = "vpay_config";

	public static String payerName;
	public static String terminalModel;
	public static String terminalOs;
	public static String terminalPhysicalNo;
	public static String orderXml;
	/**
	 * Key bytes for decrypting the saved config; while this is null, initResources skips the saved
	 * config entirely.
	 */
	public static String serialNoKey;
	public static String mobileKey;
	public static String accountName;
	public static String accountNo;
	public static String sessionId;
	public static String statusSuccessFlag;
	/**
	 * Filled by initResources from the getPayType value of the saved config; it keeps its old
	 * value when there is no config to read.
	 */
	public static String configVersion;
	public static String merchantId;
	public static String merchantOrderId;
	public static String merchantOrderTime;
	public static String orderSign;
	public static String savedMobileNumber = "";
	public static String mobileNumber = "";
	public static String cardNumber;
	public static String password;
	public static String validity;
	public static String cvn2;
	public static String panType;
	public static String panBankId;
	public static String cardLabel;
	public static String cardAvailable;
	public static String cardInfo;
	public static String panBank;
	public static String userPassword;
	public static String loginPassword;
	public static String channelType;
	public static String serviceCode;
	public static String msgExt = "";
	public static String misc = "";
	public static String merchantPublicCert = "";
	public static String payType;
	/**
	 * The same "2" that buildResult writes into payResult for a cancelled payment.
	 */
	public static String payStatusFail = "2";
	/**
	 * Set by the builders below: "1" when the server reply succeeded, "0" when it failed, "2" when
	 * the payer gave up.
	 */
	public static String payResult;
	public static String resultData;
	public static String userInput;
	public static String displayMode;
	public static String panText;
	public static String frontPubKey;
	public static String upopPubKey;

	/** 分 to 元: "1234" gives "12.34". */
	public static String formatAmount(String amount) {
		// Leading and trailing spaces are tolerated, but any other non-digit text throws
		// NumberFormatException, and null throws NullPointerException.
		long fen = Long.parseLong(amount.trim());
		// Integer division keeps the whole 元 and %02d pads the remaining 分: 1234 gives 12 and 34,
		// and 5 gives "0.05".
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	public static String formatDate(String pattern) {
		// A new SimpleDateFormat is built on each call, so no formatter is shared; the current
		// time uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** The result handed back to the host when the payer gives up. */
	public static String buildResult() {
		// payResult is set first because resultXml reads the shared field; respCode and respDesc
		// stay empty.
		payResult = "2";
		return resultXml("", "");
	}

	/** The result handed back to the host once the server has answered the payment. */
	public static String buildPayResultXml() {
		PluginInfoHolder reply = payOrderData;
		// Only the exact remark "0000" counts as success; any other remark, null included, gives
		// "0". payOrderData must already hold the reply, or this throws NullPointerException.
		payResult = "0000".equals(reply.getRemark()) ? "1" : "0";
		return resultXml(reply.getRemark(), reply.getFailReason());
	}

	private static String resultXml(String respCode, String respDesc) {
		// Plain string concatenation in a fixed element order; any null field becomes the text
		// null.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><vpay application=\"Pay.Rsp\">"
				+ "<merchantId>" + merchantId + "</merchantId>"
				+ "<merchantOrderId>" + merchantOrderId + "</merchantOrderId>"
				+ "<merchantOrderTime>" + merchantOrderTime + "</merchantOrderTime>"
				+ "<payResult>" + payResult + "</payResult>"
				+ "<respCode>" + respCode + "</respCode>"
				+ "<respDesc>" + respDesc + "</respDesc></vpay>";
	}
}
