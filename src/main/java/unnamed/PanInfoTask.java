/*
 * Asks the server about an entered card number in the background and updates the payment screen
 * with the answer. The constructor builds a GetPanInfo.Req XML request from the terminal and
 * merchant fields of MicopaymentGlobalInfo and the card number, and encrypts it once. On the
 * worker thread, queryCardInfo sends the request through a new RequestExecutor and waits for the
 * reply to appear in MicopaymentGlobalInfo.responseXml. It then parses the reply into
 * MicopaymentGlobalInfo.panInfo. onPostExecute hands the result to showCardInfo, which shows the
 * card summary, the error layouts or an alert. The loading indicator appears in onPreExecute and
 * is hidden on both branches of showCardInfo.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

public class PanInfoTask extends AsyncTask {
	/**
	 * The plain request is kept only for the masked log line. encryptedRequest is what goes over
	 * the network.
	 */
	String requestXml = "";
	String encryptedRequest = "";
	private Button returnButton;
	private Button payButton;
	private RelativeLayout inputLayout;
	private RelativeLayout creditCardLayout;
	private RelativeLayout creditCardExtraLayout;
	private RelativeLayout resultLayout;
	private RelativeLayout infoLayout;
	private TextView cardInfoText;
	/**
	 * The raw card number, whose last four characters end the card label built in showCardInfo.
	 */
	private String pan;
	private RelativeLayout debitCardLayout;
	private RelativeLayout failureLayout;
	private RelativeLayout errorLayout;
	private RelativeLayout errorDetailLayout;
	private Button submitButton;

	public PanInfoTask(String pluginSerialNo, String cardNumber,
			Button returnButton, Button payButton, RelativeLayout inputLayout,
			RelativeLayout creditCardLayout,
			RelativeLayout creditCardExtraLayout, RelativeLayout resultLayout,
			RelativeLayout infoLayout, TextView cardInfoText,
			RelativeLayout debitCardLayout, RelativeLayout errorLayout,
			RelativeLayout errorDetailLayout, RelativeLayout failureLayout,
			Button submitButton) {
		// The card number goes through UserNameCheckTask.escapeXml so it sits inside <pan> as
		// element text.
		this.requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><vpay application=\"GetPanInfo.Req\" version=\"1.0.0\" pluginSerialNo=\""
				+ pluginSerialNo
				+ "\" pluginVersion=\"1.0.0\" terminalModel=\""
				+ MicopaymentGlobalInfo.terminalModel
				+ "\" terminalOs=\""
				+ MicopaymentGlobalInfo.terminalOs
				+ "\" terminalPhysicalNo=\""
				+ MicopaymentGlobalInfo.terminalPhysicalNo
				+ "\"><merchantId>"
				+ MicopaymentGlobalInfo.merchantId
				+ "</merchantId><pan>"
				+ UserNameCheckTask.escapeXml(cardNumber) + "</pan></vpay>";
		this.returnButton = returnButton;
		this.payButton = payButton;
		this.inputLayout = inputLayout;
		this.creditCardLayout = creditCardLayout;
		this.creditCardExtraLayout = creditCardExtraLayout;
		this.resultLayout = resultLayout;
		this.infoLayout = infoLayout;
		this.cardInfoText = cardInfoText;
		this.pan = cardNumber;
		this.debitCardLayout = debitCardLayout;
		this.failureLayout = failureLayout;
		this.errorLayout = errorLayout;
		this.errorDetailLayout = errorDetailLayout;
		this.submitButton = submitButton;
		try {
			// A failure here is only printed. encryptedRequest then keeps its initial value and
			// the task still sends it.
			this.encryptedRequest = Utils.encryptRequest(this.requestXml);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Runs on the background thread. Returns null on timeout, when
	 * MicopaymentGlobalInfo.refundData is cleared elsewhere, or when the reply fails
	 * isValidResponse. Otherwise it returns the parsed reply, which is also stored in panInfo.
	 */
	protected OrderResponse queryCardInfo(Integer... params) {
		// The card number is replaced with *** before the request is logged.
		Utils.log("我的银行卡信息报文：", this.requestXml.replaceAll(
				"<pan>[^<]*</pan>", "<pan>***</pan>"));

		HttpRequest request = Utils.sendRequest(MicopaymentGlobalInfo.serverUrl
				+ "vpay/v!deal.ac", this.encryptedRequest);

		// Each run replaces the shared networkHelper. Storing the request in refundData lets code
		// that clears refundData stop the wait loop below, which then returns null.
		MicopaymentGlobalInfo.networkHelper = new RequestExecutor(
				MicopaymentGlobalInfo.appContext);
		MicopaymentGlobalInfo.refundData = request;
		MicopaymentGlobalInfo.networkHelper.submit(request);
		// Poll every 200 ms until the response arrives, the request is dropped or the attempts run out.
		int i = 0;
		// Each pass sleeps 200 ms, and the loop gives up once i passes 200. That makes at most 201
		// sleeps, about 40.2 seconds, before a timeout.
		while (MicopaymentGlobalInfo.responseXml == null) {
			if (MicopaymentGlobalInfo.refundData == null) {
				MicopaymentGlobalInfo.refundData = null;
				return null;
			}
			if (i > 200) {
				break;
			}
			i++;
			try {
				Thread.sleep(200L);
			} catch (InterruptedException localInterruptedException) {
				localInterruptedException.printStackTrace();
			}
		}
		OrderResponse localOrderResponse;
		// After a timeout the result is null, which showCardInfo turns into a connection-error
		// alert.
		if (MicopaymentGlobalInfo.responseXml == null) {
			localOrderResponse = null;
		} else {
			if (MicopaymentGlobalInfo.responseXml != null) {
				Utils.log(
						"获取的银行卡信息报文：",
						new StringBuilder(
								String.valueOf(MicopaymentGlobalInfo.responseXml))
								.toString());
				// A reply that fails isValidResponse is discarded and treated like a timeout.
				if (!Utils
						.isValidResponse(MicopaymentGlobalInfo.responseXml)) {
					MicopaymentGlobalInfo.responseXml = null;
					return null;
				}
			}
			Utils.log(
					"获取的银行卡信息报文：",
					new StringBuilder(
							String.valueOf(MicopaymentGlobalInfo.responseXml))
							.toString());
			XmlParser.responseType = ActionNames.getPanInfo;
			MicopaymentGlobalInfo.panInfo = ((ResponseXmlHandler) XmlParser
					.parseXml(MicopaymentGlobalInfo.responseXml,
							new ResponseXmlHandler())).getCardInfo();
			// Clearing responseXml after parsing stops the next request's wait loop from picking
			// up this reply at once.
			MicopaymentGlobalInfo.responseXml = null;
			localOrderResponse = MicopaymentGlobalInfo.panInfo;
		}
		return localOrderResponse;
	}

	/**
	 * Runs on the UI thread.
	 */
	protected void showCardInfo(OrderResponse paramOrderResponse) {
		// A null result covers a timeout, an abandoned request and an invalid reply, and all three
		// show the same connection-error alert.
		if (paramOrderResponse == null) {
			Utils.hideLoading();
			Utils.showAlert(
					MicopaymentGlobalInfo.appContext.getResources().getString(
							Utils.getResourceId(Utils.context,
									"string", "vpay_error")),
					MicopaymentGlobalInfo.appContext.getResources().getString(
							Utils.getResourceId(Utils.context,
									"string", "vpay_connect_error")));
		} else {
			Utils.hideLoading();
			// A non-null argument is the same object as panInfo. "0000" in respCode leads to the
			// card views; any other value shows respDesc in a prompt dialog.
			if ("0000".equals(MicopaymentGlobalInfo.panInfo
					.getRespCode())) {
				// The availability flag is copied into global state before it decides which screen
				// is shown.
				MicopaymentGlobalInfo.cardAvailable = MicopaymentGlobalInfo.panInfo
						.getIsAvailable();
				// Only cardAvailable "1" reaches the result screen with payStatusFail "1". Any other
				// type hides the input and shows the error layouts with payStatusFail "2".
				if ("1".equals(MicopaymentGlobalInfo.cardAvailable)) {
					MicopaymentGlobalInfo.panType = MicopaymentGlobalInfo.panInfo
							.getPanType();
					MicopaymentGlobalInfo.panBank = MicopaymentGlobalInfo.panInfo
							.getPanBank();
					MicopaymentGlobalInfo.panBankId = MicopaymentGlobalInfo.panInfo
							.getPanBankId();
					MicopaymentGlobalInfo.payStatusFail = "1";
					this.inputLayout.setVisibility(View.GONE);
					this.submitButton.setVisibility(View.GONE);
					this.resultLayout.setVisibility(View.VISIBLE);
					this.infoLayout.setVisibility(View.VISIBLE);
					// The label is panBank, the card kind and the last four digits. A pan of
					// 6222000012345678 gives "<panBank>-借记卡-5678". substring needs a pan of at
					// least 4 characters. Values other than "00" and "01" get the stored-value
					// label but the debit layout.
					if ("00".equals(MicopaymentGlobalInfo.panType)) {
						MicopaymentGlobalInfo.cardLabel = (MicopaymentGlobalInfo.panBank + "-" + "借记卡-" + this.pan
								.substring(this.pan.length() - 4,
										this.pan.length()));
						this.cardInfoText
								.setText(MicopaymentGlobalInfo.cardLabel);
						this.debitCardLayout.setVisibility(View.VISIBLE);
						this.creditCardLayout.setVisibility(View.GONE);
						this.creditCardExtraLayout.setVisibility(View.GONE);
					} else if ("01".equals(MicopaymentGlobalInfo.panType)) {
						MicopaymentGlobalInfo.cardLabel = (MicopaymentGlobalInfo.panBank + "-" + "信用卡-" + this.pan
								.substring(this.pan.length() - 4,
										this.pan.length()));
						this.cardInfoText
								.setText(MicopaymentGlobalInfo.cardLabel);
						this.debitCardLayout.setVisibility(View.GONE);
						this.creditCardLayout.setVisibility(View.VISIBLE);
						this.creditCardExtraLayout.setVisibility(View.VISIBLE);
					} else {
						MicopaymentGlobalInfo.cardLabel = (MicopaymentGlobalInfo.panBank + "-" + "储值卡-" + this.pan
								.substring(this.pan.length() - 4,
										this.pan.length()));
						this.cardInfoText
								.setText(MicopaymentGlobalInfo.cardLabel);
						this.debitCardLayout.setVisibility(View.VISIBLE);
						this.creditCardLayout.setVisibility(View.GONE);
						this.creditCardExtraLayout.setVisibility(View.GONE);
					}
					// The result screen relabels the two buttons as return and pay now.
					this.returnButton.setText(MicopaymentGlobalInfo.appContext
							.getResources().getString(
									Utils.getResourceId(
											Utils.context, "string",
											"vpay_return")));
					this.payButton.setText(MicopaymentGlobalInfo.appContext
							.getResources().getString(
									Utils.getResourceId(
											Utils.context, "string",
											"vpay_now_pay")));
				} else {
					MicopaymentGlobalInfo.payStatusFail = "2";
					this.inputLayout.setVisibility(View.GONE);
					this.submitButton.setVisibility(View.GONE);
					this.failureLayout.setVisibility(View.GONE);
					this.errorDetailLayout.setVisibility(View.VISIBLE);
					this.errorLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// The alert title is the vpay_prompt string, and the message is the respDesc text
				// from the reply.
				MicopaymentGlobalInfo.payStatusFail = "2";
				Utils.showAlert(
						MicopaymentGlobalInfo.appContext.getResources()
								.getString(
										Utils.getResourceId(
												Utils.context,
												"string", "vpay_prompt")),
						MicopaymentGlobalInfo.panInfo.getRespDesc());
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] paramArrayOfObject) {
		// The arguments given to execute are ignored, because the request was fixed in the
		// constructor.
		return queryCardInfo();
	}

	@Override
	protected void onPostExecute(Object result) {
		// result is either null or the OrderResponse returned by queryCardInfo, so the cast holds.
		showCardInfo((OrderResponse) result);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so the loading indicator is showing while
		// the request waits.
		Utils.showLoading(MicopaymentGlobalInfo.appContext, true);
	}
}
