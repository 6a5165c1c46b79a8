/*
 * Lets a user set a payment password to complete quick registration, then starts RegisterBindTask.
 * Before submitting, it checks that both password entries are non-empty, that the first is at
 * least six characters, that the two match, and that the password passes Utils.checkComplexity. A
 * shared showDialog flag allows only one submission until it is set again. The password fields are
 * buttons that open a custom keyboard from Utils.showKeyboard instead of the system one.
 */
package cn.torsazo.vpay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

import unnamed.ActivityFinishClickListener;
import unnamed.RegisterBindTask;
import unnamed.UserPassDismissListener;

public class VPayUserPassActivity extends Activity implements View.OnClickListener {

	/**
	 * 首次注册激活的按钮
	 */
	private Button checkMobileButton;
	/**
	 * 确认密码输入框
	 */
	private Button checkCodeButton;
	/**
	 * 密码输入框
	 */
	private Button mobileNumButton;
	/**
	 * 退出激活按钮
	 */
	private Button quitButton;

	/**
	 *阅读协议
	 */
	private TextView agreementText;

	private void initViews() {
		checkMobileButton = (Button) findViewById(Utils.getResourceId(
				Utils.context, "id", "bt_check_mobile_userpass"));
		checkMobileButton.setOnClickListener(this);
		quitButton = (Button) findViewById(Utils.getResourceId(
				Utils.context, "id", "bt_quit_userpass"));
		quitButton.setOnClickListener(this);
		checkCodeButton = (Button) findViewById(Utils.getResourceId(
				Utils.context, "id", "et_check_code_content_userpass"));
		checkCodeButton.setOnClickListener(this);
		mobileNumButton = (Button) findViewById(Utils.getResourceId(
				Utils.context, "id", "et_mobile_num_content_userpass"));
		mobileNumButton.setOnClickListener(this);
		agreementText = (TextView) findViewById(Utils.getResourceId(
				Utils.context, "id", "tv_text_xie"));
		// The last nine characters, "点此查阅用户协议.", become a link; LinkMovementMethod is needed for
		// the span to respond to taps.
		SpannableString userString = new SpannableString(
				"通过设置用户密码,快捷注册银联用户,可省去繁琐的输入支付信息步骤,凭安全的用户密码完成支付.点此查阅用户协议.");
		userString.setSpan(new URLSpan("http://www.baidu.com"),
				userString.length() - 9, userString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementText.setText(userString);
		agreementText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 *退出激活程序的对话框
	 */
	private void showQuitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle(getResources().getString(
				Utils.getResourceId(Utils.context, "string",
						"vpay_prompt")));
		// Confirming runs ActivityFinishClickListener and cancelling runs UserPassDismissListener,
		// both given this activity.
		builder.setPositiveButton("确认", new ActivityFinishClickListener(this));
		builder.setNegativeButton("取消", new UserPassDismissListener(this));
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		showQuitDialog();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Utils.getResourceId(Utils.context, "id",
				"bt_check_mobile_userpass")) {
			// The checks run in order, so only the first failure is reported. Length is checked on
			// mobileNumButton and complexity on checkCodeButton, which is valid because the two
			// must be equal by then.
			if ("".equals(checkCodeButton.getText().toString())
					|| "".equals(mobileNumButton.getText().toString())) {
				Utils.showAlert(
						getResources().getString(
								Utils.getResourceId(Utils.context,
										"string", "vpay_prompt")),
						getResources().getString(
								Utils.getResourceId(Utils.context,
										"string", "vpay_user_pass_suer")));
			} else if (mobileNumButton.getText().toString().length() < 6) {
				Utils.showAlert(
						getResources().getString(
								Utils.getResourceId(Utils.context,
										"string", "vpay_prompt")),
						getResources().getString(
								Utils.getResourceId(Utils.context,
										"string", "vpay_user_pass_len_error")));
			} else if (!mobileNumButton.getText().toString()
					.equals(checkCodeButton.getText().toString())) {
				Utils.showAlert(
						getResources().getString(
								Utils.getResourceId(Utils.context,
										"string", "vpay_prompt")),
						getResources().getString(
								Utils.getResourceId(Utils.context,
										"string", "vpay_again_pass_error")));
			} else if (!Utils.checkComplexity(checkCodeButton.getText()
					.toString())) {
				Utils.showAlert(
						getResources().getString(
								Utils.getResourceId(Utils.context,
										"string", "vpay_prompt")),
						getResources().getString(
								Utils.getResourceId(Utils.context,
										"string", "vpay_complexity")));
			} else {
				// The flag is cleared after starting the task, so further taps do nothing until
				// the flag is set to true again.
				if (MicopaymentGlobalInfo.showDialog) {
					MicopaymentGlobalInfo.userPassword = mobileNumButton.getText()
							.toString();
					RegisterBindTask registerBindTask = new RegisterBindTask(
							MicopaymentGlobalInfo.accountName,
							MicopaymentGlobalInfo.mobileNumber,
							MicopaymentGlobalInfo.userPassword);
					registerBindTask.execute(new Integer[0]);
					MicopaymentGlobalInfo.showDialog = false;
				}
			}
		} else if (v.getId() == Utils.getResourceId(Utils.context, "id",
				"bt_quit_userpass")) {
			showQuitDialog();
		} else if (v.getId() == Utils.getResourceId(Utils.context, "id",
				"et_check_code_content_userpass")) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(checkCodeButton.getWindowToken(),
							0); // 强制隐藏键盘
			// Both password fields use the same sequence: hide the system keyboard, then open the
			// custom one for that field.
			Utils.showKeyboard(
					this,
					findViewById(Utils.getResourceId(Utils.context, "id",
							"et_check_code_content_userpass")),
					Utils.getResourceId(Utils.context, "id",
							"et_check_code_content_userpass"), 12, true, null,
					null, "用户密码");
		} else if (v.getId() == Utils.getResourceId(Utils.context, "id",
				"et_mobile_num_content_userpass")) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(mobileNumButton.getWindowToken(),
							0); // 强制隐藏键盘
			Utils.showKeyboard(
					this,
					findViewById(Utils.getResourceId(Utils.context, "id",
							"et_mobile_num_content_userpass")),
					Utils.getResourceId(Utils.context, "id",
							"et_mobile_num_content_userpass"), 12, true, null,
					null, "用户密码");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(Utils.getResourceId(Utils.context, "style",
				"activity_mydialog"));
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(Utils.getResourceId(Utils.context, "layout",
				"vpay_userpass"));
		initViews();
		// Utils.returnResult runs after the views exist, but before the global activity and
		// context point to this screen.
		Utils.returnResult(this);
		MicopaymentGlobalInfo.activity = this;
		MicopaymentGlobalInfo.appContext = this;
	}
}
