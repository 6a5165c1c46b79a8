/*
 * Lists the app name, followed by whichever of the order's phone, email and hours are non-empty,
 * through a ListPanelCallback paired with a new ListPanelLauncher.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The seller's service contacts (phone, email, hours) in tab2Layout.
 */
final class ServicePanel {
	private final PayActivity activity;
	private final ViewGroup container;

	ServicePanel(ServiceClickListener owner, PayActivity activity, ViewGroup container) {
		this.activity = activity;
		this.container = container;
	}

	final void show() {
		List<String> lines = new ArrayList<String>();
		lines.add(activity.order.appName);
		for (String contact : new String[] { activity.order.cpPhone, activity.order.cpEmail, activity.order.cpTime }) {
			if (!TextUtils.isEmpty(contact)) {
				lines.add(contact);
			}
		}
		// A size of 1 means only the app name was added, so the no-help message is appended. With
		// just an email, for example, the list is the name and the email.
		if (lines.size() == 1) {
			lines.add(ResourceUtil.getString("selrovan_pay_no_help_info"));
		}
		new ListPanelCallback(new ListPanelLauncher(activity), activity, container, lines).show();
	}
}
