/*
 * Generic read-only list screen. show calls the subclass's onOpen, then adds one TextView per list
 * element and a back button in a vertical panel inside the container. Back empties the container
 * and calls onClose, which decides where to go next.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity.panel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;

import java.util.List;

/**
 * A list of text lines with a back button, shown in the given container.
 */
public abstract class ListPanel {
	protected final Activity activity;
	protected final ViewGroup container;
	/**
	 * Raw list, so any element type works; each one is shown through String.valueOf.
	 */
	private final List list;

	public ListPanel(Activity activity, ViewGroup container, List list) {
		this.activity = activity;
		this.container = container;
		this.list = list;
	}

	public abstract void onOpen();

	public abstract void onClose();

	public final void show() {
		onOpen();
		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		// An empty list gives a panel holding only the back button. A null element shows as the
		// text "null".
		for (Object line : list) {
			TextView text = new TextView(activity);
			text.setText(String.valueOf(line));
			panel.addView(text);
		}
		Button back = new Button(activity);
		back.setText(ResourceUtil.getString("selrovan_pay_btn_back"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The container is emptied before onClose, so the subclass starts from a blank
				// container.
				container.removeAllViews();
				onClose();
			}
		});
		panel.addView(back);
		container.addView(panel);
	}
}
