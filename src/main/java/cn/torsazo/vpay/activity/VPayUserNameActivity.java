/*
 * Shows the order summary for a registered user and collects the payment password and an optional
 * captcha. Confirming hands the credentials to BindBankListTask. Views and input fields are shared
 * with the tasks through static fields on MicopaymentGlobalInfo, so these fields must be filled
 * before a task is started. The user can also ask for a new captcha via VerifyCodeTask, switch to
 * another card through VPayPhonecheckActivity, or quit through a confirmation dialog.
 */
package cn.torsazo.vpay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

import unnamed.BindBankListTask;
import unnamed.UserNameCancelListener;
import unnamed.UserNameConfirmListener;
import unnamed.VerifyCodeTask;

public class VPayUserNameActivity extends Activity implements View.OnClickListener {
	private TextView goodsNameText;
	private TextView mobileNumText;
	private TextView paySumText;
	private EditText checkCodeEdit;
	/**
	 * 安全支付验证码
	 */
	private RelativeLayout safePayCodeLayout;

	/**
	 *换一张卡按钮
	 */
	private Button changeCardButton;

	/**
	 * 安全支付的验证码重新获取
	 */
	private Button getCodeButton;

	/**
	 * 输入密码
	 */
	private Button paycodeButton;

	private ProgressBar progressBar;
	/**
	 * 立即支付
	 */
	private Button payAtOnceButton;

	private Button quitPayButton;
	

	/**
	 * 退出确认对话框
	 */
	private void showQuitDialog() {
		AlertDialog.Builder builder;

		// Confirm and cancel behaviour comes from the two listener classes, which receive this
		// activity.
		builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗？");
		builder.setTitle(getResources().getString(
				Utils.getResourceId(Utils.context, "string", "vpay_prompt")));
		builder.setPositiveButton("确认", new UserNameConfirmListener(this));
		builder.setNegativeButton("取消", new UserNameCancelListener(this));
		builder.create().show();
	}

	/**
	 *初始化控件
	 */
	public void initViews() {
		changeCardButton = (Button) findViewById(Utils.getResourceId(Utils.context, "id", "bt_safe_pay_change_card"));
		changeCardButton.setOnClickListener(this);
		quitPayButton = (Button) findViewById(Utils.getResourceId(
				Utils.context, "id", "bt_safe_pay_quit_pay"));
		quitPayButton.setOnClickListener(this);
		payAtOnceButton = (Button) findViewById(Utils.getResourceId(
				Utils.context, "id", "bt_safe_pay_pay_at_once"));
		payAtOnceButton.setOnClickListener(this);
		paycodeButton = (Button) findViewById(Utils.getResourceId(
				Utils.context, "id", "et_sage_pay_middle_paycode_content"));
		paycodeButton.setOnClickListener(this);
		
 
		
		goodsNameText = (TextView) findViewById(Utils.getResourceId(
				Utils.context, "id", "tv_safe_pay_goods_name_content"));
		// MicopaymentGlobalInfo.orderData must already be set before this screen is created.
		goodsNameText.setText(MicopaymentGlobalInfo.orderData.getMerchantOrderDesc());
		mobileNumText = (TextView) findViewById(Utils.getResourceId(
				Utils.context, "id", "tv_safe_pay_mobile_num_content"));
		// The number is masked as its first three and last three characters, so "abcdefghijk"
		// shows as "abc*****ijk". This needs at least 11 characters.
		mobileNumText.setText(MicopaymentGlobalInfo.mobileNumber.substring(0, 3) + "*****"
				+ MicopaymentGlobalInfo.mobileNumber.substring(8, 11));
		paySumText = (TextView) findViewById(Utils.getResourceId(
				Utils.context, "id", "tv_safe_pay_pay_sum_content"));
		paySumText.setText(MicopaymentGlobalInfo.formatAmount(MicopaymentGlobalInfo.orderData.getMerchantOrderAmt()) + " 元");
		safePayCodeLayout = (RelativeLayout) findViewById(Utils.getResourceId(
				Utils.context, "id", "rl_safe_pay_code"));
		getCodeButton = (Button) findViewById(Utils.getResourceId(
				Utils.context, "id", "bt_get_safepay_code"));
		getCodeButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(Utils.getResourceId(
				Utils.context, "id", "pb_safepay"));
		checkCodeEdit = (EditText) findViewById(Utils.getResourceId(
				Utils.context, "id", "et_check_safepay_code"));

	}

	@Override
	public void onBackPressed() {
		showQuitDialog();
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name at run time rather than through R constants, so each branch
		// compares against a lookup.
		if (v.getId() == Utils.getResourceId(Utils.context, "id","bt_safe_pay_quit_pay")){
			showQuitDialog();
		}else if(v.getId() == Utils.getResourceId(Utils.context, "id", "bt_safe_pay_change_card")){
			// These globals switch the flow into change-card mode before the next screen reads
			// them.
			MicopaymentGlobalInfo.displayMode="1";
			MicopaymentGlobalInfo.serviceCode = "03";
			MicopaymentGlobalInfo.checkSign = false;
			Intent intent = new Intent();
			intent.setClass(MicopaymentGlobalInfo.activity,
					VPayPhonecheckActivity.class);
			// FLAG_ACTIVITY_FORWARD_RESULT passes any pending result request on to the new
			// activity. appContext is this activity (set in onCreate), so the finish below closes
			// this screen.
			MicopaymentGlobalInfo.appContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));

			// overridePendingTransition must follow startActivity and is only used when the SDK
			// level is at least 5.
			if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 5) {
				overridePendingTransition(
						Utils.getResourceId(Utils.context,
								"anim", "vpay_zoom"),
						Utils.getResourceId(Utils.context,
								"anim", "vpay_zoom"));
			}
			MicopaymentGlobalInfo.appContext.finish();
			MicopaymentGlobalInfo.payStatusFail = "2";
		} else if (v.getId() == Utils.getResourceId(Utils.context, "id",
				"bt_safe_pay_pay_at_once")) {//点击立即支付
			// Anything shorter than six characters is rejected, including empty text.
			if ("".equals(paycodeButton.getText().toString())||paycodeButton.getText().toString().length() < 6) {
				Utils.showAlert(
						getResources().getString(
								Utils.getResourceId(Utils.context, "string",
										"vpay_prompt")),
						getResources().getString(
								Utils.getResourceId(Utils.context, "string",
										"vpay_crad_pass_len_error")));
				return;
			}

			// These views are published before the task starts, so the task can later show or hide
			// the captcha row, button and progress bar.
			MicopaymentGlobalInfo.captchaRow = safePayCodeLayout;
			MicopaymentGlobalInfo.captchaButton = getCodeButton;
			MicopaymentGlobalInfo.progressBar = progressBar;
			MicopaymentGlobalInfo.passwordButton = paycodeButton;
			if (MicopaymentGlobalInfo.captchaShown) {
				// When the captcha row is shown, the code must be exactly four characters.
				if ("".equals(checkCodeEdit.getText().toString())||checkCodeEdit.getText().toString().length() != 4) {
					Utils.showAlert(
							getResources()
									.getString(
											Utils.getResourceId(
													Utils.context,
													"string", "vpay_prompt")),
							getResources().getString(
									Utils.getResourceId(Utils.context,
											"string",
											"vpay_auth_code_len_error")));
				} else {
					MicopaymentGlobalInfo.loginPassword = paycodeButton.getText().toString();
					BindBankListTask bankBindTask = new BindBankListTask(
							MicopaymentGlobalInfo.accountName,
							MicopaymentGlobalInfo.mobileNumber, paycodeButton.getText()
									.toString(), checkCodeEdit.getText()
									.toString());
					bankBindTask.execute(new Integer[0]);
					
					//clear the text of et_check_safepay_code editTetxt
					checkCodeEdit.setText("");
				}
			} else {
				// Without a visible captcha the current code text is still passed, usually empty
				// because it was cleared after the last submission.
				MicopaymentGlobalInfo.loginPassword = paycodeButton.getText().toString();
				BindBankListTask bankBindTask = new BindBankListTask(
						MicopaymentGlobalInfo.accountName,
						MicopaymentGlobalInfo.mobileNumber, paycodeButton.getText()
								.toString(), checkCodeEdit.getText()
								.toString());
				bankBindTask.execute(new Integer[0]);
				
				//clear the text of et_check_safepay_code editTetxt
				checkCodeEdit.setText("");
			}
		} else if (v.getId() == Utils.getResourceId(Utils.context, "id",
				"et_sage_pay_middle_paycode_content")) { //点击输入密码处
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					paycodeButton.getWindowToken(), 0);
			// The system keyboard is hidden first, then Utils.showKeyboard presents its own input
			// for this field with the prompt label.
			Utils.showKeyboard(
					this,
					findViewById(Utils.getResourceId(Utils.context, "id",
							"et_sage_pay_middle_paycode_content")),
					Utils.getResourceId(Utils.context, "id",
							"et_sage_pay_middle_paycode_content"), 12, true, null,
					null, "银联在线支付用户密码");
		} else if (v.getId() == Utils.getResourceId(Utils.context, "id",
				"bt_get_safepay_code")) { //点击获取验证码
			checkCodeEdit.setText("");
			// The button is hidden and the progress bar shown until VerifyCodeTask, running in the
			// background, changes them.
			getCodeButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			// 发送验证码
			VerifyCodeTask verifyTask = new VerifyCodeTask(
					MicopaymentGlobalInfo.accountName);
			verifyTask.execute(new Integer[0]);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(Utils.getResourceId(Utils.context, "style", "activity_mydialog"));
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.context, "layout", "vpay_username"));
		// An empty mobile number falls back to the one decrypted and saved by the splash screen;
		// initViews then masks it, so this must run first.
		if ("".equals(MicopaymentGlobalInfo.mobileNumber)) {
			MicopaymentGlobalInfo.mobileNumber = MicopaymentGlobalInfo.savedMobileNumber;
		}
		initViews();
	
		MicopaymentGlobalInfo.activity = this;
		MicopaymentGlobalInfo.appContext = this;
	 
	}
}
