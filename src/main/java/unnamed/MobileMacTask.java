/*
 * Sends a GetMobileMac request for a mobile number on a background thread and turns the reply into
 * a PayOrderInfo. The constructor builds and encrypts the XML once. doInBackground submits it
 * through a new RequestExecutor and polls the shared MicopaymentGlobalInfo.responseXml until it is
 * set, the wait runs out, or a cancel clears refundData. A valid reply is parsed into the shared
 * payOrderInfo. onPostExecute then hides the loading indicator and either clears smsCodeNotSent or
 * shows an alert.
 */
package unnamed;

import android.os.AsyncTask;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

public class MobileMacTask extends AsyncTask {
    /**
     * Kept in plain form only for the log line before sending.
     */
    String requestXml = "";
    String encryptedRequest = "";
    
    public MobileMacTask(String mobileNumber, String pluginSerialNo) {
        requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
            + "<vpay application=\"GetMobileMac.Req\" version=\"1.0.0\" pluginSerialNo=\"" + pluginSerialNo + "\" pluginVersion=\"1.0.0\" terminalModel=\"" + MicopaymentGlobalInfo.terminalModel + "\" terminalOs=\"" + MicopaymentGlobalInfo.terminalOs + "\" terminalPhysicalNo=\"" + MicopaymentGlobalInfo.terminalPhysicalNo + "\">"
            + "<merchantId>" + MicopaymentGlobalInfo.merchantId + "</merchantId>"
            + "<terminalPhysicalNo>" + MicopaymentGlobalInfo.terminalPhysicalNo + "</terminalPhysicalNo>"
            + "<mobileNumber>" + UserNameCheckTask.escapeXml(mobileNumber) + "</mobileNumber>"
            + "</vpay>";
        try {
            // On failure the stack trace is printed and encryptedRequest keeps its initial empty
            // value.
            encryptedRequest = Utils.encryptRequest(requestXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected PayOrderInfo runMobileMacRequest(Integer... params) {
        Utils.log("--->我的短线验证报文", requestXml);
        HttpRequest request = Utils.sendRequest(MicopaymentGlobalInfo.serverUrl
                + "vpay/v!deal.ac", encryptedRequest);
        MicopaymentGlobalInfo.networkHelper = new RequestExecutor(MicopaymentGlobalInfo.appContext);
        // Publishing the request as refundData lets CancelClickListener mark it cancelled;
        // clearing it ends the wait below.
        MicopaymentGlobalInfo.refundData = request;
        MicopaymentGlobalInfo.networkHelper.submit(request);
        // The loop sleeps 200 ms per pass for counts 0 through 200, so it gives up after 201
        // sleeps, roughly 40 seconds.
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
                    // refundData was cleared by a cancel, so the loop returns without reading any
                    // reply.
                    MicopaymentGlobalInfo.refundData = null;
                    return null;
                }
            } else {
                break;
            }
        }
        // A timeout returns null, which handleMobileMacResult reports as a connection error.
        if (MicopaymentGlobalInfo.responseXml == null) return null;
            if (MicopaymentGlobalInfo.responseXml != null) {
                Utils.log("--->获取的短线验证报文1", MicopaymentGlobalInfo.responseXml + "");
                if (!Utils.isValidResponse(MicopaymentGlobalInfo.responseXml)) {
                    // An invalid reply is dropped from the shared field so the next request cannot
                    // pick it up.
                    MicopaymentGlobalInfo.responseXml = null;
                    return null;
                }
            }
            Utils.log("--->获取的短线验证报文2", MicopaymentGlobalInfo.responseXml + "");
            // The shared XmlParser.responseType is set right before parseXml runs.
            XmlParser.responseType = ActionNames.smsValid;
            ResponseXmlHandler handler = new ResponseXmlHandler();
            MicopaymentGlobalInfo.payOrderInfo = ((ResponseXmlHandler) XmlParser.parseXml(MicopaymentGlobalInfo.responseXml, handler)).getSessionInfo();
            // Clearing the shared reply keeps it from satisfying the next request's polling loop.
            MicopaymentGlobalInfo.responseXml = null;
            return MicopaymentGlobalInfo.payOrderInfo;
    }

    /**
     * Runs on the UI thread. Null gives the connection error alert. Otherwise code "0000" clears
     * smsCodeNotSent and any other code shows the server's message, both read from the shared
     * payOrderInfo, which is the same object as result.
     */
    protected void handleMobileMacResult(PayOrderInfo result) {
        if (result == null) {
            Utils.showAlert(MicopaymentGlobalInfo.appContext.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_error")), MicopaymentGlobalInfo.appContext.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_connect_error")));
            Utils.hideLoading();
        } else {
            if (result != null) {
                Utils.hideLoading();
                if ("0000".equals(MicopaymentGlobalInfo.payOrderInfo.getResponseCode())) {
                    MicopaymentGlobalInfo.smsCodeNotSent = false;
                } else {
                    Utils.showAlert(MicopaymentGlobalInfo.appContext.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_prompt")), MicopaymentGlobalInfo.payOrderInfo.getResponseMessage());
                }
            }
            Utils.hideLoading();
        }
    }

    @Override
    protected Object doInBackground(Object[] arg0) {
        // Called with no arguments; the Integer varargs are unused.
        return runMobileMacRequest();
    }

    @Override
    protected void onPostExecute(Object result) {
        handleMobileMacResult((PayOrderInfo) result);
    }
    
    
}
