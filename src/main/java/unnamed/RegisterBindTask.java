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
    String responseXml;

    public RegisterBindTask(String fastPayAction, String loginName,String password) {
        this.requestXml = "";
        this.responseXml = "";
        this.requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                "<vpay application=\"RegisterAndPanBind.Req\" version=\"1.0.0\" pluginSerialNo=\""
                + fastPayAction + "\" pluginVersion=\"1.0.0\" terminalModel=\""
                + MicopaymentGlobalInfo.payerId + "\" terminalOs=\""
                + MicopaymentGlobalInfo.payerPhone + "\" terminalPhysicalNo=\""
                + MicopaymentGlobalInfo.payerAddress + "\">" +
                "<merchantId>"
                + MicopaymentGlobalInfo.amountText
                + "</merchantId><loginName>"
                + escapeXml(loginName)
                +"</loginName><password>"
                + escapeXml(password)
                +"</password><panType>"
                +MicopaymentGlobalInfo.signValue//信用卡类型
                +"</panType><panBankId>"
                +MicopaymentGlobalInfo.panBankId
                +"</panBankId><pan>"
                +MicopaymentGlobalInfo.notifyUrl//银行卡号
                +"</pan><pin>"
                +MicopaymentGlobalInfo.signType
                +"</pin><panDate>"
                +MicopaymentGlobalInfo.currencyCode//过期日期
                +"</panDate><cvn2>"
                +MicopaymentGlobalInfo.apiVersion//CVN2
                +"</cvn2><isDefault>"
                +"1"
                +"</isDefault></vpay>";

        try {
			this.responseXml = Utils.encryptRequest(requestXml);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    }

    /** 转义XML特殊字符 */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    @Override
    protected Object doInBackground(Integer... params) {
        HttpRequest requestData = Utils.sendRequest(MicopaymentGlobalInfo.serverUrl
                +"vpay/v!deal.ac", responseXml);
        MicopaymentGlobalInfo.networkHelper = new RequestExecutor(
                MicopaymentGlobalInfo.appContext);
        MicopaymentGlobalInfo.refundData = requestData;
        MicopaymentGlobalInfo.networkHelper.runRequest(requestData);
        int count = 0;
        while (MicopaymentGlobalInfo.appName == null) {
            if (MicopaymentGlobalInfo.refundData == null) {
                MicopaymentGlobalInfo.refundData = null;
                return null;
            } else {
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
        ResponseInfo response = null;
        if (MicopaymentGlobalInfo.appName == null) {
            response = null;
        } else {
            if (MicopaymentGlobalInfo.appName != null) {

                Utils.log("--->获取的短线验证报文",
                        MicopaymentGlobalInfo.appName + "");
                boolean isValid = Utils
                        .validateResponse(MicopaymentGlobalInfo.appName);
                if (!isValid) {
                    MicopaymentGlobalInfo.appName = null;
                    return null;
                }
            }
            Log.i("--->获取的短线验证报文", MicopaymentGlobalInfo.appName + "");
            XmlParser.responseType = ActionNames.password;
            ResponseXmlHandler responseXmlHandler = (ResponseXmlHandler) XmlParser
                    .parseXml(MicopaymentGlobalInfo.appName,
                            new ResponseXmlHandler());
            response = responseXmlHandler.getResponseInfo();
            MicopaymentGlobalInfo.appName = null;
            MicopaymentGlobalInfo.dialogHelper = response;
        }
        return response;
    }

    @Override
    protected void onPostExecute(Object o) {
        ResponseInfo response = (ResponseInfo) o;
        if (response == null) {
            String title = MicopaymentGlobalInfo.appContext.getResources().getString(Utils.getResourceId(Utils.resourcePackage, "string", "vpay_error"));
            String message = MicopaymentGlobalInfo.appContext.getResources().getString(Utils.getResourceId(Utils.resourcePackage, "string", "vpay_connect_error"));
            Utils.showErrorDialog(title, message);
            Utils.dismissLoading();
        } else {
            if (response != null) {
                Utils.dismissLoading();
                if ("0000".equals(MicopaymentGlobalInfo.dialogHelper.getFirstValue())) {
                    int androidVersion = Integer.valueOf(Build.VERSION.SDK);
                    Intent intent = new Intent();
                    intent.setClass(MicopaymentGlobalInfo.appContext,
                            VPayRegresultActivity.class);
                    MicopaymentGlobalInfo.activity.startActivity(intent);
                    if (androidVersion >= 5) {
                        MicopaymentGlobalInfo.activity.overridePendingTransition(
                                Utils.getResourceId(Utils.resourcePackage, "anim",
                                        "vpay_zoom"), Utils.getResourceId(Utils.resourcePackage, "anim",
                                        "vpay_zoom"));
                    }
                    MicopaymentGlobalInfo.activity.finish();
                } else {
                    String title = MicopaymentGlobalInfo.appContext.getResources().getString(Utils.getResourceId(Utils.resourcePackage, "string", "vpay_prompt"));
                    String message = MicopaymentGlobalInfo.dialogHelper
                            .getSecondValue();

                    Utils.showErrorDialog(title, message);

                }
                MicopaymentGlobalInfo.showDialog = true;

            }
            Utils.dismissLoading();
        }
    }

    @Override
    protected void onPreExecute() {
                Utils.showLoading(MicopaymentGlobalInfo.appContext, false);
    }
}
