/*
 * Turns a chosen denomination into the charge-total text. On each selection it records the index
 * on the shared ChargePage, scales the stored integer amount by ratio and formats it to the
 * configured precision. It then trims trailing zeros, appends the unit suffix and fills the
 * localized chargetotal template. OperatorSpinnerListener installs it after it refills the
 * denomination list.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.AmountUtil;

/**
 * 面值选择事件监听器
 */
final class AmountSelectListener implements AdapterView.OnItemSelectedListener {
	private OperatorSpinnerListener owner;
	private final String precision;
	private final float ratio;
	private final String unitSuffix;
	private final TextView amountView;

	AmountSelectListener(OperatorSpinnerListener listener, String precision, 
			float ratio, String unitSuffix, TextView amountView) {
		this.owner = listener;
		this.precision = precision;
		this.ratio = ratio;
		this.unitSuffix = unitSuffix;
		this.amountView = amountView;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int pos, long id) {
		// The index is stored before the lookup below so that ChargeSubmitClickListener later
		// reads the same denomination that is shown here.
		this.owner.host.selectedDenomIndex = pos;

		// original amount
		String amountStr = (String) this.owner.host.denominations.get(this.owner.host.selectedDenomIndex);
		float amount = Integer.parseInt(amountStr);
		// Example: "1000" with ratio 100 gives 10.0, which precision "2" formats as "10.00" before
		// the zero trimming step.
		amount /= ratio;
		amountStr = String.format("%1." + this.precision + "f", amount);
		
		// strip trailing zeros
		if (amountStr.endsWith("0")) {
			amountStr = AmountUtil.trimTrailingZeros(amountStr);
		}
		
		// append unit suffix
		amountStr = amountStr + this.unitSuffix;
		
		// bind amount view
		amountStr = String.format(ResourceUtil.getString("selrovan_pay_chargetotal"), amountStr);
		this.amountView.setText(amountStr);
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
		// Falling back to index 0 keeps later lookups in bounds as long as the denomination list
		// is not empty.
		this.owner.host.selectedDenomIndex = 0;
	}
}
