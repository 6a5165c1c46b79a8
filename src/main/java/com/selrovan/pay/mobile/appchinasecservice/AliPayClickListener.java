/*
 * Handles a tap on a charge button. It hides the keyboard, checks the entered amount, and then
 * takes one of two paths. With a network it sends a ChargeRequest through the shared
 * PayRequestService, and an AliTransIdCallback takes the reply. Without a network it shows a
 * non-cancelable alert. The page, field and two ints are fixed at construction and read on every
 * tap.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.utils.DeviceUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.request.ChargeRequest;

final class AliPayClickListener implements View.OnClickListener {
	final ChargePage page;

	private final EditText inputField;

	private final int amountType;

	private final int channelType;

	AliPayClickListener(ChargePage page, EditText inputField, int amountType,
			int channelType) {
		this.page = page;
		this.inputField = inputField;
		this.amountType = amountType;
		this.channelType = channelType;
	}

	@Override
	public final void onClick(View v) {
		ChargePage.hideSoftInput(page);

		// An amount that checkAmount rejects stops the tap here, so neither a request nor a dialog
		// follows.
		if (!ChargePage.checkAmount(page, inputField)) {
			return;
		}

		if (DeviceUtil.isNetworkAvailable(page.activity)) {

			ChargeRequest request = new ChargeRequest();
			request.amount = page.amountCents;
			request.type = 7;
			request.channelType = amountType;
			request.mode = 3;
			// AliTransIdCallback receives this listener, the activity, a progress prompt and
			// channelType.
			PayRequestService.getInstance().send(page.activity, request,
					new AliTransIdCallback(this, page.activity, ResourceUtil
							.getString("selrovan_pay_getting_chr_trans_id"),channelType));

		} else {
			// 网络未连接时提示
			AlertDialog.Builder dialog = new AlertDialog.Builder(page.activity);
			dialog.setTitle(ResourceUtil.getString("selrovan_pay_client_title"));
			dialog.setIcon(ResourceUtil.getDrawableId("selrovan_pay_title_icon"));
			dialog.setMessage(ResourceUtil
					.getString("selrovan_pay_network_unconnent"));
			dialog.setCancelable(false);
			dialog.setNegativeButton(ResourceUtil
					.getString("selrovan_pay_btn_sure"),
					new FinishDialogListener(this));
			// The dialog is not shown while the activity is finishing, because its window is then
			// being torn down.
			if (!page.activity.isFinishing()) {
				dialog.create().show();
			}
		}
	}

}
