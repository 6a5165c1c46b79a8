/*
 * On a tap, hides the soft keyboard, empties the given input field and then calls refreshView on
 * the page, in that order.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.view.View;
import android.widget.EditText;

final class ClearInputClickListener implements View.OnClickListener {
	private ChargePage page;
	private final EditText inputField;

	ClearInputClickListener(ChargePage page, EditText inputField) {
		this.page = page;
		this.inputField = inputField;
	}

	@Override
	public final void onClick(View v) {
		ChargePage.hideSoftInput(page);
		inputField.setText("");
		page.refreshView();
	}

}
