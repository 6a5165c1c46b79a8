package unnamed;

import android.os.AsyncTask;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

public class PanBankBindTask extends AsyncTask {
    String requestXml = "";
    String encryptedRequest = "";
    
    public PanBankBindTask(String pluginSerialNo, String mobileNumber, String userName) {
        requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
        + "<vpay application=\"PanBankBind.Req\" version=\"1.0.0\" pluginSerialNo=\"" + pluginSerialNo + "\" pluginVersion=\"1.0.0\" terminalModel=\"" + MicopaymentGlobalInfo.terminalModel + "\" terminalOs=\"" + MicopaymentGlobalInfo.terminalOs + "\" terminalPhysicalNo=\"" + MicopaymentGlobalInfo.terminalPhysicalNo + "\">"
        + "<merchantId>" + MicopaymentGlobalInfo.merchantId + "</merchantId>"
        + "<loginName>" + userName + "</loginName>"
        + "<mobileNumber>" + mobileNumber + "</mobileNumber>"
        + "<panType>" + MicopaymentGlobalInfo.panType + "</panType>"
        + "<panBankId>" + MicopaymentGlobalInfo.panBankId + "</panBankId>"
        + "<pan>" + MicopaymentGlobalInfo.pan + "</pan>"
        + "<pin>" + MicopaymentGlobalInfo.pin + "</pin>"
        + "<panDate>" + MicopaymentGlobalInfo.panDate + "</panDate>"
        + "<cvn2>" + MicopaymentGlobalInfo.cvn2 + "</cvn2>"
        + "<isDefault>1</isDefault>"
        + "</vpay>";
        try {
            encryptedRequest = Utils.encryptRequest(requestXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String runBindRequest(Integer... params) {
        HttpRequest request = Utils.sendRequest(MicopaymentGlobalInfo.serverUrl + "vpay/v!deal.ac", encryptedRequest);
        MicopaymentGlobalInfo.requestExecutor = new RequestExecutor(MicopaymentGlobalInfo.context);
        MicopaymentGlobalInfo.currentRequest = request;
        MicopaymentGlobalInfo.requestExecutor.submit(request);
        int count = 0;
        while (true) {
            if (MicopaymentGlobalInfo.responseXml == null) {
                if (MicopaymentGlobalInfo.currentRequest != null) {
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
                    MicopaymentGlobalInfo.currentRequest = null;
                    return null;
                }
            } else {
                break;
            }
        }
        if (MicopaymentGlobalInfo.responseXml == null) return null;
            if (MicopaymentGlobalInfo.responseXml != null) {
                Utils.logMessage("--->获取的绑卡验证报文", MicopaymentGlobalInfo.responseXml + "");
                if (!Utils.isValidResponse(MicopaymentGlobalInfo.responseXml)) {
                    MicopaymentGlobalInfo.responseXml = null;
                    return null;
                }
            }
            Utils.logMessage("--->获取的绑卡验证报文", MicopaymentGlobalInfo.responseXml + "");
            MicopaymentGlobalInfo.responseXml = null;
            return MicopaymentGlobalInfo.responseXml;
    }

    @Override
    protected Object doInBackground(Object[] arg0) {
        return (String) runBindRequest((Integer[]) arg0);
    }
}
