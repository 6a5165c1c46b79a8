/*
 * Toggles the contact box. When hidden, it fills the phone, email and time rows from the order,
 * shows the box if any row has text and queues message 4 to hide it after 5000 ms; when shown, it
 * hides it and drops that message.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.text.TextUtils;
import android.view.View;

import com.selrovan.pay.log.LogServiceReporter;

final class TipsToggleClickListener implements View.OnClickListener {
	private PayActivity activity;

	TipsToggleClickListener(PayActivity act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		// Only GONE counts as hidden; any other state takes the hide branch.
		if (this.activity.cpInfoView.getVisibility() == View.GONE) {
			LogServiceReporter.getInstance(this.activity).report(12, "");
			String phone = this.activity.order.cpPhone;
			String email = this.activity.order.cpEmail;
			String deadline = this.activity.order.cpTime;
			boolean empty = true;

			if (!TextUtils.isEmpty(phone)) {
				empty = false;
				this.activity.cpPhoneView.setVisibility(View.VISIBLE);
				this.activity.cpPhoneText.setText(phone);
			}

			if (!TextUtils.isEmpty(email)) {
				empty = false;
				this.activity.cpEmailView.setVisibility(View.VISIBLE);
				this.activity.cpEmailText.setText(email);
			}

			if (!TextUtils.isEmpty(deadline)) {
				empty = false;
				this.activity.cpTimeView.setVisibility(View.VISIBLE);
				this.activity.cpTimeText.setText(deadline);
			}

			// With all three fields empty the box stays hidden and no message is queued.
			if (!empty) {
				this.activity.cpInfoView.setVisibility(View.VISIBLE);
				this.activity.handler.sendEmptyMessageDelayed(4, 5000L);
			}
		} else {
			this.activity.cpInfoView.setVisibility(View.GONE);
			this.activity.handler.removeMessages(4);
		}
	}
}
