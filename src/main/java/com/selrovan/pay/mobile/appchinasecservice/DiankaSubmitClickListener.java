/*
 * Checks the game-card form in order: denomination range, then card number, then password,
 * stopping at the first failure. Only when all three pass does it store the trimmed values on the
 * page, work out the bean total and open the confirm dialog through showDiankaConfirm, whose
 * accept button leads to DiankaConfirmClickListener.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrovan.pay.mobile.appchinasecservice.utils.AmountUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;

/**
 * Checks the game card's denomination (1 to 1000 yuan), number and password (1 to 32 digits or
 * letters), then asks to confirm the charge.
 */
final class DiankaSubmitClickListener implements View.OnClickListener {
	/**
	 * Letters and digits only, 1 to 32 of them, so an empty entry fails.
	 */
	private static final String CARD_PATTERN = "^[0-9A-Za-z]{1,32}$";

	private final ChargePage page;
	private final EditText idEdit;
	private final EditText pwdEdit;
	private final EditText denoEdit;
	private final String decimal;
	private final float rate;
	private final String unit;

	DiankaSubmitClickListener(ChargePage page, EditText idEdit, EditText pwdEdit, EditText denoEdit, String decimal,
			float rate, String unit) {
		this.page = page;
		this.idEdit = idEdit;
		this.pwdEdit = pwdEdit;
		this.denoEdit = denoEdit;
		this.decimal = decimal;
		this.rate = rate;
		this.unit = unit;
	}

	@Override
	public final void onClick(View v) {
		ChargePage.hideSoftInput(page);
		String cardNo = idEdit.getText().toString().trim();
		String cardPwd = pwdEdit.getText().toString().trim();
		// An out-of-range denomination only shows a toast, and neither card field is checked.
		if (!ChargePage.isAmountInRange(denoEdit)) {
			Toast.makeText(page.activity, ResourceUtil.getString("selrovan_pay_input_deno_error"), Toast.LENGTH_SHORT).show();
		} else if (ChargePage.matchesCardInput(page, CARD_PATTERN, cardNo, ResourceUtil.getString("gamecard_id"))
				&& ChargePage.matchesCardInput(page, CARD_PATTERN, cardPwd, ResourceUtil.getString("gamecard_pwd"))) {
			// Reached only when both card checks pass; because of &&, a failing number skips the
			// password check.
			page.cardNo = cardNo;
			page.cardPwd = cardPwd;
			page.denomination = denoEdit.getText().toString().trim();
			// Integer denomination times 100, then float division by rate: with "50", rate 10 and
			// decimal "2", this gives 500.0, formatted as "500.00".
			String beans = String.format("%1." + decimal + "f", Integer.parseInt(page.denomination) * 100 / rate);
			beans = beans.endsWith("0") ? AmountUtil.trimTrailingZeros(beans) : beans;
			ChargePage.showDiankaConfirm(page, String.format(ResourceUtil.getString("selrovan_pay_chargetotal"), beans + unit));
		}
	}
}
