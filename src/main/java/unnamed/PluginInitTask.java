/*
 * Builds an XML plugin-init request from global settings, encrypts it once in the constructor, and
 * on the background thread submits it and polls a shared static field until a reply arrives. The
 * reply is checked and parsed into a CardDetail stored in MicopaymentGlobalInfo.orderData, then
 * handed to handleInitResult on the UI thread. That method branches on the response code: it may
 * save the base64-decoded, re-encrypted config and start a follow-up task, open the next screen
 * through openNextActivity, start a user-name check, or show an alert. Nearly all state lives in
 * MicopaymentGlobalInfo, so responseXml must be null before a run starts, or the wait ends at once
 * with a stale reply.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import cn.torsazo.vpay.activity.VPayInformationActivity;
import cn.torsazo.vpay.activity.VPayPhonecheckActivity;
import cn.torsazo.vpay.activity.VPayUserNameActivity;
import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

/**
 * AsyncTask that posts the plugin init request off the UI thread, then picks the next step from
 * the respCode in the parsed response.
 */
public class PluginInitTask extends AsyncTask {

	/**
	 * The plain XML is kept for logging; encryptedRequest is what is actually sent.
	 */
	String requestXml = "";
	String encryptedRequest = "";

	/**
	 * Every value is read from MicopaymentGlobalInfo here, so globals changed after construction
	 * do not reach the request. If encryptRequest throws, the trace is printed and
	 * encryptedRequest keeps its initial value.
	 */
	public PluginInitTask(String pluginSerialNo) {
		requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
				"<vpay" +
				" application=\"PluginInit.Req\"" +
				" version=\"1.0.0\"" +
				" pluginSerialNo=\"" + pluginSerialNo + "\"" +
				" pluginVersion=\"02-02-1.0.0\"" +
				" terminalModel=\"" + MicopaymentGlobalInfo.terminalModel + "\"" +
				" terminalOs=\"" + MicopaymentGlobalInfo.terminalOs + "\"" +
				" terminalPhysicalNo=\"" + MicopaymentGlobalInfo.terminalPhysicalNo + "\"" +
				">" +
				"<configVersion>" + MicopaymentGlobalInfo.configVersion + "</configVersion>" +
				"<merchantId>" + MicopaymentGlobalInfo.merchantId + "</merchantId>" +
				"<merchantOrderId>" + MicopaymentGlobalInfo.merchantOrderId + "</merchantOrderId>" +
				"<merchantOrderTime>" + MicopaymentGlobalInfo.merchantOrderTime + "</merchantOrderTime>" +
				"</vpay>";

		try {
			encryptedRequest = Utils.encryptRequest(requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the background thread and blocks until MicopaymentGlobalInfo.responseXml holds a
	 * response. Returns null on timeout, when refundData is cleared, or when the response fails
	 * validation. The varargs are ignored.
	 */
	protected CardDetail sendInitRequest(Integer... params) {
		// The path is appended directly, so serverUrl has to end with a separator.
		String url = MicopaymentGlobalInfo.serverUrl + "vpay/v!deal.ac";
		
		Utils.log("我的初始化1报文：", requestXml);
		HttpRequest initRequest = Utils.sendRequest(url, encryptedRequest);
		// Each run replaces any earlier RequestExecutor held in networkHelper.
		MicopaymentGlobalInfo.networkHelper = new RequestExecutor(MicopaymentGlobalInfo.appContext);
		// refundData points at the in-flight request before it is submitted; if anything sets it
		// to null while waiting, the loop below returns null at once.
		MicopaymentGlobalInfo.refundData = initRequest;
		MicopaymentGlobalInfo.networkHelper.submit(initRequest);
		// Poll every 200 ms for the response, giving up after about 200 tries
		int loopCount = 0;
		// The loop sleeps once for each loopCount from 0 to 200, so it waits 201 × 200 ms, about
		// 40 seconds, before breaking out with no reply.
		while (MicopaymentGlobalInfo.responseXml == null) {
			if (MicopaymentGlobalInfo.refundData == null) {
				MicopaymentGlobalInfo.refundData = null;
				return null;
			}
			if (loopCount > 200) break;
			loopCount++;
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (MicopaymentGlobalInfo.responseXml == null) {
			return null;
		}
		if (MicopaymentGlobalInfo.responseXml != null) {
			Utils.log("获取的初始化1报文：", MicopaymentGlobalInfo.responseXml + "");
			// A reply that fails isValidResponse is cleared so a later run cannot pick it up.
			if (!Utils.isValidResponse(MicopaymentGlobalInfo.responseXml)) {
				MicopaymentGlobalInfo.responseXml = null;
				return null;
			}
		}
		Utils.log("获取的初始化1报文：", MicopaymentGlobalInfo.responseXml + "");
		XmlParser.responseType = ActionNames.pluginInit;
		ResponseXmlHandler initHandler = new ResponseXmlHandler();
		// The parsed result is also kept in orderData, which handleInitResult reads for the
		// respCode and other fields instead of its parameter.
		MicopaymentGlobalInfo.orderData = ((ResponseXmlHandler) XmlParser.parseXml(MicopaymentGlobalInfo.responseXml, initHandler)).getBindInfo();
		CardDetail initResponse = MicopaymentGlobalInfo.orderData;
		// Clearing responseXml lets the next request wait for a fresh response.
		MicopaymentGlobalInfo.responseXml = null;
		return initResponse;
	}

	public void openNextActivity() {
		Intent nextIntent = new Intent();
		// Build.VERSION.SDK is a string; the zoom transition is only applied from API level 5.
		int sdkVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
		// Values 1, 2 and 3 open the phone check, user name and information screens, each
		// finishing the current activity after starting the next. Any other number does nothing,
		// and text that is not a number makes parseInt throw NumberFormatException.
		switch (Integer.parseInt(MicopaymentGlobalInfo.statusSuccessFlag)) {
		case 1:
			nextIntent.setClass(MicopaymentGlobalInfo.appContext, VPayPhonecheckActivity.class);
			MicopaymentGlobalInfo.activity.startActivity(nextIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			if (sdkVersion >= 5) {
				MicopaymentGlobalInfo.activity.overridePendingTransition(Utils.getResourceId(Utils.context, "anim", "vpay_zoom"),
						Utils.getResourceId(Utils.context, "anim", "vpay_zoom"));
			}
			MicopaymentGlobalInfo.activity.finish();
			break;
		case 2:
			nextIntent.setClass(MicopaymentGlobalInfo.appContext, VPayUserNameActivity.class);
			MicopaymentGlobalInfo.activity.startActivity(nextIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			if (sdkVersion >= 5) {
				MicopaymentGlobalInfo.activity.overridePendingTransition(Utils.getResourceId(Utils.context, "anim", "vpay_zoom"),
						Utils.getResourceId(Utils.context, "anim", "vpay_zoom"));
			}
			MicopaymentGlobalInfo.activity.finish();
			break;
		case 3:
			nextIntent.setClass(MicopaymentGlobalInfo.appContext, VPayInformationActivity.class);
			MicopaymentGlobalInfo.activity.startActivity(nextIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			if (sdkVersion >= 5) {
				MicopaymentGlobalInfo.activity.overridePendingTransition(Utils.getResourceId(Utils.context, "anim", "vpay_zoom"),
						Utils.getResourceId(Utils.context, "anim", "vpay_zoom"));
			}
			MicopaymentGlobalInfo.activity.finish();
			break;
		}
	}

	// 显示消息
	public void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MicopaymentGlobalInfo.appContext);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new PositiveClickListener(this));
		builder.setOnCancelListener(new ExitCancelListener(this));
		builder.show();
	}

	/**
	 * Runs on the UI thread. A null result shows the connection error. Otherwise respCode "0005"
	 * stores the decrypted config file and starts PluginReinitTask. "0000" keeps the session
	 * id and then either opens phone check or checks the user name. Any other respCode shows
	 * the server's error message.
	 */
	protected void handleInitResult(CardDetail cardDetail) {
		if (cardDetail == null) {
			showAlert(
					MicopaymentGlobalInfo.appContext.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_error")),
					MicopaymentGlobalInfo.appContext.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_connect_error")));
			Utils.hideLoading();
		} else {
			Utils.hideLoading();
			// needConfirm is set for every non-null reply, whatever its respCode.
			MicopaymentGlobalInfo.needConfirm = true;

			if ("0005".equals(MicopaymentGlobalInfo.orderData.getRespCode())) {
				// The decoded bytes become a String in the platform charset, are encrypted with
				// serialNoKey and stored under the key "content" before the cache is cleared.
				byte[] config = Base64.decode(MicopaymentGlobalInfo.orderData.getConfigFile().getBytes(), 0);
				String encryptedConfig = Utils.encrypt(new String(config), MicopaymentGlobalInfo.serialNoKey.getBytes());
				Utils.saveToPrefs(MicopaymentGlobalInfo.prefsName, "content", encryptedConfig);
				Utils.clearCache();
				// If accountNo is empty, accountName keeps its earlier value and PluginReinitTask
				// receives that.
				String pluginSerialNo = MicopaymentGlobalInfo.accountNo;
				if (!"".equals(pluginSerialNo)) {
					String encryptedSerialNo = Utils.encrypt(pluginSerialNo, MicopaymentGlobalInfo.serialNoKey.getBytes());
					// Preferences get the encrypted name, while the global keeps the plain one.
					SharedPreferences prefs = MicopaymentGlobalInfo.appContext.getSharedPreferences("vpay_pluginSerialNo_info", Context.MODE_PRIVATE);
					prefs.edit().putString("vpay_pluginSerialNo", encryptedSerialNo).commit();
					MicopaymentGlobalInfo.accountName = pluginSerialNo;
				}
				new PluginReinitTask(this, MicopaymentGlobalInfo.accountName).execute(new Integer[0]);
			} else if ("0000".equals(MicopaymentGlobalInfo.orderData.getRespCode())) {
				MicopaymentGlobalInfo.sessionId = MicopaymentGlobalInfo.orderData.getSessionId();
				String pluginSerialNo = MicopaymentGlobalInfo.accountNo;
				if (!"".equals(pluginSerialNo)) {
					String encryptedSerialNo = Utils.encrypt(pluginSerialNo, MicopaymentGlobalInfo.serialNoKey.getBytes());
					SharedPreferences prefs = MicopaymentGlobalInfo.appContext.getSharedPreferences("vpay_pluginSerialNo_info", Context.MODE_PRIVATE);
					prefs.edit().putString("vpay_pluginSerialNo", encryptedSerialNo).commit();
					MicopaymentGlobalInfo.accountName = pluginSerialNo;
				}
				// Only an 11-character saved mobile number leads to the user-name check; a
				// 10-character one, for example, sets flag 1 and goes straight to the phone check
				// screen.
				if ("".equals(MicopaymentGlobalInfo.savedMobileNumber) || MicopaymentGlobalInfo.savedMobileNumber.length() != 11) {
					MicopaymentGlobalInfo.statusSuccessFlag = "1";
					openNextActivity();
				} else {
					UserNameCheckTask checkUserTask = new UserNameCheckTask(MicopaymentGlobalInfo.accountName, MicopaymentGlobalInfo.savedMobileNumber);
					checkUserTask.execute(new Integer[0]);
				}
			} else {
				showAlert(
						MicopaymentGlobalInfo.appContext.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
						MicopaymentGlobalInfo.orderData.getRespDesc());
			}

		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return sendInitRequest();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleInitResult((CardDetail) result);
	}

}
