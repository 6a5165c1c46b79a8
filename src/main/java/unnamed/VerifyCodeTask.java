/*
 * Requests a new captcha image reference from the server and loads the image into the shared
 * captcha button. The request carries only the merchant id and terminal details, so it is logged
 * without masking. It follows the same send, poll and parse steps as the other request tasks
 * through the shared response slot, and stores the parsed pair in verifyCodeInfo. It has no
 * onPreExecute, so it shows no loading indicator of its own, but it still hides the shared one
 * when done.
 */
package unnamed;

import android.os.AsyncTask;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

/**
 * 获取图片验证码线程
 *
 */
public class VerifyCodeTask extends AsyncTask<Integer, Integer, KeyValueBean> {
	String requestXml = "";
	String encryptedRequest = "";

	@Override
	protected KeyValueBean doInBackground(Integer... integers) {
		return this.requestVerifyCode(integers);
	}

	@Override
	protected void onPostExecute(KeyValueBean result) {
		this.handleVerifyCodeResult(result);
	}

	// 构造的是获取图片验证码的报文
	public VerifyCodeTask(String serialNo) {
		// terminalOs appears both as a header attribute and as its own element.
		this.requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
				+ "<vpay application=\"GetVerifyCode.Req\" version=\"1.0.0\" pluginSerialNo=\""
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
				+ "</merchantId><terminalOs>"
				+ MicopaymentGlobalInfo.terminalOs
				+ "</terminalOs></vpay>";
		try {
			// On failure encryptedRequest stays empty and is sent as is.
			this.encryptedRequest = Utils.encryptRequest(this.requestXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected KeyValueBean requestVerifyCode(Integer... params) {
		Utils.log("--->我的获取图片验证码报文", requestXml);

		HttpRequest req = Utils.sendRequest(
				MicopaymentGlobalInfo.serverUrl
						+ "vpay/v!deal.ac", encryptedRequest);
		MicopaymentGlobalInfo.networkHelper = new RequestExecutor(
				MicopaymentGlobalInfo.appContext);
		// Published so a dialog cancel can null it and end the wait below.
		MicopaymentGlobalInfo.refundData = req;
		MicopaymentGlobalInfo.networkHelper.submit(req);

		// Polls every 200 ms and gives up after about 201 sleeps, roughly 40 seconds.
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
			Utils.log("--->获取的图片验证码报文",
					MicopaymentGlobalInfo.responseXml + "");
			boolean validResponse = Utils
					.isValidResponse(MicopaymentGlobalInfo.responseXml);
			if (!validResponse) {
				// Cleared so the rejected reply does not satisfy a later wait loop.
				MicopaymentGlobalInfo.responseXml = null;
				return null;
			}
		}
		Utils.log("--->获取的图片验证码报文",
				MicopaymentGlobalInfo.responseXml + "");
		// Parser type for the captcha reply.
		XmlParser.responseType = ActionNames.validateCodeUrl;
		ResponseXmlHandler handlerInstance = new ResponseXmlHandler();
		XmlParser.parseXml(MicopaymentGlobalInfo.responseXml, handlerInstance);
		MicopaymentGlobalInfo.verifyCodeInfo = handlerInstance
				.getValidateInfo();
		// Leaves the shared slot empty for the next request.
		MicopaymentGlobalInfo.responseXml = null;
		return MicopaymentGlobalInfo.verifyCodeInfo;
	}

	protected void handleVerifyCodeResult(KeyValueBean result) {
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

		if (result != null) {
			Utils.hideLoading();
			// In this pair the value holds the response code, the key holds the image path, and
			// the label holds the error message shown otherwise.
			String respCode = MicopaymentGlobalInfo.verifyCodeInfo.getValue();
			if ("0000".equals(respCode)) {
				String codeUrl = MicopaymentGlobalInfo.verifyCodeInfo
						.getKey();
				// Built as server URL, then the returned path, then the session id as a query
				// parameter: a path K gives serverUrl + K + "?sessionID=" + sessionId.
				String imageUrl = MicopaymentGlobalInfo.serverUrl
						+ codeUrl + "?" + "sessionID="
						+ MicopaymentGlobalInfo.sessionId;
				Utils.log("-->imgurl", imageUrl);
				(new ImageLoadTask(MicopaymentGlobalInfo.captchaButton, imageUrl,
						MicopaymentGlobalInfo.progressBar)).execute();
			} else {
				Utils.showAlert(
						MicopaymentGlobalInfo.appContext
								.getResources()
								.getString(
										Utils.getResourceId(Utils.context,
												"string", "vpay_prompt")),
						MicopaymentGlobalInfo.verifyCodeInfo.getLabel());
			}
		}
		Utils.hideLoading();
	}
}
