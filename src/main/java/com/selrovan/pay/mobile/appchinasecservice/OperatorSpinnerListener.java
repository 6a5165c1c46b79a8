/*
 * Reconfigures the card form when an operator is picked. The spinner position (0, 1 or 2) chooses
 * the denomination list, loaded from PayPluginFactory under a key that also depends on mode. It
 * also sets the card and password length bounds and patterns that ChargeSubmitClickListener
 * checks. It then rebuilds the amount spinner with labels in whole units and installs an
 * AmountSelectListener, so the amount text follows the new list.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrovan.pay.mobile.appchinasecservice.payplugin.PayPluginFactory;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;

import java.util.ArrayList;

/**
 * 点卡运营商选择事件监听器
 */
final class OperatorSpinnerListener implements AdapterView.OnItemSelectedListener {
	final ChargePage host;
	private final int mode;
	private final Spinner spinner;
	private final String precision;
	private final float ratio;
	private final String unitSuffix;
	private final TextView amountView;

	OperatorSpinnerListener(ChargePage parent, int mode, Spinner spinner, String precision, float ratio, 
			String unitSuffix, TextView amountView) {
		this.host = parent;
		this.mode = mode;
		this.spinner = spinner;
		this.precision = precision;
		this.ratio = ratio;
		this.unitSuffix = unitSuffix;
		this.amountView = amountView;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int selectedPos, long id) {
		// selectedIndex is shared state: ChargeSubmitClickListener treats 0 as the mobile
		// operator, and ChargeRequestCallback uses it as the card type and the channel-code index.
		host.selectedIndex = selectedPos;
		host.amountLabels.clear();
		// If mode is neither 0 nor 1, or the position is above 2, no new list is fetched, so the
		// cleared list stays empty.
		host.denominations.clear();

		if (selectedPos == 0) {
			if (mode == 0)
				host.denominations = PayPluginFactory.getInstance(this.host.activity).getDenominations("shenzhoufu_pay_szx");
			else if (mode == 1) {
				host.denominations = PayPluginFactory.getInstance(this.host.activity).getDenominations("yeepayphone_szx");
			}
			
			// card accept length range
			host.cardNoMinLength = 10;
			host.cardNoMaxLength = 17;
			host.pwdMinLength = 8;
			host.pwdMaxLength = 21;
			host.cardNoPattern = "^[0-9]+$";
			host.pwdPattern = "^[0-9]+$";
		} else if (selectedPos == 1) {
			if (mode == 0) {
				host.denominations = PayPluginFactory.getInstance(this.host.activity).getDenominations("shenzhoufu_pay_unicom");
			} else if (mode == 1) {
				host.denominations = PayPluginFactory.getInstance(this.host.activity).getDenominations("yeepayphone_unicom");
			}
			
			host.cardNoMinLength = 15;
			host.cardNoMaxLength = 15;
			host.pwdMinLength = 19;
			host.pwdMaxLength = 19;
			host.cardNoPattern = "^[0-9]+$";
			host.pwdPattern = "^[0-9]+$";
		} else if (selectedPos == 2) {
			if (mode == 0)
				host.denominations = PayPluginFactory.getInstance(this.host.activity).getDenominations("shenzhoufu_pay_telecom");
			else if (mode == 1) {
				host.denominations = PayPluginFactory.getInstance(this.host.activity).getDenominations("yeepayphone_telecom");
			}
			
			host.cardNoMinLength = 19;
			host.cardNoMaxLength = 19;
			host.pwdMinLength = 18;
			host.pwdMaxLength = 18;
			// Only this operator's card number may contain letters.
			host.cardNoPattern = "^[A-Za-z0-9]+$";
			host.pwdPattern = "^[0-9]+$";
		}

		host.amountLabels.clear();
		for (String denomination : (ArrayList<String>) host.denominations) {
			// Example: "5000" becomes 50 followed by the unit string; integer division drops any
			// remainder, so "1050" shows as 10.
			String data = Integer.parseInt(denomination) / 100
					+ ResourceUtil.getString("selrovan_pay_unit");
			host.amountLabels.add(data);
		}

		// bind adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.host.activity, 
				ResourceUtil.getResId(host.activity, "layout", "selrovan_pay_spinner_selected_view"),
					host.amountLabels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.spinner.setAdapter(adapter);
		// Each operator change installs a new AmountSelectListener that reads host.denominations,
		// so that list must be refreshed before the listener fires.
		this.spinner.setOnItemSelectedListener(new AmountSelectListener(this, this.precision,
				this.ratio, this.unitSuffix, this.amountView));
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}
