/*
 * Shows the registration result: the mobile number as the user name, a masked password and the
 * card label, all read from MicopaymentGlobalInfo. onCreate fills the views, calls
 * Utils.returnResult and registers itself as the current activity. The back key and the return
 * button both clear the card number, bank and mobile number and then finish.
 */
package cn.torsazo.vpay.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

public class VPayRegresultActivity extends Activity implements OnClickListener {

	private Button registerButton; // 返回按钮
	private TextView userNameView; // 用户名
	private TextView passwordView; // 密码
	private TextView cardView; // 绑定信用卡号

	/**
	 * 初始化控件 参数无 返回值无
	 */
	private void initViews() {
		registerButton = (Button) findViewById(Utils.getResourceId(Utils.context, "id", "merchant_result_ret_reg"));
		registerButton.setOnClickListener(this);
		userNameView = (TextView) findViewById(Utils.getResourceId(Utils.context, "id", "tv_reg_user"));
		userNameView.setText(MicopaymentGlobalInfo.mobileNumber);
		passwordView = (TextView) findViewById(Utils.getResourceId(Utils.context, "id", "tv_reg_pw"));
		// Keeps the first and last characters around six stars: "abc123" becomes "a******3" and a
		// one-character "x" becomes "x******x". An empty userPassword makes substring throw.
		passwordView.setText((MicopaymentGlobalInfo.userPassword.substring(0, 1) + "******" + MicopaymentGlobalInfo.userPassword.substring(MicopaymentGlobalInfo.userPassword
				.length() - 1, MicopaymentGlobalInfo.userPassword.length())));
		cardView = (TextView) findViewById(Utils.getResourceId(Utils.context, "id", "tv_reg_card"));
		cardView.setText(MicopaymentGlobalInfo.cardLabel);
	}

	/**
	 * 点击返回重新设置初始化数据 参数无 返回值无
	 */
	private void resetAndFinish() {
		// These globals are cleared so the next flow starts without them. initViews has already
		// read mobileNumber, so clearing it here does not change what was displayed.
		MicopaymentGlobalInfo.cardNumber = "";
		MicopaymentGlobalInfo.panBank = "";
		MicopaymentGlobalInfo.mobileNumber = "";
		if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
			this.overridePendingTransition(Utils.getResourceId(Utils.context, "anim", "vpay_zoom"), Utils.getResourceId(Utils.context, "anim", "vpay_zoom"));
		}
		// Finishes through MicopaymentGlobalInfo.activity, which onCreate set to this screen.
		MicopaymentGlobalInfo.activity.finish();
	}

	/**
	 * 重写物理返回键 参数无 返回值无
	 */
	@Override
	public void onBackPressed() {
		resetAndFinish();
	}

	/**
	 * 控件点击 参数点击事件 返回值无
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == Utils.getResourceId(Utils.context, "id", "merchant_result_ret_reg")) {
			resetAndFinish();
		}
	}

	/**
	 * Activity 创建 参数savedInstanceState 返回值无
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setTheme(Utils.getResourceId(Utils.context, "style", "activity_mydialog"));
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(Utils.getResourceId(Utils.context, "layout", "vpay_reg_result"));
		// initViews has to run after setContentView because it looks up views inside the inflated
		// layout.
		initViews();
		Utils.returnResult(this);
		MicopaymentGlobalInfo.activity = this;
		MicopaymentGlobalInfo.appContext = this;
	}
}
