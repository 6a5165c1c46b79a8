/*
 * Switches the charge page content when a payment method is tapped. It reports the chosen type to
 * LogServiceReporter, clears the container, inflates the layout for that type and resets the
 * title. A ChargePage binder then fills the inner layout and the view is added. Several types
 * share a layout and binder and differ only in the arguments; types 3 to 5 also save previousView
 * first. Types not listed in the switch are logged but change nothing.
 */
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
		// position indexes visibleOptions, so that list must be in the same order as the items the
		// list view shows.
		ChargeOption option = (ChargeOption) host.visibleOptions.get(position);
		int chargeType = option.type;// 充值类型

		// Logged before the switch, so unhandled types are still reported.
		LogServiceReporter.getInstance(this.host.activity).report(11, String.valueOf(chargeType));

		switch (chargeType) {
		case 1:
			this.host.container.removeAllViews();
			View xml = ResourceUtil.inflateLayout(this.host.activity, "selrovan_pay_charge_alipay");
			// Each layout has its own pair of id names (charge_ly2/title2, charge_ly3/title3, and
			// so on), so a layout and its ids must be renamed together.
			View alipayLayout = xml.findViewById(ResourceUtil.getResId(this.host.activity, "id", "charge_ly2"));
			host.titleView = (TextView) xml.findViewById(ResourceUtil.getResId(this.host.activity, "id", "title2"));
			host.titleView.setText(ResourceUtil.getString("selrovan_pay_title_default"));

			// 初始化布局数据
			ChargePage.bindBeanChargeView(this.host, alipayLayout, 1, 1, option.label);
			// Added only after binding, so the view shows up already filled.
			host.container.addView(xml);
			break;

		case 2:
			this.host.container.removeAllViews();
			View view1 = ResourceUtil.inflateLayout(this.host.activity, "selrovan_pay_charge_szf");
			View szfLayout = view1.findViewById(ResourceUtil.getResId(this.host.activity, "id", "charge_ly3"));
			host.titleView = (TextView) view1.findViewById(ResourceUtil.getResId(this.host.activity, "id", "title3"));
			host.titleView.setText(ResourceUtil.getString("selrovan_pay_title_default"));

			// The last argument, 0 here and 1 for type 14, is the only difference between the two
			// card flows.
			ChargePage.bindCardView(host, szfLayout, option.label, 0);
			host.container.addView(view1);
			break;
		case 3:
			case 4:
			case 5:
				// Assigned before the container is cleared; only types 3, 4 and 5 set
				// previousView.
				host.previousView = host.buildContentView();
				this.host.container.removeAllViews();
				View xmlCmc = ResourceUtil.inflateLayout(this.host.activity, "selrovan_pay_charge_cmcc");
				View cmccLayout = xmlCmc.findViewById(ResourceUtil.getResId(this.host.activity, "id", "charge_ly5"));
				host.titleView = (TextView) xmlCmc.findViewById(ResourceUtil.getResId(this.host.activity, "id", "title5"));
				host.titleView.setText(ResourceUtil.getString("selrovan_pay_title_default"));

				ChargePage.bindPhoneChargeView(this.host, cmccLayout, option.label);
				host.container.addView(xmlCmc);
				break;
			case 8:
				this.host.container.removeAllViews();
				View xmlGamecard = ResourceUtil.inflateLayout(this.host.activity, "selrovan_pay_charge_gamecard");
				View gamecardLayout = xmlGamecard.findViewById(ResourceUtil.getResId(this.host.activity, "id", "charge_ly4"));
				host.titleView = (TextView) xmlGamecard.findViewById(ResourceUtil.getResId(this.host.activity, "id", "title4"));
				host.titleView.setText(ResourceUtil.getString("selrovan_pay_title_default"));

				ChargePage.bindDiankaView(this.host, gamecardLayout, option.label);
				host.container.addView(xmlGamecard);
				break;
			case 9:
				this.host.container.removeAllViews();
				View xmlVisa = ResourceUtil.inflateLayout(this.host.activity, "selrovan_pay_charge_alipay");
				View visaLayout = xmlVisa.findViewById(ResourceUtil.getResId(this.host.activity, "id", "charge_ly2"));
				host.titleView = (TextView) xmlVisa.findViewById(ResourceUtil.getResId(this.host.activity, "id", "title2"));
				host.titleView.setText(ResourceUtil.getString("selrovan_pay_title_default"));

				ChargePage.bindBeanChargeView(this.host, visaLayout, 2, 9, option.label);
				host.container.addView(xmlVisa);
				break;
			case 13:
				this.host.container.removeAllViews();
				View xmlYeepay = ResourceUtil.inflateLayout(this.host.activity, "selrovan_pay_charge_alipay");
				View yeepayLayout = xmlYeepay.findViewById(ResourceUtil.getResId(this.host.activity, "id", "charge_ly2"));
				host.titleView = (TextView) xmlYeepay.findViewById(ResourceUtil.getResId(this.host.activity, "id", "title2"));
				host.titleView.setText(ResourceUtil.getString("selrovan_pay_title_default"));

				ChargePage.bindBeanChargeView(host, yeepayLayout, 3, 13, option.label);
				host.container.addView(xmlYeepay);
				break;
			case 14:
				this.host.container.removeAllViews();
				View xmlCard = ResourceUtil.inflateLayout(this.host.activity, "selrovan_pay_charge_szf");
				View cardLayout = xmlCard.findViewById(ResourceUtil.getResId(this.host.activity, "id", "charge_ly3"));
				host.titleView = (TextView) xmlCard.findViewById(ResourceUtil.getResId(this.host.activity, "id", "title3"));
				host.titleView.setText(ResourceUtil.getString("selrovan_pay_title_default"));

				ChargePage.bindCardView(host, cardLayout, option.label, 1);
				host.container.addView(xmlCard);
				break;
		}

	}
}
