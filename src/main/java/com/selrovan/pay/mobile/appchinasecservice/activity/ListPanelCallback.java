/*
 * List panel shown in the tab area: opening hides tab1Scroll, empties and shows tab2Layout and
 * sets canExit false; closing reverses the visibility and allows exit again.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.selrovan.pay.mobile.appchinasecservice.activity.panel.ListPanel;

import java.util.List;

final class ListPanelCallback extends ListPanel {
	final ListPanelLauncher parent;

	ListPanelCallback(ListPanelLauncher p, Activity ctx, ViewGroup v, List list) {
		super(ctx, v, list);
		this.parent = p;
	}

	@Override
	public final void onOpen() {
		this.parent.activity.canExit = false;
		this.parent.activity.tab1Scroll.setVisibility(View.GONE);
		// Emptying tab2Layout keeps views from an earlier panel from staying beside the list.
		this.parent.activity.tab2Layout.removeAllViews();
		this.parent.activity.tab2Layout.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onClose() {
		this.parent.activity.canExit = true;
		this.parent.activity.tab1Scroll.setVisibility(View.VISIBLE);
		this.parent.activity.tab2Layout.setVisibility(View.GONE);
	}
}
