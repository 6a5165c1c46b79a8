/*
 * Registers a user and binds a card in one server request. The constructor builds and encrypts a
 * RegisterAndPanBind.Req XML message from its arguments and MicopaymentGlobalInfo. doInBackground
 * submits the message and polls the static responseXml until a reply arrives. onPostExecute then
 * opens the registration result screen or shows an alert. All exchange goes through
 * MicopaymentGlobalInfo statics, so only one such request can be in flight at a time.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import cn.torsazo.vpay.activity.VPayRegresultActivity;
import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

/**
 * 异步网络请求
 */
public class RegisterBindTask extends AsyncTask<Integer, Integer, Object> {

    String requestXml;
    /**
     * Keeps its initial value when encryption throws, and doInBackground sends whatever this field
     * holds.
     */
    String encryptedRequest;

    public RegisterBindTask(String pluginSerialNo, String loginName,String password) {
        this.requestXml = "";
        this.encryptedRequest = "";
        // The login name, password, card number, PIN, expiry and CVN2 go through escapeXml.
        // merchantId, the terminal fields, panType and panBankId are inserted as they are. A null
        // value of either kind becomes the text null in the XML.
        this.requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<vpay application=\"RegisterAndPanBind.Req\" version=\"1.0.0\" pluginSerialNo=\""
                + pluginSerialNo + "\" pluginVersion=\"1.0.0\" terminalModel=\""
                + MicopaymentGlobalInfo.terminalModel + "\" terminalOs=\""
                + MicopaymentGlobalInfo.terminalOs + "\" terminalPhysicalNo=\""
                + MicopaymentGlobalInfo.terminalPhysicalNo + "\">" +
                "<merchantId>"
                + MicopaymentGlobalInfo.merchantId
                + "</merchantId><loginName>"
                + escapeXml(loginName)
                +"</loginName><password>"
                + escapeXml(password)
                +"</password><panType>"
                +MicopaymentGlobalInfo.panType//信用卡类型
                +"</panType><panBankId>"
                +MicopaymentGlobalInfo.panBankId
                +"</panBankId><pan>"
                +escapeXml(MicopaymentGlobalInfo.cardNumber)//银行卡号
                +"</pan><pin>"
                +escapeXml(MicopaymentGlobalInfo.password)
                +"</pin><panDate>"
                +escapeXml(MicopaymentGlobalInfo.validity)//过期日期
                +"</panDate><cvn2>"
                +escapeXml(MicopaymentGlobalInfo.cvn2)//CVN2
                +"</cvn2><isDefault>"
                +"1"
                +"</isDefault></vpay>";

        try {
			// Encryption failures are printed and swallowed, so construction always succeeds.
			this.encryptedRequest = Utils.encryptRequest(requestXml);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    }

    /** 转义XML特殊字符 */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // & must be replaced first, or the & inside entities added by the later replaces would be
        // escaped again. For example, a<b&c becomes a&lt;b&amp;c.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    @Override
    protected Object doInBackground(Integer... params) {
        // The loop below waits for MicopaymentGlobalInfo.responseXml to become non-null, so the
        // reply to this submit must arrive through that static.
        HttpRequest requestData = Utils.sendRequest(MicopaymentGlobalInfo.serverUrl
                +"vpay/v!deal.ac", encryptedRequest);
        MicopaymentGlobalInfo.networkHelper = new RequestExecutor(
                MicopaymentGlobalInfo.appContext);
        // refundData doubles as a cancel signal: if it becomes null while the task is waiting, the
        // task returns null at once.
        MicopaymentGlobalInfo.refundData = requestData;
        MicopaymentGlobalInfo.networkHelper.submit(requestData);
        int count = 0;
        while (MicopaymentGlobalInfo.responseXml == null) {
            if (MicopaymentGlobalInfo.refundData == null) {
                MicopaymentGlobalInfo.refundData = null;
                return null;
            } else {
                // Polls every 200 ms. count runs from 0 to 200 with a sleep each time, about 40 s
                // in all, and the wait ends once count reaches 201.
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
        PairHolder response = null;
        // A null value here means the wait timed out, and onPostExecute then shows the connection
        // error.
        if (MicopaymentGlobalInfo.responseXml == null) {
            response = null;
        } else {
            if (MicopaymentGlobalInfo.responseXml != null) {

                Utils.log("--->获取的短线验证报文",
                        MicopaymentGlobalInfo.responseXml + "");
                boolean isValid = Utils
                        .isValidResponse(MicopaymentGlobalInfo.responseXml);
                if (!isValid) {
                    // Clearing responseXml keeps an invalid reply from being taken by the next
                    // task's polling loop.
                    MicopaymentGlobalInfo.responseXml = null;
                    return null;
                }
            }
            Log.i("--->获取的短线验证报文", MicopaymentGlobalInfo.responseXml + "");
            // responseType is a shared static set just before parseXml, so parsing must not
            // overlap with another task that sets it.
            XmlParser.responseType = ActionNames.password;
            ResponseXmlHandler responseXmlHandler = (ResponseXmlHandler) XmlParser
                    .parseXml(MicopaymentGlobalInfo.responseXml,
                            new ResponseXmlHandler());
            response = responseXmlHandler.getResponseInfo();
            // Cleared after parsing for the same reason. The parsed pair is kept in responseInfo,
            // which onPostExecute reads.
            MicopaymentGlobalInfo.responseXml = null;
            MicopaymentGlobalInfo.responseInfo = response;
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object o) {
        // Runs on the UI thread. A null result covers cancel, timeout and an invalid reply alike,
        // and all of them show one connection error.
        PairHolder response = (PairHolder) o;
        if (response == null) {
            String title = MicopaymentGlobalInfo.appContext.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_error"));
            String message = MicopaymentGlobalInfo.appContext.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_connect_error"));
            Utils.showAlert(title, message);
            Utils.hideLoading();
        } else {
            if (response != null) {
                Utils.hideLoading();
                // 0000 in the first value means success. For any other code, the second value is
                // shown as the alert message.
                if ("0000".equals(MicopaymentGlobalInfo.responseInfo.getFirstValue())) {
                    // Build.VERSION.SDK is the API level as a string, and the zoom transition is
                    // applied only from level 5.
                    int androidVersion = Integer.valueOf(Build.VERSION.SDK);
                    Intent intent = new Intent();
                    intent.setClass(MicopaymentGlobalInfo.appContext,
                            VPayRegresultActivity.class);
                    // FLAG_ACTIVITY_FORWARD_RESULT passes the current activity's pending result
                    // request on to the new screen. This matters because the current activity
                    // finishes right after.
                    MicopaymentGlobalInfo.activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                    if (androidVersion >= 5) {
                        MicopaymentGlobalInfo.activity.overridePendingTransition(
                                Utils.getResourceId(Utils.context, "anim",
                                        "vpay_zoom"), Utils.getResourceId(Utils.context, "anim",
                                        "vpay_zoom"));
                    }
                    MicopaymentGlobalInfo.activity.finish();
                } else {
                    String title = MicopaymentGlobalInfo.appContext.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_prompt"));
                    String message = MicopaymentGlobalInfo.responseInfo
                            .getSecondValue();

                    Utils.showAlert(title, message);

                }
                // Set on both the success and the business-error paths, but not when the response
                // is null.
                MicopaymentGlobalInfo.showDialog = true;

            }
            Utils.hideLoading();
        }
    }

    @Override
    protected void onPreExecute() {
                // Shown before doInBackground starts, and every onPostExecute path hides it again.
                Utils.showLoading(MicopaymentGlobalInfo.appContext, false);
    }
}
