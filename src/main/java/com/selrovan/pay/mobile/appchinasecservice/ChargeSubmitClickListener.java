/*
 * Validates the card number and password typed for a prepaid card and, when both pass, starts the
 * charge by requesting a transaction id. The length bounds and regex patterns are fields that
 * OperatorSpinnerListener sets on ChargePage for the chosen operator. The mobile operator (index
 * 0) skips the generic bounds and must instead match one of four fixed card/password length pairs.
 * Each failure shows one toast and stops; success hands off to ChargeRequestCallback.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.request.TransIdRequest;

/**
 * 点卡订单提交监听
 */
final class ChargeSubmitClickListener implements View.OnClickListener {
	final ChargePage host;
	private final EditText passwordView;
	private final EditText cardNoView;
	private final int mode;

	ChargeSubmitClickListener(ChargePage page, EditText passwordView, EditText cardNoView, int mode) {
		this.host = page;
		this.passwordView = passwordView;
		this.cardNoView = cardNoView;
		this.mode = mode;
	}

	/**
	 * 移动点卡不受通用长度范围的限制，但卡号和密码的长度必须为固定的几种组合之一。
	 */
	@Override
	public final void onClick(View v) {
		ChargePage.hideSoftInput(this.host);
		
		// The trimmed copies serve only the generic range checks. The mobile length pairs, the
		// pattern checks and the request all use the untrimmed text.
		String pwdRmvSpace = passwordView.getText().toString().trim();
		String cardNoRmvSpace = cardNoView.getText().toString().trim();
		String cardNo = cardNoView.getText().toString();
		String pwd = passwordView.getText().toString();

		// 移动点卡为第一项
		boolean isMobile = (host.selectedIndex == 0);
		
		// Checked on untrimmed text, so a field holding only spaces is not empty here and falls
		// through to the length checks.
		if (TextUtils.isEmpty(cardNo)) {
			Toast.makeText(this.host.activity, ResourceUtil.getString("selrovan_pay_pleast_input_id"),
					Toast.LENGTH_SHORT).show();
			
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this.host.activity, ResourceUtil.getString("selrovan_pay_pleast_input_pwd"),
					Toast.LENGTH_SHORT).show();
			
		} else if ((cardNoRmvSpace.length() >= host.cardNoMinLength &&
				cardNoRmvSpace.length() <= host.cardNoMaxLength) || isMobile) {
			
			if (pwdRmvSpace.length() >= host.pwdMinLength && 
					pwdRmvSpace.length() <= host.pwdMaxLength || isMobile) {
				// Accepted mobile pairs (card/password) are 10/8, 16/17, 16/21 and 17/18. Example:
				// a 16-character card with an 18-character password passes both single-length
				// checks but fails the pair check below.
				if (isMobile && cardNo.length() != 10 && cardNo.length() != 16 && cardNo.length() != 17) {
					Toast.makeText(this.host.activity, ResourceUtil.getString("selrovan_pay_error_cardno"),
							Toast.LENGTH_SHORT).show();
					
				} else if (isMobile && pwd.length() != 8 &&
						pwd.length() != 17 && pwd.length() != 18 && pwd.length() != 21) {
					Toast.makeText(this.host.activity, ResourceUtil.getString("selrovan_pay_error_cardpassword"),
							Toast.LENGTH_SHORT).show();
					
				} else if (isMobile && (cardNo.length() != 17 || pwd.length() != 18) &&
						(cardNo.length() != 10 || pwd.length() != 8) &&
						(cardNo.length() != 16 || pwd.length() != 17) &&
						(cardNo.length() != 16 || pwd.length() != 21)) {
					// 不满足移动点卡的长度组合
					Toast.makeText(this.host.activity, ResourceUtil.getString("selrovan_pay_error_pwd_to_cardno"),
							Toast.LENGTH_SHORT).show();
					
				} else if (ChargePage.matchesCardInput(host, host.cardNoPattern, cardNo, ResourceUtil.getString("szfcard_card_tip")) &&
						ChargePage.matchesCardInput(host, host.pwdPattern, pwd, ResourceUtil.getString("szfcard_psw_tip"))) {
					
					// Assumes selectedDenomIndex is within the current denomination list and that
					// the entry parses as an integer.
					int denom = Integer.valueOf((String) host.denominations.get(host.selectedDenomIndex)).intValue();
					TransIdRequest request = new TransIdRequest();// card transaction id request
					request.amount = denom;
					request.payChannel = 3;
					request.payType = 7;
					request.platform = 2;
					
					// mode travels on as the callback's type and chooses between ChargeRequest and
					// PurchaseRequest.
					PayRequestService.getInstance().requestTransId(host.activity, request, new ChargeRequestCallback(this, this.host.activity, 
							ResourceUtil.getString("selrovan_pay_getting_chr_trans_id"), mode, cardNo, pwd, denom));
				}
				
			} else {// 长度不在范围内
				Toast.makeText(this.host.activity, ResourceUtil.getString("selrovan_pay_error_cardpassword"),
						Toast.LENGTH_SHORT).show();
			}
			
		} else {// 长度不在范围内
			Toast.makeText(this.host.activity, ResourceUtil.getString("selrovan_pay_error_cardno"),
					Toast.LENGTH_SHORT).show();
		}
	}
}
