/*
 * Confirmation step between picking a channel and paying. show first calls the subclass's onOpen
 * hook, then builds a vertical panel with the formatted order amount, a confirm button and a
 * cancel button, and adds it to the shared container. Both buttons empty the container before
 * acting. Confirm then hands control to the subclass's onConfirm. Cancel hands it back to
 * PayActivity.showChannels.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovan.pay.mobile.appchinasecservice.activity.PayActivity;
import com.selrovan.pay.mobile.appchinasecservice.utils.AmountUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;

/**
 * Asks to confirm paying the order's amount with the chosen channel (key); cancel goes back to
 * the channels.
 */
public abstract class ChannelConfirmPanel {
	protected final PayActivity activity;
	protected final ViewGroup container;
	/**
	 * Not read here; it is kept for subclasses to act on in onOpen or onConfirm.
	 */
	protected final int key;

	public ChannelConfirmPanel(PayActivity activity, ViewGroup container, int key) {
		this.activity = activity;
		this.container = container;
		this.key = key;
	}

	public abstract void onOpen();

	public abstract void onConfirm();

	/**
	 * onOpen runs before any view is built, so a subclass can prepare state that onConfirm later
	 * relies on.
	 */
	public final void show() {
		onOpen();
		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(activity);
		// activity.totalAmount is in fen and is shown in yuan: 1234 becomes "12.34" plus the unit,
		// then goes into the confirm string's format slot.
		text.setText(String.format(ResourceUtil.getString("selrovan_pay_paying_confirm"),
				AmountUtil.formatAmount(activity.totalAmount, ResourceUtil.getString("selrovan_pay_unit"))));
		panel.addView(text);
		Button confirm = new Button(activity);
		confirm.setText(ResourceUtil.getString("selrovan_pay_btn_sure"));
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing first removes this panel, so the container is empty whatever onConfirm
				// shows next.
				container.removeAllViews();
				onConfirm();
			}
		});
		panel.addView(confirm);
		Button cancel = new Button(activity);
		cancel.setText(ResourceUtil.getString("selrovan_pay_btn_cancel"));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel is removed before the channel list is rebuilt, so the two never sit in
				// the container together.
				container.removeAllViews();
				PayActivity.showChannels(activity);
			}
		});
		panel.addView(cancel);
		container.addView(panel);
	}
}
