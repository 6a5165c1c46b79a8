/*
 * On each edit, parses the field as a float number of yuan and writes the bean total into
 * totalView through the selrovan_pay_chargetotal format. Text that is not a number, including
 * empty text, clears the total; only afterTextChanged acts.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.selrovan.pay.mobile.appchinasecservice.utils.AmountUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;

/**
 * Shows how many beans the amount typed (in yuan) buys: yuan × 100 / rate, with the decimals set.
 */
final class AmountTextWatcher implements TextWatcher {
	private final String decimal;
	private final float rate;
	private final String unit;
	private final TextView totalView;

	AmountTextWatcher(ChargePage page, EditText amountEdit, String decimal, float rate, String unit, TextView totalView) {
		this.decimal = decimal;
		this.rate = rate;
		this.unit = unit;
		this.totalView = totalView;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		try {
			// decimal is spliced into the format: with decimal "2", rate 10 and input "5", 5 * 100
			// / 10 = 50.0 formats as "50.00". A rate of 0 gives Infinity rather than an exception.
			String beans = String.format("%1." + decimal + "f", Float.parseFloat(s.toString()) * 100 / rate);
			// Only text that ends in "0", such as "50.00", goes through
			// AmountUtil.trimTrailingZeros.
			beans = beans.endsWith("0") ? AmountUtil.trimTrailingZeros(beans) : beans;
			totalView.setText(String.format(ResourceUtil.getString("selrovan_pay_chargetotal"), beans + unit));
		} catch (NumberFormatException e) {
			totalView.setText("");
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
