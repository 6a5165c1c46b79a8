/*
 * On a tap, hides the keyboard and then takes one of two paths. With a network it sends a
 * ChargeRequest for the page's mobaccAmount and channelType, and a MobaccTransIdCallback takes the
 * reply. Without a network it shows a non-cancelable alert, and only while the activity is not
 * finishing.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.app.AlertDialog;
import android.view.View;

import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.utils.DeviceUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.request.ChargeRequest;

final class MobaccPayClickListener implements View.OnClickListener {

	final ChargePage payPage;

	MobaccPayClickListener(ChargePage payPage) {
		this.payPage = payPage;
	}

	@Override
	public final void onClick(View v) {
		ChargePage.hideSoftInput(payPage);
		// No checkAmount runs on this path. The amount comes from the spinner selection held in
		// mobaccAmount.
		if (DeviceUtil.isNetworkAvailable(payPage.activity)) {

			ChargeRequest request = new ChargeRequest();
			// If no spinner entry ever parsed, this is whatever value mobaccAmount held before.
			request.amount = payPage.mobaccAmount; 
			request.type = 7;
			request.channelType = payPage.channelType;
			request.mode = 3;
			PayRequestService.getInstance().send(payPage.activity, request,
					new MobaccTransIdCallback(this, payPage.activity, ResourceUtil
							.getString("selrovan_pay_getting_chr_trans_id")));

		} else {
			// 网络未连接时提示
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					payPage.activity);
			dialog.setTitle(ResourceUtil.getString("selrovan_pay_client_title"));
			dialog.setIcon(ResourceUtil.getDrawableId("selrovan_pay_title_icon"));
			dialog.setMessage(ResourceUtil
					.getString("selrovan_pay_network_unconnent"));
			dialog.setCancelable(false);
			dialog.setNegativeButton(ResourceUtil
					.getString("selrovan_pay_btn_sure"),
					new FinishDialogListener(this));
			if (!payPage.activity.isFinishing()) {
				dialog.create().show();
			}
		}
	}

}
