/*
 * Wraps an AlertDialog.Builder preset with the SDK title, icon and one confirm button.
 */
package com.selrovan.pay.mobile.appchinasecservice.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;

/**
 * An alert with the SDK's title and the message of the string resource named.
 */
public class MessageDialog {
	private final AlertDialog.Builder builder;

	public MessageDialog(Context context, String messageName, DialogInterface.OnClickListener listener) {
		// The message is looked up by resource name when the object is built, so a missing name
		// fails here and not in display.
		builder = new AlertDialog.Builder(context).setTitle(ResourceUtil.getString("selrovan_pay_client_title"))
				.setIcon(ResourceUtil.getDrawableId("selrovan_pay_title_icon"))
				.setMessage(ResourceUtil.getString(messageName))
				.setPositiveButton(ResourceUtil.getString("selrovan_pay_btn_sure"), listener);
	}

	public void display() {
		// Each call shows a new dialog from the same builder.
		builder.show();
	}
}
