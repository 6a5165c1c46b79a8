/*
 * Builds the sign-in dialog by inflating the layout into a LoadingDialog. It wires the login,
 * close and return buttons to listeners that share this object and the dialog, and it opens on the
 * error view when there is no network. The flags submitting, dismissOnRetry and finishOnDismiss
 * are package-level state those listeners share. appId and requestTag are read once at
 * construction, and subclasses get the outcome through onResult, reached by setChargeMode.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrovan.pay.mobile.appchinasecservice.activity.PayActivity;
import com.selrovan.pay.mobile.appchinasecservice.ui.LoadingDialog;
import com.selrovan.pay.mobile.appchinasecservice.utils.DataStore;
import com.selrovan.pay.mobile.appchinasecservice.utils.DeviceUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;

/**
 * The sign-in form (layout selrovan_pay_user_active2) in a dialog. Without a network it shows the
 * error view, whose button goes back to the form. A sign-in reply calls onResult with whether the
 * account was accepted.
 */
public abstract class PayFormHost {
	final PayActivity page;
	final String appId;
	final String requestTag;
	boolean submitting;
	boolean dismissOnRetry;
	boolean finishOnDismiss;

	public PayFormHost(PayActivity page) {
		this.page = page;
		// Read once from DataStore when this object is made, so the app id must already be stored
		// by then.
		this.appId = DataStore.getInstance().getAppId();
		this.requestTag = ResourceUtil.getString("selrovan_pay_active_activing");
	}

	public final void start() {
		LoadingDialog dialog = new LoadingDialog(page);
		View form = ResourceUtil.inflateLayout(page, "selrovan_pay_user_active2");
		// formView and failView are the layout's two panels; the network check and
		// RetryClickListener switch between them.
		View formView = form.findViewById(ResourceUtil.getResId(page, "id", "active_ly1"));
		View failView = form.findViewById(ResourceUtil.getResId(page, "id", "active_ly2"));
		EditText username = (EditText) form.findViewById(ResourceUtil.getResId(page, "id", "username"));
		EditText password = (EditText) form.findViewById(ResourceUtil.getResId(page, "id", "password"));
		form.findViewById(ResourceUtil.getResId(page, "id", "loginButton"))
				.setOnClickListener(new LoginClickListener(this, username, password, dialog));
		form.findViewById(ResourceUtil.getResId(page, "id", "btnClose"))
				.setOnClickListener(new DismissClickListener(this, dialog));
		form.findViewById(ResourceUtil.getResId(page, "id", "btnReturn"))
				.setOnClickListener(new RetryClickListener(this, dialog, formView, failView));
		// The network is checked only once, at start; the return button is already wired, so it
		// can bring the form back later.
		if (!DeviceUtil.isNetworkAvailable(page)) {
			((TextView) form.findViewById(ResourceUtil.getResId(page, "id", "tip")))
					.setText(ResourceUtil.getString("selrovan_pay_network_unconnent"));
			formView.setVisibility(View.GONE);
			failView.setVisibility(View.VISIBLE);
		}
		dialog.setContentView(form);
		dialog.show();
	}

	/**
	 * Only forwards to onResult.
	 */
	final void setChargeMode(boolean signedIn) {
		onResult(signedIn);
	}

	public abstract void onResult(boolean signedIn);
}
