/*
 * Closes the charge page when its view is tapped, by calling ChargePage.closePage.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	private ChargePage page;

	CancelClickListener(ChargePage page) {
		this.page = page;
	}

	@Override
	public final void onClick(View v) {
		page.closePage();
	}

}
