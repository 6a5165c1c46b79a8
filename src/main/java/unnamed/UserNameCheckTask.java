/*
 * Asks the server whether a login name is registered and routes the user to the matching screen.
 * The constructor builds and encrypts a CheckUserName.Req message. doInBackground sends it and
 * polls MicopaymentGlobalInfo.responseXml for the reply. onPostExecute then reads the parsed
 * result from MicopaymentGlobalInfo.orderRequest and stores the chosen route in channelType, which
 * navigateNext switches on.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import cn.torsazo.vpay.activity.VPayInformationActivity;
import cn.torsazo.vpay.activity.VPayUserNameActivity;
import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

public class UserNameCheckTask extends AsyncTask<Integer, Integer, UserNameResponse> {
	String requestXml;
	String encryptedRequest;

	public UserNameCheckTask(String pluginSerialNo, String loginName) {
		this.requestXml = "";
		this.encryptedRequest = "";
		// Only loginName is escaped; the merchant and terminal values are inserted as they are.
		this.requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<vpay application=\"CheckUserName.Req\" version=\"1.0.0\" pluginSerialNo=\""
				+ pluginSerialNo + "\" pluginVersion=\"1.0.0\" terminalModel=\""
				+ MicopaymentGlobalInfo.terminalModel + "\" terminalOs=\""
				+ MicopaymentGlobalInfo.terminalOs
				+ "\" terminalPhysicalNo=\""
				+ MicopaymentGlobalInfo.terminalPhysicalNo + "\">" + "<merchantId>"
				+ MicopaymentGlobalInfo.merchantId + "</merchantId>"
				+ "<loginName>"
				+ escapeXml(loginName)
				+"</loginName>"
				+"</vpay>";
		try {
			// On failure the error is printed and encryptedRequest keeps its initial value.
			this.encryptedRequest = Utils.encryptRequest(requestXml);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/** 转义XML特殊字符 */
	static String escapeXml(String text) {
		if (text == null) {
			return null;
		}
		// Same transform as the private copy in RegisterBindTask: & goes first so the later
		// entities are not escaped twice, and null input returns null.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	@Override
	protected UserNameResponse doInBackground(Integer... params) {
		Utils.log("我的用户验证报文：", this.requestXml);
		HttpRequest requestData = Utils.sendRequest(MicopaymentGlobalInfo.serverUrl
				+"vpay/v!deal.ac", encryptedRequest);
		MicopaymentGlobalInfo.networkHelper = new RequestExecutor(
				MicopaymentGlobalInfo.appContext);
		// refundData acts as a cancel signal for the loop below: once it becomes null, the task
		// returns null right away.
		MicopaymentGlobalInfo.refundData = requestData;
		MicopaymentGlobalInfo.networkHelper.submit(requestData);
		int count = 0;
		while (MicopaymentGlobalInfo.responseXml == null) {
			if (MicopaymentGlobalInfo.refundData == null) {
				MicopaymentGlobalInfo.refundData = null;
				return null;
			} else {
				// Allows up to 201 sleeps of 200 ms, about 40 s, before giving up with responseXml
				// still null.
				if (count > 200) {
					break;
				}
				count++;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
		UserNameResponse response = null;
		if (MicopaymentGlobalInfo.responseXml == null) {
			response = null;
		} else {
			if (MicopaymentGlobalInfo.responseXml != null) {

				Utils.log("获取的用户验证报文：", MicopaymentGlobalInfo.responseXml + "");
				boolean isValid = Utils
						.isValidResponse(MicopaymentGlobalInfo.responseXml);
				if (!isValid) {
					// Cleared so the next request's polling loop does not take this invalid reply
					// as its own.
					MicopaymentGlobalInfo.responseXml = null;
					return null;
				}
			}
			Utils.log("获取的用户验证报文：", MicopaymentGlobalInfo.responseXml + "");
			// responseType is a shared static set just before parseXml, so no other task may
			// change it between these lines.
			XmlParser.responseType = "checkusername";
			ResponseXmlHandler responseXmlHandler = (ResponseXmlHandler) XmlParser
					.parseXml(MicopaymentGlobalInfo.responseXml,
							new ResponseXmlHandler());
			// Kept in the static orderRequest, which onPostExecute reads instead of its parameter;
			// both refer to the same object.
			MicopaymentGlobalInfo.orderRequest = responseXmlHandler
					.getCheckUserInfo();
			MicopaymentGlobalInfo.responseXml = null;
			response = MicopaymentGlobalInfo.orderRequest;
		}
		return response;
	}

	/**
	 * channelType must be a decimal string, or parseInt throws NumberFormatException. Values other
	 * than 1 and 2 do nothing.
	 */
	public void navigateNext() {
		Intent intent = new Intent();
		// The SDK string is the API level, and the zoom transition is applied only from level 5.
		int androidVersion = Integer.valueOf(Build.VERSION.SDK);
		switch (Integer.parseInt(MicopaymentGlobalInfo.channelType)) {
		case 1:
			intent.setClass(MicopaymentGlobalInfo.appContext,
					VPayInformationActivity.class);
			// The current activity finishes right after, so FORWARD_RESULT hands its pending
			// result request to the new screen.
			MicopaymentGlobalInfo.activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			if (androidVersion >= 5) {
				MicopaymentGlobalInfo.activity.overridePendingTransition(
						Utils.getResourceId(Utils.context,
								"anim", "vpay_zoom"), Utils.getResourceId(
								Utils.context, "anim", "vpay_zoom"));
			}
			MicopaymentGlobalInfo.activity.finish();
			break;
		case 2:
			intent.setClass(MicopaymentGlobalInfo.appContext,
					VPayUserNameActivity.class);
			MicopaymentGlobalInfo.activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			if (androidVersion >= 5) {
				MicopaymentGlobalInfo.activity.overridePendingTransition(
						Utils.getResourceId(Utils.context,
								"anim", "vpay_zoom"), Utils.getResourceId(
								Utils.context, "anim", "vpay_zoom"));
			}
			MicopaymentGlobalInfo.activity.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPostExecute(UserNameResponse response) {
		// A null result covers cancel, timeout and invalid replies, and all of them are reported
		// as a connection error.
		if (response == null) {
			// 传输失败或者解析出错
			Utils.hideLoading();
			String title = MicopaymentGlobalInfo.appContext.getResources()
					.getString(Utils.getResourceId(Utils.context, "string", "vpay_error"));
			String message = MicopaymentGlobalInfo.appContext.getResources()
					.getString(Utils.getResourceId(Utils.context, "string", "vpay_connect_error"));
			Utils.showAlert(title, message);
		} else {
			Utils.hideLoading();
			// Status 0000 means the check ran. Code 0 leads to the information screen with payType
			// 02, and code 1 leads to the user-name screen. Any other code only hides the loading
			// indicator.
			if ("0000".equals(MicopaymentGlobalInfo.orderRequest.getStatus())) {
				if ("0".equals(MicopaymentGlobalInfo.orderRequest.getCode())) {
					MicopaymentGlobalInfo.channelType = "1";
                    MicopaymentGlobalInfo.payType = "02";
					navigateNext();
				} else if ("1".equals(MicopaymentGlobalInfo.orderRequest
						.getCode())) {
					MicopaymentGlobalInfo.channelType = "2";
					navigateNext();
				}
			} else {
				String title = MicopaymentGlobalInfo.appContext.getResources()
						.getString(Utils.getResourceId(Utils.context, "string", "vpay_prompt"));
				Utils.showAlert(title, "业务错误！");
			}
		}
	}

}
