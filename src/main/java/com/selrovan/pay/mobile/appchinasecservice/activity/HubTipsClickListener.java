/*
 * Opens a HubTipsPanel in tab2Layout showing the order's hubTips text under the pay_hub_tips
 * title. An open contact box is closed first and its pending message 4 dropped so no delayed hide
 * stays queued; event 13 is reported before the panel shows.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.view.View;

import com.selrovan.pay.log.LogServiceReporter;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;

final class HubTipsClickListener implements View.OnClickListener {
	final PayActivity activity;

	HubTipsClickListener(PayActivity act) {
		this.activity = act;
	}

	@Override
	public final void onClick(View v) {
		if (this.activity.cpInfoView.getVisibility() == View.VISIBLE) {
			this.activity.cpInfoView.setVisibility(View.GONE);
			this.activity.handler.removeMessages(4);
		}

		LogServiceReporter.getInstance(this.activity).report(13, "");
		String title = ResourceUtil.getString("pay_hub_tips");
		String content = this.activity.order.hubTips;
		HubTipsPanel hubTipsDialog = new HubTipsPanel(this, this.activity, this.activity.tab2Layout, title,
				content);
		hubTipsDialog.show();
	}
}
