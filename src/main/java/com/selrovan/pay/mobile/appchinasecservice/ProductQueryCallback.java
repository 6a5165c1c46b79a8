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

	ProductQueryCallback(ChargePage page, Activity activity, String tag) {
		super(activity, tag);
		this.page = page;
	}

	@Override
	public final void onResponse(BaseResponse resopnse) {
		super.onResponse(resopnse);
		// 根据金额和渠道类型获取支付插件配置
		String ser_id = ((TransIdResponse) resopnse).serialId;
		PayPluginFactory factory = PayPluginFactory.getInstance(page.activity);
		PayPluginConfig payPluginInfo = factory.getPluginConfig(
				page.mobaccAmount, page.channelType);

		if (payPluginInfo != null) {
			// 支付控制参数
			String dc = payPluginInfo.channelId + "#"
					+ payPluginInfo.pluginId + "#" + ser_id;

			// 启动华俭支付
			String message = ResourceUtil
					.getString("selrovan_pay_huajian_getting_product");
			new ProductQueryTask(this, page.activity, payPluginInfo, dc,
					message).execute();
		}

	}

}
