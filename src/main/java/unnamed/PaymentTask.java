/*
 * Sends a payment request built from card, login and order data, waits for the reply in the shared
 * response slot, and routes the user by the result code. The constructor assembles and encrypts
 * the request. doInBackground posts it and polls MicopaymentGlobalInfo.responseXml. onPostExecute
 * reads the parsed order info from payOrderData. Code 0000 stores the mobile number when checkSign
 * is set and opens the result page; 0004 reports a wrong payment password; any other code also
 * opens the result page.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import cn.torsazo.vpay.activity.VPayResultActivity;
import cn.torsazo.vpay.activity.VPayUserNameActivity;
import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

/**
 * 支付请求线程,向服务器请求支付报文相关处理
 *
 */
public class PaymentTask extends AsyncTask<Integer, Integer, PluginInfoHolder> {
	/**
	 * Plain request text, used only for the masked log line.
	 */
	String requestXml = "";
	String encryptedRequest = "";

	@Override
	protected void onPreExecute() {
		Utils.showLoading(MicopaymentGlobalInfo.appContext, false);
	}

	@Override
	protected PluginInfoHolder doInBackground(Integer... integers) {
		return requestPayment(integers);
	}

	@Override
	protected void onPostExecute(PluginInfoHolder result) {
		handlePaymentResult(result);
	}

	// 构造的是支付报文
	public PaymentTask(String serialNo, String payType, String pan,
			String loginName, String password, String mobileNumber, String mobileMac,
			String validateCode, String pin, String panDate, String cvv2) {
		// Only the constructor arguments are escaped. The merchant order fields, sign,
		// certificate, msgExt and misc from the globals go in as they are, and transTimeout and
		// backEndUrl are always sent empty.
		String tempXml = "";
		tempXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<vpay application=\"QPay.Req\" version=\"1.0.0\" pluginSerialNo=\""
				+ serialNo
				+ "\" pluginVersion=\""
				+ "1.0.0"
				+ "\" terminalModel=\""
				+ MicopaymentGlobalInfo.terminalModel
				+ "\" terminalOs=\""
				+ MicopaymentGlobalInfo.terminalOs
				+ "\" terminalPhysicalNo=\""
				+ MicopaymentGlobalInfo.terminalPhysicalNo
				+ "\">"

				+ "<payType>"
				+ payType
				+ "</payType>"
				+ "<pan>"
				+ UserNameCheckTask.escapeXml(pan)
				+ "</pan>"
				+ "<loginName>"
				+ UserNameCheckTask.escapeXml(loginName)
				+ "</loginName>"
				+ "<password>"
				+ UserNameCheckTask.escapeXml(password)
				+ "</password>"
				+ "<mobileNumber>"
				+ UserNameCheckTask.escapeXml(mobileNumber)
				+ "</mobileNumber>"
				+ "<mobileMac>"
				+ UserNameCheckTask.escapeXml(mobileMac)
				+ "</mobileMac>"
				+ "<validateCode>"
				+ UserNameCheckTask.escapeXml(validateCode)
				+ "</validateCode>" // 验证码
				+ "<pin>"
				+ UserNameCheckTask.escapeXml(pin)
				+ "</pin>"
				+ "<panDate>"
				+ UserNameCheckTask.escapeXml(panDate)
				+ "</panDate>"
				+ "<cvn2>"
				+ UserNameCheckTask.escapeXml(cvv2)
				+ "</cvn2>"
				+ "<merchantName>"
				+ MicopaymentGlobalInfo.orderData.getMerchantName()
				+ "</merchantName>"
				+ "<merchantId>"
				+ MicopaymentGlobalInfo.merchantId
				+ "</merchantId>"
				+ "<merchantOrderId>"
				+ MicopaymentGlobalInfo.orderData.getMerchantOrderId()
				+ "</merchantOrderId>"
				+ "<merchantOrderTime>"
				+ MicopaymentGlobalInfo.orderData.getMerchantOrderTime()
				+ "</merchantOrderTime>"
				+ "<merchantOrderAmt>"
				+ MicopaymentGlobalInfo.orderData.getMerchantOrderAmt()
				+ "</merchantOrderAmt>"
				+ "<merchantOrderDesc>"
				+ MicopaymentGlobalInfo.orderData.getMerchantOrderDesc()
				+ "</merchantOrderDesc>"
				+ "<transTimeout>"
				+ ""
				+ "</transTimeout>"
				+ "<backEndUrl>"
				+ ""
				+ "</backEndUrl>"
				+ "<sign>"
				+ MicopaymentGlobalInfo.orderSign
				+ "</sign>"
				+ "<merchantPublicCert>"
				+ MicopaymentGlobalInfo.merchantPublicCert
				+ "</merchantPublicCert>"
				+ "<msgExt>"
				+ MicopaymentGlobalInfo.msgExt
				+ "</msgExt>"
				+ "<misc>"
				+ MicopaymentGlobalInfo.misc + "</misc>"
				+ "</vpay>";

		this.requestXml = tempXml;
		try {
			// If encryption throws, encryptedRequest stays empty and that empty string is what
			// gets posted.
			encryptedRequest = Utils.encryptRequest(tempXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Background half of the task. The log regex keeps each tag name through the $1 group and
	 * blanks the content of the six listed elements, so <pin>1234</pin> is logged as
	 * <pin>***</pin>. Returns null on cancel, timeout or an invalid reply.
	 */
	protected PluginInfoHolder requestPayment(Integer... params) {

		// 日志中隐藏密码、卡号、有效期、短信码、pin和cvn2
		Utils.log("我的支付报文：", requestXml.replaceAll(
				"<(password|pan|panDate|mobileMac|pin|cvn2)>[^<]*</", "<$1>***</"));
		HttpRequest req = Utils.sendRequest(MicopaymentGlobalInfo.serverUrl
				+ "vpay/v!deal.ac", encryptedRequest);
		MicopaymentGlobalInfo.networkHelper = new RequestExecutor(
				MicopaymentGlobalInfo.appContext);
		// Published so CancelRequestListener can flag the request and null the field, which ends
		// the wait loop below.
		MicopaymentGlobalInfo.refundData = req;
		MicopaymentGlobalInfo.networkHelper.submit(req);

		// Same wait as the other tasks: 200 ms sleeps, giving up after about 201 of them, roughly
		// 40 seconds.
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
		if (MicopaymentGlobalInfo.responseXml == null) {
			return null;
		}
		if (MicopaymentGlobalInfo.responseXml != null) {
			Utils.log("获取的支付结果报文：",
					MicopaymentGlobalInfo.responseXml + "");
			boolean validResponse = Utils
					.isValidResponse(MicopaymentGlobalInfo.responseXml);
			if (!validResponse) {
				// Cleared so the rejected reply is not picked up by a later task.
				MicopaymentGlobalInfo.responseXml = null;
				return null;
			}
		}
		Utils.log("获取的支付结果报文：",
				MicopaymentGlobalInfo.responseXml + "");
		// Selects the pay response type on the shared parser static before parsing.
		XmlParser.responseType = ActionNames.pay;
		ResponseXmlHandler handlerInstance = new ResponseXmlHandler();
		XmlParser.parseXml(MicopaymentGlobalInfo.responseXml, handlerInstance);
		MicopaymentGlobalInfo.payOrderData = handlerInstance.getOrderInfo();
		// Empties the slot so the next request's wait loop starts from null.
		MicopaymentGlobalInfo.responseXml = null;
		return MicopaymentGlobalInfo.payOrderData;
	}

	protected void handlePaymentResult(PluginInfoHolder result) {
		// Null means cancelled, timed out or rejected; all three show the same connection error.
		if (result == null) {
			Utils.showAlert(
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
		if (result == null) {
			Utils.hideLoading();
			return;
		}
		// Set before branching, for every non-null result whatever its code.
		MicopaymentGlobalInfo.payStatusFail = "2";
		// The result code is read from the remark of payOrderData, which is the same object as
		// result.
		String payResult = MicopaymentGlobalInfo.payOrderData.getRemark();
		if ("0000".equals(payResult)) {

			// With checkSign on, the mobile number is encrypted with the bytes of mobileKey and
			// saved under vpay_mobile. commit writes synchronously on the UI thread.
			if (MicopaymentGlobalInfo.checkSign) {
				String encodedValue = Utils.encrypt(
						MicopaymentGlobalInfo.mobileNumber,
						MicopaymentGlobalInfo.mobileKey.getBytes());
				MicopaymentGlobalInfo.appContext
						.getSharedPreferences("vpay_user_info",
								Context.MODE_PRIVATE).edit()
						.putString("vpay_mobile", encodedValue).commit();
			}
			Intent resultIntent = new Intent();
			resultIntent.setClass(MicopaymentGlobalInfo.appContext,
					VPayResultActivity.class);
			// FLAG_ACTIVITY_FORWARD_RESULT passes the caller's result request on to the result
			// page before this activity finishes.
			MicopaymentGlobalInfo.activity.startActivity(resultIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			// The API level is parsed from the string SDK field; the transition is overridden only
			// from level 5.
			int sdkVersion = Integer.valueOf(Build.VERSION.SDK)
					.intValue();
			if (sdkVersion >= 5)
				MicopaymentGlobalInfo.activity.overridePendingTransition(Utils
						.getResourceId(Utils.context, "anim",
								"vpay_zoom"), Utils.getResourceId(
						Utils.context, "anim", "vpay_zoom"));
			MicopaymentGlobalInfo.activity.finish();

		} else if ("0004".equals(payResult)) {// 支付密码错误
			Utils.showAlert(MicopaymentGlobalInfo.appContext
					.getResources()
					.getString(
							Utils.getResourceId(Utils.context, "string",
									"vpay_prompt")), "支付密码错误，请重新输入。");
			// The captcha row is the bound-card screen's; the card screen asks again without one.
			if (MicopaymentGlobalInfo.activity instanceof VPayUserNameActivity) {
				// Shows the captcha row, clears the captcha and password fields and requests a
				// fresh captcha image.
				MicopaymentGlobalInfo.captchaRow.setVisibility(View.VISIBLE);
				MicopaymentGlobalInfo.captchaButton.setText("");
				MicopaymentGlobalInfo.passwordButton.setText("");
				new VerifyCodeTask(MicopaymentGlobalInfo.accountName).execute();
			}

		} else {
			// Every other code, including unknown ones, also goes to the result page.
			Intent intent = new Intent();
			intent.setClass(MicopaymentGlobalInfo.appContext,
					VPayResultActivity.class);
			MicopaymentGlobalInfo.activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			int sdkVersion = Integer.valueOf(Build.VERSION.SDK)
					.intValue();
			if (sdkVersion >= 5)
				MicopaymentGlobalInfo.activity.overridePendingTransition(Utils
						.getResourceId(Utils.context, "anim",
								"vpay_zoom"), Utils.getResourceId(
						Utils.context, "anim", "vpay_zoom"));
			MicopaymentGlobalInfo.activity.finish();
		}
		Utils.hideLoading();
	}
}
