/*
 * Relies on the base class for the SMS billing flow and only supplies the success step, which
 * shows the success toast and finishes with result 1.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import com.selrovan.pay.mobile.appchinasecservice.payplugin.PayPluginInfo;
import com.selrovan.pay.mobile.appchinasecservice.payplugin.liandong.LiandongPayBase;

/**
 * Pays the order by China Mobile SMS billing.
 */
final class PluginPayTask extends LiandongPayBase {
	PluginPayTask(PayChannelTask owner, PayActivity activity, PayPluginInfo plugin, String dc) {
		super(activity, plugin, dc);
	}

	@Override
	public final void onPaySuccess() {
		activity.showPaySuccess();
	}
}
