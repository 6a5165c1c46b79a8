/*
 * Binds a bank card to a login name and mobile number on a background thread. The constructor puts
 * the escaped card number, PIN, expiry and CVN2 from MicopaymentGlobalInfo into a PanBankBind
 * request with isDefault 1, then encrypts it. doInBackground submits it through a new
 * RequestExecutor and polls the shared responseXml as MobileMacTask does. A valid reply is
 * returned as the raw, unparsed XML string and the shared field is cleared. No UI step follows.
 */
package unnamed;

import android.os.AsyncTask;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

public class PanBankBindTask extends AsyncTask {
    String requestXml = "";
    String encryptedRequest = "";
    
    /**
     * Note the argument order: pluginSerialNo comes first here but last in MobileMacTask.
     */
    public PanBankBindTask(String pluginSerialNo, String mobileNumber, String userName) {
        requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
        + "<vpay application=\"PanBankBind.Req\" version=\"1.0.0\" pluginSerialNo=\"" + pluginSerialNo + "\" pluginVersion=\"1.0.0\" terminalModel=\"" + MicopaymentGlobalInfo.terminalModel + "\" terminalOs=\"" + MicopaymentGlobalInfo.terminalOs + "\" terminalPhysicalNo=\"" + MicopaymentGlobalInfo.terminalPhysicalNo + "\">"
        + "<merchantId>" + MicopaymentGlobalInfo.merchantId + "</merchantId>"
        + "<loginName>" + UserNameCheckTask.escapeXml(userName) + "</loginName>"
        + "<mobileNumber>" + UserNameCheckTask.escapeXml(mobileNumber) + "</mobileNumber>"
        + "<panType>" + MicopaymentGlobalInfo.panType + "</panType>"
        + "<panBankId>" + MicopaymentGlobalInfo.panBankId + "</panBankId>"
        + "<pan>" + UserNameCheckTask.escapeXml(MicopaymentGlobalInfo.cardNumber) + "</pan>"
        + "<pin>" + UserNameCheckTask.escapeXml(MicopaymentGlobalInfo.password) + "</pin>"
        + "<panDate>" + UserNameCheckTask.escapeXml(MicopaymentGlobalInfo.validity) + "</panDate>"
        + "<cvn2>" + UserNameCheckTask.escapeXml(MicopaymentGlobalInfo.cvn2) + "</cvn2>"
        + "<isDefault>1</isDefault>"
        + "</vpay>";
        try {
            // On failure the stack trace is printed and encryptedRequest keeps its initial empty
            // value.
            encryptedRequest = Utils.encryptRequest(requestXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String runBindRequest(Integer... params) {
        HttpRequest request = Utils.sendRequest(MicopaymentGlobalInfo.serverUrl + "vpay/v!deal.ac", encryptedRequest);
        MicopaymentGlobalInfo.networkHelper = new RequestExecutor(MicopaymentGlobalInfo.appContext);
        // Exposing the request as refundData lets a cancel clear it and end the wait.
        MicopaymentGlobalInfo.refundData = request;
        MicopaymentGlobalInfo.networkHelper.submit(request);
        // Up to 201 sleeps of 200 ms each, about 40 seconds, before the loop stops waiting.
        int count = 0;
        while (true) {
            if (MicopaymentGlobalInfo.responseXml == null) {
                if (MicopaymentGlobalInfo.refundData != null) {
                    if (count <= 200) {
                        count++;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                } else {
                    // A cancel cleared refundData, so null is returned without reading a reply.
                    MicopaymentGlobalInfo.refundData = null;
                    return null;
                }
            } else {
                break;
            }
        }
        // A timeout yields null.
        if (MicopaymentGlobalInfo.responseXml == null) return null;
            if (MicopaymentGlobalInfo.responseXml != null) {
                Utils.log("--->获取的绑卡验证报文", MicopaymentGlobalInfo.responseXml + "");
                if (!Utils.isValidResponse(MicopaymentGlobalInfo.responseXml)) {
                    MicopaymentGlobalInfo.responseXml = null;
                    return null;
                }
            }
            Utils.log("--->获取的绑卡验证报文", MicopaymentGlobalInfo.responseXml + "");
            // The reply is copied before the shared field is cleared, so the next request starts
            // with an empty slot.
            String reply = MicopaymentGlobalInfo.responseXml;
            MicopaymentGlobalInfo.responseXml = null;
            return reply;
    }

    @Override
    protected Object doInBackground(Object[] arg0) {
        return runBindRequest();
    }
}
