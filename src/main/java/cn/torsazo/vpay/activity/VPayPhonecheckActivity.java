/*
 * Checks a phone number and an SMS code before the payment flow continues. onCreate binds views by
 * name through Utils.getResourceId, shows the order description and amount, registers this
 * activity in MicopaymentGlobalInfo and resets the enabled and smsCodeNotSent flags. The get-code
 * button validates the typed number or reuses the saved one, starts the countdown on the button
 * and runs MobileMacTask. The check button compares md5(code + sessionId) with the MAC held in
 * payOrderInfo. On a match it either runs UserNameCheckTask when checkSign is set or opens
 * VPayInformationActivity. All state is shared through MicopaymentGlobalInfo statics rather than
 * fields or intent extras.
 */
package cn.torsazo.vpay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CancelExitListener;
import unnamed.MobileMacTask;
import unnamed.Md5Util;
import unnamed.PhoneCheckDismissListener;
import unnamed.UserNameCheckTask;

public class VPayPhonecheckActivity extends Activity implements OnClickListener {

	private Button checkMobileButton; // 手机验证按钮
	private Button getCheckCodeButton; // 获取验证码按钮
	private Button quitButton; // 退出按钮
	private EditText mobileNumInput; // 输入手机号
	private EditText checkCodeInput; // 输入验证码
	private TextView goodsNameView; // 订单名称
	private TextView goodsSumView; // 订单金额

	/**
	 * 显示退出对话框 参数无 返回值无
	 */
	private void showExitDialog() {
		// Both dialog listeners receive this activity; the dialog itself only offers the choice,
		// and nothing here finishes the activity directly.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_prompt")));
		builder.setPositiveButton("确认", new PhoneCheckDismissListener(this));

		builder.setNegativeButton("取消", new CancelExitListener(this));
		builder.create().show();
	}

	/**
	 * 重写物理返回键 参数无 返回值无
	 */
	@Override
	public void onBackPressed() {
		// super is not called, so the back key never closes the screen by itself; it only raises
		// the confirmation dialog.
		showExitDialog();
	}

	/**
	 * 控件点击 参数点击事件 返回值无
	 */
	@Override
	public void onClick(View v) {
		// 手机验证按钮
		if (v.getId() == Utils.getResourceId(Utils.context, "id", "bt_check_mobile")) {
			// Accepts exactly 11 digits starting with 1 and a second digit from the class. For
			// example "13812345678" matches, while "12812345678" and the 10-digit "1381234567" do
			// not.
			Pattern p = Pattern.compile("^(1[3,4,5,8])\\d{9}$");
			Matcher m = p.matcher(mobileNumInput.getText().toString());
			if (m.matches()) {
				// With a typed number, the code must be exactly six characters. "123456" passes
				// and "12345" gets the length error; only the length is checked, not the digits.
				if (!"".equals(checkCodeInput.getText().toString()) && checkCodeInput.getText().toString().length() == 6) {
					// Checked before any hashing: while smsCodeNotSent is still true, as onCreate
					// sets it, no code can be accepted.
					if (MicopaymentGlobalInfo.smsCodeNotSent) {
						Utils.showAlert(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
								this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_sms_len_null")));
					} else if (Md5Util.md5(checkCodeInput.getText().toString() + MicopaymentGlobalInfo.sessionId).equals(
							MicopaymentGlobalInfo.payOrderInfo.getMobileMac())) {
						// Reached only when the hash matched. The typed number must also equal the
						// one saved when the code was requested, so editing the number after
						// requesting a code shows vpay_phone_change.
						if (MicopaymentGlobalInfo.mobileNumber.equals(mobileNumInput.getText().toString())) {
							// With checkSign set, nothing navigates here; the loading indicator
							// stays up while UserNameCheckTask runs asynchronously.
							if (MicopaymentGlobalInfo.checkSign) {
								Utils.showLoading(MicopaymentGlobalInfo.appContext, true);
								new UserNameCheckTask(MicopaymentGlobalInfo.accountName, MicopaymentGlobalInfo.mobileNumber).execute();
							} else {
								Intent intent = new Intent();
								intent.setClass(MicopaymentGlobalInfo.appContext, VPayInformationActivity.class);
								// MicopaymentGlobalInfo.activity is this screen, set in onCreate.
								// FLAG_ACTIVITY_FORWARD_RESULT passes the caller's pending result
								// on to the new activity, so finishing this one does not end the
								// result chain.
								MicopaymentGlobalInfo.activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
								// Build.VERSION.SDK is a string, so it is parsed before comparing;
								// overridePendingTransition needs API level 5.
								if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
									overridePendingTransition(Utils.getResourceId(Utils.context, "anim", "vpay_zoom"),
											Utils.getResourceId(Utils.context, "anim", "vpay_zoom"));
								}
								MicopaymentGlobalInfo.activity.finish();
							}
						} else {
							Utils.showAlert(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
									this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_phone_change")));
						}
					} else {
						Utils.showAlert(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
								this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_smscode_error")));
					}
				} else {
					Utils.showAlert(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
							this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_sms_len_error")));
				}
			} else if ("".equals(mobileNumInput.getText().toString())) {
				// An empty field means "use the saved number", which onCreate showed masked in the
				// hint. With no saved number there is nothing to verify. This path has no
				// six-character check, so the code text is hashed exactly as typed.
				if ("".equals(MicopaymentGlobalInfo.mobileNumber)) {
					Utils.showAlert(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
							this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_phone_error")));

				} else if (MicopaymentGlobalInfo.smsCodeNotSent) {
					Utils.showAlert(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
							this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_get_smscode")));
				} else if (Md5Util.md5(checkCodeInput.getText().toString() + MicopaymentGlobalInfo.sessionId).equals(
						MicopaymentGlobalInfo.payOrderInfo.getMobileMac())) {
					// Clearing enabled disables the get-code branch, whose condition requires it,
					// once the code has been accepted. Only this empty-field path does so.
					MicopaymentGlobalInfo.enabled = false;
					if (MicopaymentGlobalInfo.checkSign) {
						Utils.showLoading(MicopaymentGlobalInfo.appContext, true);
						new UserNameCheckTask(MicopaymentGlobalInfo.accountName, MicopaymentGlobalInfo.mobileNumber).execute();
					} else {
						Intent intent = new Intent();
						intent.setClass(MicopaymentGlobalInfo.appContext, VPayInformationActivity.class);
						MicopaymentGlobalInfo.activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
						if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
							overridePendingTransition(Utils.getResourceId(Utils.context, "anim", "vpay_zoom"),
									Utils.getResourceId(Utils.context, "anim", "vpay_zoom"));
						}
						MicopaymentGlobalInfo.activity.finish();
					}
				} else {
					Utils.showAlert(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
							this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_smscode_error")));
				}
			} else {
				// A non-empty field that fails the pattern, for example letters or a 12-digit
				// value.
				Utils.showAlert(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
						this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_phone_error")));

			}
		}
		// 退出按钮
		else if (v.getId() == Utils.getResourceId(Utils.context, "id", "bt_quit")) {
			showExitDialog();
		}
		// 获取验证码按钮
		else if (v.getId() == Utils.getResourceId(Utils.context, "id", "bt_get_check_code") && MicopaymentGlobalInfo.enabled) {
			// This branch runs only while enabled is true; otherwise the click is ignored without
			// any alert.
			Pattern p = Pattern.compile("^(1[3,4,5,8])\\d{9}$");
			Matcher m = p.matcher(mobileNumInput.getText().toString());
			if (m.matches()) {
				// Saved before the task starts, so the later check compares the typed number with
				// this value.
				MicopaymentGlobalInfo.mobileNumber = mobileNumInput.getText().toString();
				// The countdown must take over the button before the request is sent, so repeated
				// taps cannot queue further requests while it is disabled.
				MicopaymentGlobalInfo.codeCountdown.disableButton(getCheckCodeButton);
				new MobileMacTask(MicopaymentGlobalInfo.mobileNumber, MicopaymentGlobalInfo.accountName).execute(new Integer[0]);
			} else if ("".equals(mobileNumInput.getText().toString())) {
				if ("".equals(MicopaymentGlobalInfo.mobileNumber)) {
					Utils.showAlert(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
							this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_phone_error")));
				} else {
					// An empty field re-requests a code for the saved number without changing it.
					MicopaymentGlobalInfo.codeCountdown.disableButton(getCheckCodeButton);
					new MobileMacTask(MicopaymentGlobalInfo.mobileNumber, MicopaymentGlobalInfo.accountName).execute(new Integer[0]);
				}
			} else {
				Utils.showAlert(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
						this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_phone_error")));
			}
		}
	}

	/**
	 * Activity 创建 参数savedInstanceState 返回值无
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate, and requestWindowFeature must come before
		// setContentView, or the window feature request fails.
		super.setTheme(Utils.getResourceId(Utils.context, "style", "activity_mydialog"));
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(Utils.getResourceId(Utils.context, "layout", "vpay_phone"));
		checkMobileButton = (Button) findViewById(Utils.getResourceId(Utils.context, "id", "bt_check_mobile"));
		checkMobileButton.setOnClickListener(this);
		quitButton = (Button) findViewById(Utils.getResourceId(Utils.context, "id", "bt_quit"));
		quitButton.setOnClickListener(this);
		getCheckCodeButton = (Button) findViewById(Utils.getResourceId(Utils.context, "id", "bt_get_check_code"));
		getCheckCodeButton.setOnClickListener(this);
		checkCodeInput = (EditText) findViewById(Utils.getResourceId(Utils.context, "id", "et_check_code_content"));
		mobileNumInput = (EditText) findViewById(Utils.getResourceId(Utils.context, "id", "et_mobile_num_content"));
		// 判断是否保存过手机号，决定输入框的提示内容
		if ("".equals(MicopaymentGlobalInfo.mobileNumber)) {
			mobileNumInput.setHint(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_issuing_bank_phone")));
		} else {
			// Masks the saved number by keeping its first three and last three characters:
			// "13812345678" becomes "138*****678". substring(8, 11) needs at least 11 characters.
			mobileNumInput.setHint(MicopaymentGlobalInfo.mobileNumber.substring(0, 3) + "*****" + MicopaymentGlobalInfo.mobileNumber.substring(8, 11));
		}

		goodsNameView = (TextView) findViewById(Utils.getResourceId(Utils.context, "id", "tv_goods_name_content"));
		goodsNameView.setText(MicopaymentGlobalInfo.orderData.getMerchantOrderDesc());
		goodsSumView = (TextView) findViewById(Utils.getResourceId(Utils.context, "id", "tv_goods_sum_content"));
		goodsSumView.setText(MicopaymentGlobalInfo.formatAmount(MicopaymentGlobalInfo.orderData.getMerchantOrderAmt()) + "元");
		// Other screens and tasks reach the current screen through these statics, so each activity
		// re-registers itself when it is created.
		MicopaymentGlobalInfo.activity = this;
		MicopaymentGlobalInfo.appContext = this;
		// Both flags are reset on every creation, so a reopened screen always requires a fresh
		// code request.
		MicopaymentGlobalInfo.enabled = true;
		MicopaymentGlobalInfo.smsCodeNotSent = true;
	}
}
