/*
 * On a tap, hides the soft keyboard and then calls refreshView on the page.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {

	private ChargePage page;

	RefreshClickListener(ChargePage page) {
		this.page = page;
	}

	@Override
	public final void onClick(View v) {
		ChargePage.hideSoftInput(page);
		page.refreshView();
	}

}
