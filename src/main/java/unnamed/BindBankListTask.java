/*
 * Fetches the user's bound bank cards from the server. From the reply it either starts a payment
 * with one chosen card, opens the information page when no card is bound, or asks for a new
 * captcha on an error code. The constructor builds and encrypts the request. doInBackground posts
 * it and polls the shared response slot in MicopaymentGlobalInfo. onPostExecute picks the branch
 * on the UI thread. The parsed list, the chosen card and the flags travel through static fields of
 * MicopaymentGlobalInfo, which every request task in this package shares.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import cn.torsazo.vpay.activity.VPayInformationActivity;
import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

import java.util.List;

public class BindBankListTask extends AsyncTask<Integer, Integer, List> {
	/**
	 * Plain request text, used only for the masked log line; the encrypted form is what is sent.
	 */
	String requestXml = "";
	/**
	 * Stays empty if encryption in the constructor throws, and that empty string is then passed to
	 * sendRequest.
	 */
	String encryptedRequest = "";

	@Override
	protected void onPreExecute() {
		// Shows the loading indicator; every path of handleBankCardList hides it again.
		Utils.showLoading(MicopaymentGlobalInfo.appContext, false);
	}

	@Override
	protected List doInBackground(Integer... integers) {
		return requestBankCards(integers);
	}

	@Override
	protected void onPostExecute(List list) {
		handleBankCardList(list);
	}

	// 构造的是获取银行卡列表报文
	public BindBankListTask(String serialNo, String loginName, String password,
			String validateCode) {
		// The password, captcha and login name go through escapeXml before insertion, while the
		// terminal and merchant globals are inserted as they are.
		String tempXml = "";
		tempXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<vpay application=\"GetPanBankBindList.Req\" version=\"1.0.0\" pluginSerialNo=\""
				+ serialNo
				+ "\" pluginVersion=\""
				+ "1.0.0"
				+ "\" terminalModel=\""
				+ MicopaymentGlobalInfo.terminalModel
				+ "\" terminalOs=\""
				+ MicopaymentGlobalInfo.terminalOs
				+ "\" terminalPhysicalNo=\""
				+ MicopaymentGlobalInfo.terminalPhysicalNo
				+ "\"><merchantId>"
				+ MicopaymentGlobalInfo.merchantId
				+ "</merchantId><password>"
				+ UserNameCheckTask.escapeXml(password)
				+ "</password><validateCode>"
				+ UserNameCheckTask.escapeXml(validateCode)
				+ "</validateCode><loginName>"
				+ UserNameCheckTask.escapeXml(loginName)
				+ "</loginName></vpay>";
		this.requestXml = tempXml;
		try {
			encryptedRequest = Utils.encryptRequest(tempXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the background thread. The regex masks only the password element in the logged copy,
	 * so <password>abc</password> is logged as <password>***</password>; the encrypted request is
	 * untouched. Returns the parsed card list, or null on cancel, timeout or an invalid reply.
	 */
	protected List requestBankCards(Integer... params) {

		// 日志中隐藏密码
		Utils.log("我的获取银行卡列表报文：", requestXml.replaceAll(
				"<password>[^<]*</password>", "<password>***</password>"));
		HttpRequest req = Utils.sendRequest(MicopaymentGlobalInfo.serverUrl
				+ "vpay/v!deal.ac", encryptedRequest);
		// A new executor is made for each request. refundData holds the request so that
		// CancelRequestListener can flag it and clear the field.
		MicopaymentGlobalInfo.networkHelper = new RequestExecutor(
				MicopaymentGlobalInfo.appContext);
		MicopaymentGlobalInfo.refundData = req;
		MicopaymentGlobalInfo.networkHelper.submit(req);

		// Polls every 200 ms and breaks once timeoutCount passes 200, that is after 201 sleeps,
		// about 40 seconds. If refundData is cleared meanwhile, as CancelRequestListener does on
		// cancel, the task returns null at once.
		int timeoutCount = 0;
		while (MicopaymentGlobalInfo.responseXml == null) {
			if (MicopaymentGlobalInfo.refundData == null) {
				MicopaymentGlobalInfo.refundData = null;
				return null;
			}
			if (timeoutCount > 200) {
				break;
			} else {
				timeoutCount++;
			}

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Still null after the loop means the wait ran out.
		if (MicopaymentGlobalInfo.responseXml == null) {
			return null;
		}
		if (MicopaymentGlobalInfo.responseXml != null) {
			Utils.log("获取的银行卡列表报文：",
					MicopaymentGlobalInfo.responseXml + "");
			boolean validResponse = Utils
					.isValidResponse(MicopaymentGlobalInfo.responseXml);
			if (!validResponse) {
				// Cleared so a rejected reply is not taken by a later task's wait loop as its own
				// response.
				MicopaymentGlobalInfo.responseXml = null;
				return null;
			}
		}
		Utils.log("获取的银行卡列表报文：",
				MicopaymentGlobalInfo.responseXml + "");
		// Each task sets its own kind on the shared parser static before parsing: getPanBankList
		// here, pay in PaymentTask, validateCodeUrl in VerifyCodeTask.
		XmlParser.responseType = ActionNames.getPanBankList;
		ResponseXmlHandler handlerInstance = new ResponseXmlHandler();
		XmlParser.parseXml(MicopaymentGlobalInfo.responseXml, handlerInstance);
		MicopaymentGlobalInfo.itemList = handlerInstance.getPanList();
		MicopaymentGlobalInfo.responseInfo = handlerInstance.getResponseInfo();
		// Resetting the shared slot leaves it null for the next request's wait loop.
		MicopaymentGlobalInfo.responseXml = null;
		return MicopaymentGlobalInfo.itemList;
	}

	protected void handleBankCardList(List resultList) {
		// Null covers cancel, timeout and an invalid reply alike, so all three show the same
		// connection error.
		if (resultList == null) {
			showAlert(
					MicopaymentGlobalInfo.appContext
							.getResources()
							.getString(
									Utils.getResourceId(Utils.context,
											"string", "vpay_error")),
					MicopaymentGlobalInfo.appContext
							.getResources()
							.getString(
									Utils.getResourceId(Utils.context,
											"string",
											"vpay_connect_error")));
			Utils.hideLoading();
			return;
		}

		// Only response code 0000 counts as success; the list read below is itemList, the same
		// object that was returned.
		if ("0000".equals(MicopaymentGlobalInfo.responseInfo.getResponseCode())) {
			if (MicopaymentGlobalInfo.itemList.size() > 0) {
				for (int i = 0; i < MicopaymentGlobalInfo.itemList.size(); i++) {
					PanInfoData bean = (PanInfoData) MicopaymentGlobalInfo.itemList
							.get(i);
					// Takes the first card flagged default and otherwise falls back to the last
					// one. With three cards and none flagged, i reaches 2 and that card is used.
					// If the card at index 1 is flagged, it is used and the loop stops.
					if ("1".equals(bean.getIsDefault()) || i == MicopaymentGlobalInfo.itemList.size() - 1) {
						MicopaymentGlobalInfo.panType = bean.getPanType();
						MicopaymentGlobalInfo.panBank = bean.getPan();
						MicopaymentGlobalInfo.cardNumber = bean.getBindId();
						MicopaymentGlobalInfo.mobileNumber = bean.getPhone();

						MicopaymentGlobalInfo.payType = "00";
						MicopaymentGlobalInfo.statusSuccessFlag = "2";
						// Arguments map by position. accountName is the serial number and the bind
						// id fills the card slot. The mobile number fills both the login-name and
						// the mobile slots, and the last five fields are empty.
						new PaymentTask(MicopaymentGlobalInfo.accountName,
								"00", MicopaymentGlobalInfo.cardNumber,
								MicopaymentGlobalInfo.mobileNumber,
								MicopaymentGlobalInfo.loginPassword,
								MicopaymentGlobalInfo.mobileNumber, "", "", "", "",
								"").execute();
						break;
					}
				}
			} else {
				// With no bound card, flag 3 makes openInformationPage open the information
				// screen.
				MicopaymentGlobalInfo.payType = "01";
				MicopaymentGlobalInfo.statusSuccessFlag = "3";
				openInformationPage();
			}
		} else {
			Utils.showAlert(MicopaymentGlobalInfo.appContext
					.getResources()
					.getString(
							Utils.getResourceId(Utils.context, "string",
									"vpay_prompt")),
					MicopaymentGlobalInfo.responseInfo.getResponseMessage());
			// On an error code the captcha row is shown, both inputs are cleared and a fresh
			// captcha image is requested.
			MicopaymentGlobalInfo.captchaRow.setVisibility(View.VISIBLE);
			MicopaymentGlobalInfo.captchaButton.setText("");
			MicopaymentGlobalInfo.passwordButton.setText("");
			new VerifyCodeTask(MicopaymentGlobalInfo.accountName).execute();
		}
		Utils.hideLoading();
	}

	public void openInformationPage() {
		Intent intent = new Intent();
		// Build.VERSION.SDK is the API level as a string; custom transitions are applied only from
		// level 5.
		int sdkVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
		// Only flag 3 does anything. Any other number falls through, and a non-numeric flag makes
		// parseInt throw NumberFormatException.
		int flag = Integer
				.parseInt(MicopaymentGlobalInfo.statusSuccessFlag);
		switch (flag) {
		case 3:
			intent.setClass(MicopaymentGlobalInfo.appContext,
					VPayInformationActivity.class);
			// FLAG_ACTIVITY_FORWARD_RESULT hands the current activity's pending result request on
			// to the new screen before the current one finishes.
			MicopaymentGlobalInfo.activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			if (sdkVersion >= 5) {
				MicopaymentGlobalInfo.activity.overridePendingTransition(
						Utils.getResourceId(Utils.context, "anim",
								"vpay_zoom"), Utils.getResourceId(
								Utils.context, "anim", "vpay_zoom"));
			}
			MicopaymentGlobalInfo.activity.finish();
			break;
		}
	}

	public void showAlert(String title, String content) {
		AlertDialog.Builder b = new AlertDialog.Builder(MicopaymentGlobalInfo.appContext)
				.setTitle(title).setMessage(content);
		b.setPositiveButton("OK", new DialogDismissListener(this));
		b.show();
	}

}
