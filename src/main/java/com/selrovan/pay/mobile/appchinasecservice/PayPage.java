/*
 * pay stores the order details, then posts an "init" VersionRequest carrying the app's id, key and
 * VERSION, and VersionCheckCallback handles the reply. startPayment hands PayActivity the DES key
 * and a wrapping callback through static fields, then starts it with the order as extras. The
 * constructor initialises ResourceUtil because every string and drawable lookup here goes through
 * it. finishWithCallback finishes the host's activity before calling the callback.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.selrovan.pay.mobile.appchinasecservice.activity.PayActivity;
import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.utils.AppInfo;
import com.selrovan.pay.mobile.appchinasecservice.utils.DataStore;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.request.VersionRequest;
import com.selrovan.pay.mobile.protocol.response.PayResult;
import com.selrovan.pay.mobile.protocol.response.UpdateResponse;

/**
 * The host's entry: pay checks the SDK's version with the payment server, which opens the
 * session, then starts PayActivity for the order. The callback gets the PayResult when the pay
 * page closes; the page given here is finished then.
 */
public class PayPage {
	/**
	 * Sent as the version in the init request.
	 */
	public static final String VERSION = "v3.1.35_201206191712";

	final Activity activity;
	/** Set by the host when an offered update must be installed before paying. */
	public boolean forceUpdate;
	/**
	 * Stored by pay so that startPayment, which runs after the server's reply, can put them into
	 * the intent.
	 */
	private String waresId;
	private String chargePoint;
	private int quantity;

	public PayPage(Activity activity) {
		this.activity = activity;
		ResourceUtil.init(activity);
	}

	public void pay(AppInfo info, String waresId, String chargePoint, int quantity, PayCallback callback) {
		this.waresId = waresId;
		this.chargePoint = chargePoint;
		this.quantity = quantity;
		VersionRequest request = new VersionRequest();
		request.appId = info.getAppId();
		request.appKey = info.getAppKey();
		request.version = VERSION;
		PayRequestService.getInstance().post("init", request, UpdateResponse.class,
				new VersionCheckCallback(this, callback, info));
	}

	final void startPayment(final PayCallback callback, final boolean finish) {
		// These are static fields, so only one payment's key and callback are held at a time; a
		// second startPayment replaces the first's callback.
		PayActivity.desKey = DataStore.getInstance().getDesKey();
		PayActivity.resultCallback = new PayCallback() {
			@Override
			public void onResult(PayResult result) {
				// With finish true, the host's activity is finished and then the callback runs;
				// with false, only the callback runs. A null callback is allowed either way.
				if (finish) {
					finishWithCallback(PayPage.this, result, callback);
				} else if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		activity.startActivity(new Intent(activity, PayActivity.class).putExtra("waresId", waresId)
				.putExtra("chargePoint", chargePoint).putExtra("quantity", quantity));
	}

	final void showUpdateDialog(String url, String message, boolean force, PayCallback callback, PayResult result,
			boolean finish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(ResourceUtil.getString("selrovan_pay_client_update"))
				.setIcon(ResourceUtil.getDrawableId("selrovan_pay_title_icon")).setMessage(message)
				.setCancelable(!force)
				.setPositiveButton(ResourceUtil.getString("selrovan_pay_btn_sure"),
						new ConfirmRequestListener(this, url, callback));
		// A forced update gets no cancel button and cannot be cancelled, so only the confirm
		// button, with the update url, closes the dialog.
		if (!force) {
			builder.setNegativeButton(ResourceUtil.getString("selrovan_pay_btn_cancel"),
					new ConfirmDialogListener(this, callback, result, finish));
		}
		builder.show();
	}

	static void finishWithCallback(PayPage page, PayResult result, PayCallback callback) {
		// The activity is finished first, so the callback runs while it is already finishing.
		page.activity.finish();
		if (callback != null) {
			callback.onResult(result);
		}
	}
}
