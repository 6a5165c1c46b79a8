/*
 * Click listener that closes the contact box when it is showing and removes the pending message 4,
 * so no delayed hide stays queued.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;

final class TipsHideClickListener implements View.OnClickListener {
    private PayActivity activity;

    TipsHideClickListener(PayActivity act) {
	activity = act;
    }

    @Override
    public final void onClick(View v) {
	if (this.activity.cpInfoView.getVisibility() == View.VISIBLE) {
	    this.activity.cpInfoView.setVisibility(View.GONE);
	    this.activity.handler.removeMessages(4);
	}
    }
}
