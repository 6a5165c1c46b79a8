/*
 * On click, posts the activity's current order data to the server's "history" path behind a
 * progress prompt. A non-zero reply code shows an error toast. Otherwise the records are listed in
 * tab2Layout by a ListPanelCallback that is handed this launcher back.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.text.TextUtils;
import android.view.View;

import com.selrovan.pay.mobile.appchinasecservice.callback.ProgressRequestListener;
import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.ui.ToastUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.response.HistoryResponse;

import java.util.Arrays;
import java.util.Collections;

/**
 * Fetches the user's payment and charge history and lists it in tab2Layout.
 */
final class ListPanelLauncher implements View.OnClickListener {
	final PayActivity activity;

	ListPanelLauncher(PayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		PayRequestService.getInstance().post("history", activity.handler.orderData, HistoryResponse.class,
				new ProgressRequestListener<HistoryResponse>(activity,
						ResourceUtil.getString("selrovan_pay_quering_charge_history")) {
					@Override
					public void onResponse(HistoryResponse reply) {
						super.onResponse(reply);
						if (reply.code != 0) {
							ToastUtil.show(activity, ResourceUtil.getString("selrovan_pay_error"));
							return;
						}
						// Records are split on '#', one line each; for example "a#b" gives two
						// lines. An empty or null record string gives the single no-history
						// message instead.
						new ListPanelCallback(ListPanelLauncher.this, activity, activity.tab2Layout,
								TextUtils.isEmpty(reply.records)
										? Collections.singletonList(ResourceUtil.getString("selrovan_pay_no_charge_history"))
										: Arrays.asList(reply.records.split("#"))).show();
					}
				});
	}
}
