/*
 * Keeps page.mobaccAmount in step with the spinner by parsing the feeCodes entry at the selected
 * position.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.view.View;
import android.widget.AdapterView;

final class AmountSpinnerListener implements AdapterView.OnItemSelectedListener {
	private ChargePage page;

	AmountSpinnerListener(ChargePage page) {
		this.page = page;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			// A non-numeric entry is swallowed and the previous amount stays, so selecting "abc"
			// leaves mobaccAmount unchanged.
			page.mobaccAmount = Integer.parseInt(page.feeCodes.get(position));
		} catch (NumberFormatException nfe) {
			// 忽略无法解析的金额
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}

}
