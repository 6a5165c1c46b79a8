/*
 * Shows the given title and content as a two-line list in the container through ListPanelCallback,
 * paired with a fresh ListPanelLauncher for the same activity.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.ViewGroup;

import java.util.Arrays;

/**
 * The order's help text in tab2Layout.
 */
final class HubTipsPanel {
	private final PayActivity activity;
	private final ViewGroup container;
	private final String title;
	private final String content;

	HubTipsPanel(HubTipsClickListener owner, PayActivity activity, ViewGroup container, String title, String content) {
		this.activity = activity;
		this.container = container;
		this.title = title;
		this.content = content;
	}

	final void show() {
		// Arrays.asList keeps the order of its arguments, so the title is always the first line.
		new ListPanelCallback(new ListPanelLauncher(activity), activity, container, Arrays.asList(title, content))
				.show();
	}
}
