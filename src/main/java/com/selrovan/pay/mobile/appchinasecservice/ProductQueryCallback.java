/*
 * Takes the transaction reply and looks up a plugin config for the page's mobaccAmount and
 * channelType. It then starts a ProductQueryTask with a control string built from that config and
 * the reply's serialId.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.app.Activity;

import com.selrovan.pay.mobile.appchinasecservice.callback.ProgressRequestListener;
import com.selrovan.pay.mobile.appchinasecservice.payplugin.PayPluginConfig;
import com.selrovan.pay.mobile.appchinasecservice.payplugin.PayPluginFactory;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.response.BaseResponse;
import com.selrovan.pay.mobile.protocol.response.TransIdResponse;

final class ProductQueryCallback extends ProgressRequestListener<BaseResponse> {
	final ChargePage page;

	ProductQueryCallback(ChargePage page, Activity activity, String prompt) {
		super(activity, prompt);
		this.page = page;
	}

	@Override
	public final void onResponse(BaseResponse response) {
		super.onResponse(response);
		// 根据金额和渠道类型获取支付插件配置
		String serialId = ((TransIdResponse) response).serialId;
		PayPluginFactory factory = PayPluginFactory.getInstance(page.activity);
		PayPluginConfig config = factory.getPluginConfig(
				page.mobaccAmount, page.channelType);

		// When no config matches, nothing further happens and no task starts.
		if (config != null) {
			// 支付控制参数
			String dc = config.channelId + "#"
					+ config.pluginId + "#" + serialId;

			// 启动华俭支付
			String message = ResourceUtil
					.getString("selrovan_pay_huajian_getting_product");
			new ProductQueryTask(this, page.activity, config, dc,
					message).execute();
		}

	}

}
