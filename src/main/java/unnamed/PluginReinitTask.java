/*
 * Sends the second plug-in initialisation request in the background, waits for the reply in the
 * shared slot, and then on the main thread either reports an error or stores the session and moves
 * on. The constructor builds and encrypts the XML from MicopaymentGlobalInfo fields, so those must
 * be set before the task is created. On success the flow goes either straight to the next screen
 * or, when there is an 11-digit saved phone number, to a user-name check.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

class PluginReinitTask extends AsyncTask {
    /**
     * The PluginInitTask whose showAlert and openNextActivity present the outcome to the user.
     */
    final PluginInitTask callback;
    String requestXml = "";
    /**
     * Stays empty if encryption throws, and then the empty string is what gets passed to
     * sendRequest.
     */
    String encryptedRequest = "";
    
    public PluginReinitTask(PluginInitTask callback, String pluginSerialNo) {
        super();
        this.callback = callback;
        // The globals are read at construction, so any change made to them after the task is
        // created does not reach this request.
        requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
            + "<vpay application=\"PluginInit.Req\" version=\"1.0.0\" pluginSerialNo=\"" + pluginSerialNo + "\" pluginVersion=\"02-02-1.0.0\" terminalModel=\"" + MicopaymentGlobalInfo.terminalModel + "\" terminalOs=\"" + MicopaymentGlobalInfo.terminalOs + "\" terminalPhysicalNo=\"" + MicopaymentGlobalInfo.terminalPhysicalNo + "\">"
            + "<configVersion>" + MicopaymentGlobalInfo.configVersion + "</configVersion>"
            + "<merchantId>" + MicopaymentGlobalInfo.merchantId + "</merchantId>"
            + "<merchantOrderId>" + MicopaymentGlobalInfo.merchantOrderId + "</merchantOrderId>"
            + "<merchantOrderTime>" + MicopaymentGlobalInfo.merchantOrderTime + "</merchantOrderTime>"
            + "</vpay>";
        try {
            encryptedRequest = Utils.encryptRequest(requestXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread. Polls the shared slot every 200 ms and gives null on timeout, on
     * cancellation or on a reply that Utils.isValidResponse rejects; otherwise it parses the reply
     * into a CardDetail, which also becomes the global orderData.
     */
    protected CardDetail runPluginInitRequest(Integer... params) {
        Utils.log("我的初始化2报文：", requestXml);
        // The path is appended directly, so serverUrl must end with a slash.
        HttpRequest request = Utils.sendRequest(MicopaymentGlobalInfo.serverUrl + "vpay/v!deal.ac", encryptedRequest);
        // A fresh executor is built on every call and bound to the application context.
        MicopaymentGlobalInfo.networkHelper = new RequestExecutor(MicopaymentGlobalInfo.appContext);
        // refundData holds the request in flight; clearing it from elsewhere is how the wait loop
        // below learns to stop.
        MicopaymentGlobalInfo.refundData = request;
        MicopaymentGlobalInfo.networkHelper.submit(request);
        // count goes 0 to 201: the pass that finds 201 breaks out, so the wait is 201 × 200 ms =
        // 40.2 s after the request is submitted.
        int count = 0;
        while (true) {
            // A non-null slot means a reply was stored, and HttpRequest stores one only if it was
            // not cancelled.
            if (MicopaymentGlobalInfo.responseXml == null) {
                if (MicopaymentGlobalInfo.refundData != null) {
                    if (count <= 200) {
                        count++;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged and the loop keeps polling.
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                } else {
                    // refundData was cleared during the wait: the request counts as cancelled and
                    // the slot is left untouched.
                    MicopaymentGlobalInfo.refundData = null;
                    return null;
                }
            } else {
                break;
            }
        }
        // Timed out with no reply: null makes onPostExecute show the connection error.
        if (MicopaymentGlobalInfo.responseXml == null) return null;
            if (MicopaymentGlobalInfo.responseXml != null) {
                Utils.log("获取的初始化2报文：", MicopaymentGlobalInfo.responseXml + "");
                // A rejected reply is removed from the slot so the next request's wait loop cannot
                // take it for its own.
                if (!Utils.isValidResponse(MicopaymentGlobalInfo.responseXml)) {
                    MicopaymentGlobalInfo.responseXml = null;
                    return null;
                }
            }
            Utils.log("获取的初始化2报文：", MicopaymentGlobalInfo.responseXml + "");
            // The parser's static responseType selects how the handler reads the document, so it
            // has to be set before parseXml.
            XmlParser.responseType = ActionNames.pluginInit;
            ResponseXmlHandler handler = new ResponseXmlHandler();
            // parseXml gives back the handler it was passed, and that handler's bind info becomes
            // the shared orderData.
            MicopaymentGlobalInfo.orderData = ((ResponseXmlHandler) XmlParser.parseXml(MicopaymentGlobalInfo.responseXml, handler)).getBindInfo();
            // Clearing the slot after parsing keeps this reply away from the next request.
            MicopaymentGlobalInfo.responseXml = null;
            return MicopaymentGlobalInfo.orderData;
    }

    /**
     * Runs on the main thread. Null means no usable reply and shows the generic connection error;
     * a reply with respCode 0000 goes on with the session; any other code shows the server's own
     * respDesc.
     */
    protected void handlePluginInitResult(CardDetail result) {
        if (result == null) {
            callback.showAlert(MicopaymentGlobalInfo.appContext.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_error")), MicopaymentGlobalInfo.appContext.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_connect_error")));
            Utils.hideLoading();
        } else {
            // Reads the global orderData rather than result; runPluginInitRequest made both refer
            // to the same object.
            if ("0000".equals(MicopaymentGlobalInfo.orderData.getRespCode())) {
                MicopaymentGlobalInfo.sessionId = MicopaymentGlobalInfo.orderData.getSessionId();
                // A non-empty account number is stored as the plug-in serial number, encrypted
                // with serialNoKey in private preferences; an empty one is neither saved nor
                // copied into accountName.
                String pluginSerialNo = MicopaymentGlobalInfo.accountNo;
                if (!"" .equals(pluginSerialNo)) {
                    String encryptedSerialNo = Utils.encrypt(pluginSerialNo, MicopaymentGlobalInfo.serialNoKey.getBytes());
                    SharedPreferences settings = MicopaymentGlobalInfo.appContext.getSharedPreferences("vpay_pluginSerialNo_info", Context.MODE_PRIVATE);
                    Editor localEditor = settings.edit();
                    // commit() writes synchronously, so the value is on disk before the next
                    // screen starts.
                    localEditor.putString("vpay_pluginSerialNo", encryptedSerialNo).commit();
                    MicopaymentGlobalInfo.accountName = pluginSerialNo;
                }
                // savedMobileNumber must not be null. Only a number of exactly 11 characters goes
                // to the user-name check; an empty number or any other length sets
                // statusSuccessFlag to "1" and opens the next screen.
                if ("" .equals(MicopaymentGlobalInfo.savedMobileNumber) || MicopaymentGlobalInfo.savedMobileNumber.length() != 11) {
                    MicopaymentGlobalInfo.statusSuccessFlag = "1";
                    callback.openNextActivity();
                } else {
                    // The check runs as a task of its own; nothing here waits for it or tells the
                    // callback about it.
                    new UserNameCheckTask(MicopaymentGlobalInfo.accountName, MicopaymentGlobalInfo.savedMobileNumber).execute(new Integer[0]);
                }
            } else {
                callback.showAlert(MicopaymentGlobalInfo.appContext.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_prompt")), MicopaymentGlobalInfo.orderData.getRespDesc());
            }
            // The loading view is hidden on both reply branches, after the alert or the next
            // screen has been started.
            Utils.hideLoading();
        }
    }

    @Override
    protected Object doInBackground(Object[] arg0) {
        // Called with no arguments; the Object it returns is the CardDetail or null.
        return runPluginInitRequest();
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because doInBackground only ever returns a CardDetail or null.
        handlePluginInitResult((CardDetail) result);
    }
    
}
