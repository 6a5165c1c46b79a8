/*
 * Sends in-app purchase receipts (signed data plus signature) to a configured server over HTTP and
 * reports the outcome to the user and to registered callbacks. requestPurchase registers a
 * completion callback keyed by the data string and hands a JSON payload to the billing service.
 * When the purchase state changes, onPurchaseStateChanged starts a PurchaseTask, which first
 * stores the receipt in shared preferences as an orphaned record and then POSTs it. On a success
 * or already-processed status the task fires and removes the matching callback and deletes the
 * record. Records left behind are offered for resending by resendOrphanedReceipts after the user
 * confirms.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.ralnevan.android.iab.BillingService;
import com.ralnevan.android.iab.PurchaseParser;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.Log2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseController {
    private static String logTag = "PurchaseController";
    private static PurchaseController instance = null;
    /**
     * Name of the private preferences file for orphaned receipts; each entry uses the signed data
     * as key and the signature as value.
     */
    private static String orphanedDataPrefsName = "RalnevanNativeSdkOrphanedData";

    /**
     * Callbacks keyed by the data string given to requestPurchase. notifyPurchaseCompletion
     * removes an entry when it fires, so each callback runs at most once. A second request with
     * the same data replaces the earlier callback.
     */
    private Map<String, Service.OnDialogComplete> completionCallbacks = new HashMap<String, Service.OnDialogComplete>();

    /**
     * Spinner shown while orphaned receipts are resent; PurchaseTask clears it through
     * dismissProgressDialog when a task finishes or is cancelled.
     */
    private ProgressDialog progressDialog;

    /**
     * Creates the single instance on the first call; later calls return the same object, so the
     * callback map and dialog field are shared by all callers.
     */
    public static PurchaseController getInstance() {
        if (instance == null) {
            instance = new PurchaseController();
        }
        return instance;
    }

    public final void requestPurchase(BillingService billingService, String data, String key, String unitPrice,
                                      Service.OnDialogComplete callback) {
        // The data string goes into the payload under "key"; notifyPurchaseCompletion later looks
        // up callbacks by the key of each purchase parsed from the signed data.
        String payload = buildPurchaseJson(data, unitPrice);
        Log2.debug(logTag, "OnPurchaseComplete callback registering:" + data);
        // Registered before the billing request is sent, so the callback is already in the map if
        // the state change arrives quickly.
        completionCallbacks.put(data, callback);
        Log2.debug(logTag, "requestPurchase:" + payload);
        billingService.requestPurchase(key, payload);
    }

    /**
     * For data "gem100" and unitPrice "0.99" this yields {"key":"gem100","unitPrice":"0.99"}. On a
     * JSONException it logs the error and returns whatever fields were already set.
     */
    private static String buildPurchaseJson(String data, String unitPrice) {
        JSONObject json = new JSONObject();
        try {
            json.put("key", data);
            json.put("unitPrice", unitPrice);
        } catch (JSONException e) {
            Log2.info(logTag, "json serialize error:", e);
        }
        return json.toString();
    }

    /**
     * The null check makes repeated calls harmless, and nulling the field keeps a dismissed dialog
     * from being dismissed again.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public final void resendOrphanedReceipts() {
        // only apply to google markets
        if (Platform.getInstance().getMarketCode() != Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET) {
            return;
        }
        Context context = SdkContext.getInstance().getActivity();
        // Mode 0 is Context.MODE_PRIVATE, the same file and mode used by saveOrphanedData and
        // clearOrphanedData.
        SharedPreferences prefs = context.getSharedPreferences(
                PurchaseController.orphanedDataPrefsName,
                0);
        final ArrayList<OrphanedPurchase> orphans = new ArrayList<OrphanedPurchase>();
        // Walks every stored entry; each key is a signed-data string left by a PurchaseTask that
        // never reached a clearing status.
        for (Iterator<String> i = prefs.getAll().keySet().iterator(); i.hasNext(); ) {
            OrphanedPurchase purchase = new OrphanedPurchase();
            purchase.key = i.next();
            purchase.value = prefs.getString(purchase.key, null);

            // Only entries with both key and value are queued. Both null is logged as blank;
            // exactly one null is logged as broken. Neither case removes the entry.
            boolean valid = !(purchase.key == null || purchase.value == null);

            if (valid) {
                orphans.add(purchase);
            } else if (purchase.key == null && purchase.value == null) {
                Log2.info(logTag, "Stored orphanedData is blank");
            } else {
                Log2.error(logTag, "Stored orphanedData is broken:" + purchase);
            }
        }
        // The confirm dialog appears only when at least one valid record exists; with an empty
        // file the method returns silently.
        if (!orphans.isEmpty()) {
            ConfirmDialogController.ChoiceCallback callback = new ConfirmDialogController.ChoiceCallback() {
                @Override
                public void onConfirm() {
                    Log2.info(logTag, "Resend orphaned receipt.");
                    // Any earlier spinner is dismissed first, so the field never holds a dialog
                    // that is still shown but no longer referenced.
                    dismissProgressDialog();
                    Activity activity = SdkContext.getInstance().getActivity();
                    // Without a current activity the tasks still run, just without the spinner.
                    if (activity != null) {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage("\u8d2d\u5165\u6570\u636e\u9001\u4fe1\u4e2d...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                    for (final OrphanedPurchase purchase : orphans) {
                        // One task per record. Index 0 is unused, index 1 is the signed data and
                        // index 2 the signature, the layout doSendRequest reads.
                        new PurchaseTask().execute(new String[]{"", purchase.key, purchase.value});
                    }
                }

                @Override
                public void onCancel() {
                    Log2.info(logTag, "Resending orphaned receipt is canceled.");
                }
            };
            try {
                // If the dialog controller throws SDKException, the failure is only logged and the
                // records stay stored for a later call.
                ConfirmDialogController.getInstance().showChoiceDialog(
                        "\u9001\u4fe1\u786e\u8ba4",
                        "\u5904\u7406\u8fd8\u672a\u5b8c\u6210\uff0c\u6709\u8ba2\u8d2d\u7684\u6570\u636e\u3002\u73b0\u5728\u7acb\u523b\u9001\u4fe1\u5b8c\u6210\u8ba2\u8d2d\u5417\uff1f",
                        "\u9001\u4fe1",
                        "\u53d6\u6d88",
                        callback);
            } catch (SDKException e) {
                Log2.info(logTag, "show resending dialog failed.", e);
            }
        }
    }

    /**
     * Writes the signature under the signed data as key, so saving the same data again overwrites
     * the old signature. commit is synchronous and returns false on failure, which is only logged.
     */
    public static void saveOrphanedData(String data, String signature, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PurchaseController.orphanedDataPrefsName,
                0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(data, signature);
        if (!edit.commit()) {
            Log2.error(logTag, "Writing orphanedData failed:" + data + ":" + signature);
        }
    }

    /**
     * Uses the SDK's current activity as context, so an activity must be set when this runs.
     * Removing a key that is absent still commits without error.
     */
    static void clearOrphanedData(String data) {
        Context context = SdkContext.getInstance().getActivity();
        SharedPreferences prefs = context.getSharedPreferences(
                PurchaseController.orphanedDataPrefsName,
                0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(data);
        if (!edit.commit()) {
            Log2.error(logTag, "Clearing orphanedData failed:" + data);
        }
    }

    /**
     * For each parsed purchase that has an orderId, removes and invokes the callback registered
     * under its key. Purchases without an orderId are only logged. A receipt resent from stored
     * records may have no callback in the map, which only gives a warning.
     */
    private void notifyPurchaseCompletion(ArrayList<PurchaseParser.Purchase> currencies) {
        Log2.debug(logTag, "notifyPurchaseCompletion:");
        for (PurchaseParser.Purchase c : currencies) {
            if (c.orderId != null) {
                Log2.debug(logTag, "complete:" + c.orderId);
                String key = c.key;
                if (completionCallbacks == null) {
                    Log2.warn(logTag, "OnPurchaseComplete map is not initialized:" + key);
                } else {
                    Service.OnDialogComplete cb = completionCallbacks.remove(key);
                    if (cb == null) {
                        Log2.warn(logTag, "OnPurchaseComplete callback is not registered:" + key);
                    } else {
                        Log2.debug(logTag, "Call OnPurchaseComplete callback:" + key);
                        cb.onDismiss();
                    }
                }
            } else {
                Log2.error(logTag, "There is no orderId:" + c.toString());
            }
        }
    }

    public final void onPurchaseStateChanged(String data, String signature) {
        Log2.info(logTag, "purchaseStateChanged called back with data: " + data);
        // Returning here also means no orphaned record is written for this receipt, because the
        // record is saved only inside PurchaseTask.
        if (!Ralnevan.isLoggedIn()) {
            Log2.info(logTag, "Ralnevan system is not ready.");
            return;
        }
        // Same parameter layout as the orphan resend: unused empty string, signed data, signature.
        new PurchaseTask().execute(new String[]{"", data, signature});
    }

    /**
     * Holds one stored record: key is the signed data and value is the signature.
     */
    public static final class OrphanedPurchase {
        public String key = null;
        public String value = null;
    }

    /**
     * Raw AsyncTask with a String array as input and the response body (or null) as result. Each
     * instance handles one receipt. doSendRequest fills signedData and signature on the background
     * thread, and onPostExecute and the dialogs read them afterwards on the UI thread.
     */
    public final class PurchaseTask extends AsyncTask {

        private String   signedData;
        private String   signature;
        private int      attempts;

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            Activity activity = SdkContext.getInstance().getActivity();
            Log2.info(logTag, "sending purchase data...");
            if (activity != null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("\u8d2d\u5165\u6570\u636e\u9001\u4fe1\u4e2d...");
                progressDialog.setCancelable(false);
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The cast succeeds because execute is called with a String array, which Java passes
            // as the varargs array itself.
            String result = doSendRequest((String[]) params);
            return result;
        }

        @Override
        protected void onProgressUpdate(Object... progress) {
            Integer[] p = (Integer[]) progress;
            Log2.verbose(logTag, "PurchaseTask progress:" + p[0]);
        }

        @Override
        protected void onCancelled() {
            Log2.verbose(logTag, "PurchaseTask cancelled.");
            // Calls the outer controller's method, which clears the shared spinner, not this
            // task's own dialog field.
            dismissProgressDialog();
        }

        @Override
        protected void onPostExecute(Object result) {
            // A null result means the request, the HTTP status or the body read failed; all three
            // lead to the retry dialog.
            String response = (String) result;
            JSONObject json;
            // The spinner is cleared before any result dialog is shown.
            dismissProgressDialog();
            if (response == null) {
                showNetworkErrorDialog();
                return;
            } else {
                try {
                    json = new JSONObject(response);
                } catch (JSONException e) {
                    Log2.error(logTag, "Http response is not right json:" + response);
                    showNetworkErrorDialog();
                    return;
                }
            }
            // A missing or unparsable status defaults to 500 and falls to the default branch; for
            // example, {} gives 500.
            int status = json.optInt("status", 500);
            switch (status) {
                // Status 0: callbacks are fired before the record is cleared, so the completion
                // signal does not depend on the commit succeeding.
                case 0:
                    Log2.info(logTag, "This purchase data was processed successfully.");
                    logPurchaseSuccess();
                    Log2.debug(logTag, "send onPurchaseComplete callback");
                    notifyPurchaseCompletion(PurchaseParser.parse(signedData));
                    clearOrphanedData(signedData);
                    break;
                // Status 100 keeps the stored record, so the next resendOrphanedReceipts offers it
                // again.
                case 100:
                    Log2.error(logTag, "This purchase request was failed.");
                    showPurchaseError(status);
                    break;
                // Status 103 deletes the record, so this receipt is never resent.
                case 103:
                    // remove data.
                    Log2.error(logTag, "This purchase signature was invalid.");
                    showPurchaseError(status);
                    clearOrphanedData(signedData);
                    Log2.error(logTag, "Illegal data was removed:" + signedData);
                    break;
                case 200:
                    // Already processed: treat as success and clear the orphaned record
                    Log2.warn(logTag, "This purchase data was already processed.");
                    logPurchaseSuccess();
                    Log2.debug(logTag, "send onPurchaseComplete callback");
                    notifyPurchaseCompletion(PurchaseParser.parse(signedData));
                    clearOrphanedData(signedData);
                    break;
                // Any other status keeps the record for a later resend.
                default:
                    Log2.error(logTag, "Unknown purchase api response:" + json.toString());
                    showPurchaseError(status);
                    break;
            }
        }

        /**
         * Runs on the background thread. The receipt is saved as an orphaned record before any
         * network call, so it survives a failed request or a killed process. Returns the body only
         * for HTTP 200; I/O errors, a missing config or any other status give null.
         */
        private String doSendRequest(String[] params) {
            attempts = 0;
            signedData = params[1];
            signature = params[2];
            HttpResponse res;
            String resBody = null;
            saveOrphanedData(
                    signedData,
                    signature,
                    SdkContext.getInstance().getActivity());
            // Builds the JSON body from the signed data, the signature and the platform's game and
            // user ids.
            String reqBody = buildRequestBody(signedData, signature);
            Log2.debug(logTag, "Http request body is " + reqBody);
            try {
                res = postToServer(reqBody);
            } catch (ClientProtocolException e) {
                Log2.info(logTag, "doSendRequest error", e);
                return resBody;
            } catch (IOException e) {
                Log2.info(logTag, "doSendRequest error", e);
                return resBody;
            }
            // res is null when postToServer could not read the API URL from the config.
            if (res != null && res.getStatusLine().getStatusCode() == 200) {
                Log2.debug(logTag, "sendPurchseRequest networking is ok.");
                HttpEntity resEntity = res.getEntity();
                try {
                    resBody = EntityUtils.toString(resEntity, "UTF-8");
                } catch (Exception e) {
                    Log2.info(logTag, "internal error", e);
                    return resBody;
                }
                Log2.debug(logTag, "Http response is " + resBody);
            } else {
                // For a non-200 response, the status line and all headers are logged one per line.
                // resBody stays null, so onPostExecute shows the network error dialog.
                StringBuffer buf = new StringBuffer();
                if (res != null) {
                    Header[] headers = res.getAllHeaders();
                    for (Header header : headers) {
                        buf.append(header.getName() + ":" + header.getValue() + "\n");
                    }
                }
                Log2.error(logTag, "sendPurchseRequest network error:\n"
                        + (res != null ? res.getStatusLine() : null) + "\n"
                        + buf);
            }
            return resBody;
        }

        /**
         * Produces an object with a fixed method string plus app_id, user_id, signed_data and
         * signature. A JSONException is logged, and the fields set so far are returned.
         */
        private static String buildRequestBody(String data, String signature) {
            Platform platform = Platform.getInstance();
            String clientId = platform.getGameId();
            String userId = platform.getUserId();
            JSONObject json = new JSONObject();
            try {
                json.put("method", "google_checkout");
                json.put("app_id", clientId);
                json.put("user_id", userId);
                json.put("signed_data", data);
                json.put("signature", signature);
            } catch (JSONException e) {
                Log2.info(logTag, "json serialize error:", e);
            }
            return json.toString();
        }

        /**
         * Builds a new client on each call, registering plain http on port 80 and https on 443
         * with the default SSL socket factory. The request path is fixed, and the host comes from
         * the SDK config.
         */
        private static HttpResponse postToServer(String reqBody) throws ClientProtocolException, IOException {

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            SSLSocketFactory https = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", https, 443));

            BasicHttpParams httpParams = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

            Uri.Builder b = new Uri.Builder();
            // The post uses only this relative path; the host, port and scheme are supplied
            // separately as the target in execute.
            b.path("/_api_currency_purchase");

            ThreadSafeClientConnManager cm =
                    new ThreadSafeClientConnManager(httpParams, schemeRegistry);
            DefaultHttpClient httpClient = new DefaultHttpClient(cm, httpParams);

            HttpPost httpPost = new HttpPost(b.build().toString());
            httpPost.setHeader("Content-Type", "application/json");

            String host;
            try {
                host = SdkConfig.getInstance().getIabApiUrl();
            } catch (SDKException e) {
                Log2.info(logTag, "SDK is not initialize yet", e);
                // A missing config returns null rather than throwing, and doSendRequest treats
                // null as a failed request.
                return null;
            }
            Log2.debug(logTag, "IAB API URL is " + host);
            Uri hostUri = Uri.parse(host);
            // Uri.getPort returns -1 when the URL has no explicit port, and HttpHost then uses the
            // scheme's default, such as 443 for https as registered above.
            HttpHost target = new HttpHost(hostUri.getHost(), hostUri.getPort(), hostUri.getScheme());

            // Credentials must be set before execute so the client can answer a basic-auth
            // challenge from this host.
            addBasicAuth(target, httpClient);

            StringEntity jsonStringEntity = new StringEntity(reqBody, "UTF-8");
            jsonStringEntity.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
            httpPost.setEntity(jsonStringEntity);
            Log2.debug(logTag, "HTTP Post is " + httpPost);
            // The call blocks until the response headers arrive; I/O errors propagate to
            // doSendRequest, which logs them and returns null.
            HttpResponse httpResponse = httpClient.execute(target, httpPost);
            return httpResponse;
        }

        /**
         * Looks through the internal config's basicAuth profiles and uses the first whose host
         * equals the target host. The credentials are scoped to that host, port and realm. A
         * missing array or field throws JSONException, which ends the search silently, so later
         * profiles are then not checked.
         */
        private static void addBasicAuth(HttpHost target, DefaultHttpClient httpClient) {
            JSONObject conf = Ralnevan.loadInternalConfig();
            if (conf != null) {
                try {
                    JSONArray profiles = conf.getJSONArray("basicAuth");
                    for (int i = 0; i < profiles.length(); i++) {
                        JSONObject json = profiles.getJSONObject(i);
                        Log2.verbose(logTag, "Auth Candidate:" + json.optString("host"));
                        String configHost = json.getString("host");
                        String configRealm = json.getString("realm");
                        String configId = json.getString("id");
                        String configPass = json.getString("password");
                        if (configHost.equals(target.getHostName())) {
                            httpClient.getCredentialsProvider().setCredentials(
                                    new AuthScope(target.getHostName(), target.getPort(), configRealm),
                                    new UsernamePasswordCredentials(configId, configPass));
                            break;
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }

        private static void logPurchaseSuccess() {
            Log2.info(logTag, "Purchase finished successfully.");
        }

        /**
         * Retry calls onPurchaseStateChanged, which starts a new task only while logged in. Cancel
         * shows a second, non-cancelable dialog. In both cases the orphaned record stays stored.
         */
        private void showNetworkErrorDialog() {
            Log2.error(logTag, "network error:" + signedData);
            final Context context = SdkContext.getInstance().getActivity();
            if (context != null) {
                DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Log2.debug(logTag, "network error:retry.");
                        onPurchaseStateChanged(signedData, signature);
                    }
                };
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Log2.debug(logTag, "network error:cancel.");
                        try {
                            // The dialog is created before its listener so the listener can
                            // capture it and dismiss it from the OK button.
                            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Do nothing and dismiss this dialog.
                                    alertDialog.dismiss();
                                }
                            };
                            alertDialog.setTitle("\u7f51\u7edc\u9519\u8bef");
                            alertDialog.setMessage("\u8d2d\u5165\u6570\u636e\u65e0\u6cd5\u9001\u4fe1\u3002\u5982\u9700\u8981\u518d\u6b21\u9001\u4fe1\uff0c\u8bf7\u786e\u8ba4\u7f51\u7edc\u8fde\u63a5\u540e\u518d\u6b21\u6309\u8d2d\u4e70\u6309\u94ae\u3002");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", listener);
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        } catch (WindowManager.BadTokenException e) {
                            Log2.debug(logTag, "cannot show AlertDialog: is your activity running?\n"
                                    + "\u8d2d\u5165\u6570\u636e\u65e0\u6cd5\u9001\u4fe1\u3002\u5982\u9700\u8981\u518d\u6b21\u9001\u4fe1\uff0c\u8bf7\u786e\u8ba4\u7f51\u7edc\u8fde\u63a5\u540e\u518d\u6b21\u6309\u8d2d\u4e70\u6309\u94ae\u3002", e);
                        }
                    }
                };
                try {
                    new AlertDialog.Builder(context)
                            .setTitle("\u7f51\u7edc\u9519\u8bef")
                            .setMessage("\u8d2d\u5165\u6570\u636e\u65e0\u6cd5\u9001\u4fe1\u3002\u8bf7\u786e\u8ba4\u7f51\u7edc\u540e\u518d\u8bd5\u3002")
                            .setPositiveButton("\u518d\u8bd5", retryListener)
                            .setNegativeButton("\u53d6\u6d88", cancelListener)
                            .setCancelable(false)
                            .show();
                } catch (WindowManager.BadTokenException e) {
                    // Logged instead of shown when the activity can no longer host a dialog;
                    // nothing else happens and the record remains for resending.
                    Log2.debug(logTag, "cannot show AlertDialog: is your activity running?\n"
                            + "\u8d2d\u5165\u6570\u636e\u65e0\u6cd5\u9001\u4fe1\u3002\u8bf7\u786e\u8ba4\u7f51\u7edc\u540e\u518d\u8bd5\u3002", e);
                }
            }
        }

        private void showPurchaseError(int status) {
            Log2.error(logTag, "purchase error:" + status + ":" + signedData);
            ArrayList<PurchaseParser.Purchase> currencies = PurchaseParser.parse(signedData);
            Activity activity = SdkContext.getInstance().getActivity();
            if (activity != null) {
                // The status code is appended in parentheses, so a 103 response ends the message
                // with "(103)".
                String message = "\u8d2d\u5165\u4fe1\u606f\u4e0d\u6b63\u786e\uff0c\u5df2\u7ecf\u8d2d\u4e70\u5b8c\u6210\u3002\n("
                        + status + ")";
                try {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Log2.warn(logTag, "invalid purchase data or already processed");
                        }
                    };
                    // Unlike the network dialog, this one can be dismissed with back, and its OK
                    // button only logs a warning.
                    new AlertDialog.Builder(activity)
                            .setTitle("\u8d2d\u4e70\u9519\u8bef")
                            .setMessage(message)
                            .setPositiveButton("OK", listener)
                            .setCancelable(true)
                            .show();
                } catch (WindowManager.BadTokenException e) {
                    Log2.debug(logTag, "cannot show AlertDialog: is your activity running?\n" + message, e);
                }
            }

        }

    }

}
