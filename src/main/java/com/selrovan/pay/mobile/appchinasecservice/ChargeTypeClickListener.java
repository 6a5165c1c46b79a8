package com.selrovan.pay.mobile.appchinasecservice;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selrovan.pay.log.LogServiceReporter;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;

/**
 * 充值方式选择事件监听器
 */
final class ChargeTypeClickListener implements AdapterView.OnItemClickListener {
	private ChargePage host;

	ChargeTypeClickListener(final ChargePage parentCharge) {
		this.host = parentCharge;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		ChargeOption localObject = (ChargeOption) host.options.get(position);
		int chargeType = localObject.type;// 充值类型
		String data = String.valueOf(chargeType);

		LogServiceReporter.getInstance(this.host.context).report(11, data);

		switch (chargeType) {
		case 1:
			this.host.contentLayout.removeAllViews();
			View xml = ResourceUtil.inflate(this.host.context, "selrovan_pay_charge_alipay");
			View alipayLayout = xml.findViewById(ResourceUtil.getIdentifier(this.host.context, "id", "charge_ly2"));
			host.titleView = (TextView) xml.findViewById(ResourceUtil.getIdentifier(this.host.context, "id", "title2"));
			host.titleView.setText(ResourceUtil.getString("selrovan_pay_title_default"));

			// 初始化布局数据
			host.bindAlipayLayout(this.host, alipayLayout, 1, 1, localObject.label);
			host.contentLayout.addView(xml);
			break;

		case 2:
			this.host.contentLayout.removeAllViews();
			View view1 = ResourceUtil.inflate(this.host.context, "selrovan_pay_charge_szf");
			View szfLayout = view1.findViewById(ResourceUtil.getIdentifier(this.host.context, "id", "charge_ly3"));
			host.titleView = (TextView) view1.findViewById(ResourceUtil.getIdentifier(this.host.context, "id", "title3"));
			host.titleView.setText(ResourceUtil.getString("selrovan_pay_title_default"));

			host.bindSzfLayout(host, szfLayout, localObject.label, 0);
			host.contentLayout.addView(view1);
			break;
		case 3:
			case 4:
			case 5:
				host.previousView = host.buildContentView();
				this.host.contentLayout.removeAllViews();
				View xmlCmc = ResourceUtil.inflate(this.host.context, "selrovan_pay_charge_cmcc");
				View cmccLayout = xmlCmc.findViewById(ResourceUtil.getIdentifier(this.host.context, "id", "charge_ly5"));
				host.titleView = (TextView) xmlCmc.findViewById(ResourceUtil.getIdentifier(this.host.context, "id", "title5"));
				host.titleView.setText(ResourceUtil.getString("selrovan_pay_title_default"));

				host.bindCmccLayout(this.host, cmccLayout, localObject.label);
				host.contentLayout.addView(xmlCmc);
				break;
			case 8:
				this.host.contentLayout.removeAllViews();
				View xmlGamecard = ResourceUtil.inflate(this.host.context, "selrovan_pay_charge_gamecard");
				View gamecardLayout = xmlGamecard.findViewById(ResourceUtil.getIdentifier(this.host.context, "id", "charge_ly4"));
				host.titleView = (TextView) xmlGamecard.findViewById(ResourceUtil.getIdentifier(this.host.context, "id", "title4"));
				host.titleView.setText(ResourceUtil.getString("selrovan_pay_title_default"));

				host.bindGameCardLayout(this.host, gamecardLayout, localObject.label);
				host.contentLayout.addView(xmlGamecard);
				break;
			case 9:
				this.host.contentLayout.removeAllViews();
				View xmlVisa = ResourceUtil.inflate(this.host.context, "selrovan_pay_charge_alipay");
				View visaLayout = xmlVisa.findViewById(ResourceUtil.getIdentifier(this.host.context, "id", "charge_ly2"));
				host.titleView = (TextView) xmlVisa.findViewById(ResourceUtil.getIdentifier(this.host.context, "id", "title2"));
				host.titleView.setText(ResourceUtil.getString("selrovan_pay_title_default"));

				host.bindAlipayLayout(this.host, visaLayout, 2, 9, localObject.label);
				host.contentLayout.addView(xmlVisa);
				break;
			case 13:
				this.host.contentLayout.removeAllViews();
				View xmlYeepay = ResourceUtil.inflate(this.host.context, "selrovan_pay_charge_alipay");
				View yeepayLayout = xmlYeepay.findViewById(ResourceUtil.getIdentifier(this.host.context, "id", "charge_ly2"));
				host.titleView = (TextView) xmlYeepay.findViewById(ResourceUtil.getIdentifier(this.host.context, "id", "title2"));
				host.titleView.setText(ResourceUtil.getString("selrovan_pay_title_default"));

				host.bindAlipayLayout(host, yeepayLayout, 3, 13, localObject.label);
				host.contentLayout.addView(xmlYeepay);
				break;
			case 14:
				this.host.contentLayout.removeAllViews();
				View xmlCard = ResourceUtil.inflate(this.host.context, "selrovan_pay_charge_szf");
				View cardLayout = xmlCard.findViewById(ResourceUtil.getIdentifier(this.host.context, "id", "charge_ly3"));
				host.titleView = (TextView) xmlCard.findViewById(ResourceUtil.getIdentifier(this.host.context, "id", "title3"));
				host.titleView.setText(ResourceUtil.getString("selrovan_pay_title_default"));

				host.bindSzfLayout(host, cardLayout, localObject.label, 1);
				host.contentLayout.addView(xmlCard);
				break;
		}

	}
}
