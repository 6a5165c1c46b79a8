/*
 * Reacts only to a successful payment. It closes the charge page and then passes the page's
 * payParam to onOrderCreated. The constructor arguments other than the page go to LiandongPayBase
 * unchanged.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import com.selrovan.pay.mobile.appchinasecservice.activity.PayActivity;
import com.selrovan.pay.mobile.appchinasecservice.payplugin.PayPluginInfo;
import com.selrovan.pay.mobile.appchinasecservice.payplugin.liandong.LiandongPayBase;

final class LiandongPayCallback extends LiandongPayBase {

	private ChargePage page;

	LiandongPayCallback(ChargePage page, PayActivity payActivity,
			PayPluginInfo payPluginInfo, String dc) {
		super(payActivity, payPluginInfo, dc);
		this.page = page;
	}

	@Override
	public final void onPaySuccess() {
		
			page.closePage();
			page.onOrderCreated(page.payParam);
		
	}

}
