/*
 * Shows a payment's outcome from MicopaymentGlobalInfo.payOrderData. initViews first rebuilds
 * resultData and calls Utils.returnResult, then fills the views. A remark of "0000" selects the
 * success layout, where payType decides which checkbox row is visible; any other remark shows the
 * failure text and an error icon. The single-use checkbox toggles the button between "next step"
 * and "done". A click either opens VPayUserPassActivity or calls resetAndFinish, which runs
 * PanBankBindTask when the bind box is checked. After the views are built, onCreate sets checkSign
 * and clears captchaShown.
 */
package cn.torsazo.vpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

import unnamed.PanBankBindTask;

public class VPayResultActivity extends Activity implements OnClickListener, OnCheckedChangeListener {

	private ImageView statusImage; // 支付图标
	private TextView resultView; // 支付结果
	private TextView cupsNumberView; // 订单号显示对象
	private TextView titleView; // 标题显示对象
	private TextView failReasonView; // 流水号
	private TextView timeView; // 交易时间
	private TextView moneyView; // 交易金额
	private TextView orderNumberView; // 订单号
	private TextView cardInfoView; // 卡片信息
	private CheckBox oneCardCheckBox; // 单次操作按钮
	private CheckBox moreCardCheckBox; // 绑定操作按钮
	private RelativeLayout oneCardLayout; // 单次操作布局
	private RelativeLayout moreCardLayout; // 绑定操作布局
	private Button nextButton; // 下一步按钮
	private String cardTypeName = ""; // 卡片类型

	/**
	 * 初始化控件 参数无 返回值无
	 */
	private void initViews() {
		// resultData is rebuilt before Utils.returnResult is called, so the returned result
		// follows the current order data.
		MicopaymentGlobalInfo.resultData = MicopaymentGlobalInfo.buildPayResultXml();
		Utils.returnResult(this);
		oneCardCheckBox = (CheckBox) findViewById(Utils.getResourceId(Utils.context, "id", "result_checkbox_one"));
		oneCardCheckBox.setOnCheckedChangeListener(this);
		moreCardCheckBox = (CheckBox) findViewById(Utils.getResourceId(Utils.context, "id", "result_checkbox_more"));
		moreCardCheckBox.setOnCheckedChangeListener(this);
		oneCardLayout = (RelativeLayout) findViewById(Utils.getResourceId(Utils.context, "id", "re_check_bu_one"));
		moreCardLayout = (RelativeLayout) findViewById(Utils.getResourceId(Utils.context, "id", "re_check_bu_more"));
		orderNumberView = (TextView) findViewById(Utils.getResourceId(Utils.context, "id", "tv_number_two"));
		orderNumberView.setText(MicopaymentGlobalInfo.payOrderData.getOrderNo());
		timeView = (TextView) findViewById(Utils.getResourceId(Utils.context, "id", "tv_time_two"));
		timeView.setText(Utils.formatTime(MicopaymentGlobalInfo.payOrderData.getTime()));
		titleView = (TextView) findViewById(Utils.getResourceId(Utils.context, "id", "tv_result_tle"));
		moneyView = (TextView) findViewById(Utils.getResourceId(Utils.context, "id", "tv_money_two"));
		moneyView.setText(MicopaymentGlobalInfo.formatAmount(MicopaymentGlobalInfo.payOrderData.getAmount()) + "元");
		statusImage = (ImageView) findViewById(Utils.getResourceId(Utils.context, "id", "image2"));
		cupsNumberView = (TextView) findViewById(Utils.getResourceId(Utils.context, "id", "tv_cups_number_two"));
		failReasonView = (TextView) findViewById(Utils.getResourceId(Utils.context, "id", "tv_cups_number"));
		resultView = (TextView) findViewById(Utils.getResourceId(Utils.context, "id", "tv_result_two"));
		// 判断成借记卡还是信用卡
		if ("00".equals(MicopaymentGlobalInfo.panType)) {
			cardTypeName = this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_debit_card"));
		} else {
			cardTypeName = this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_credit_card"));
		}

		cardInfoView = (TextView) findViewById(Utils.getResourceId(Utils.context, "id", "tv_card_number_info_two"));
		// Shows bank, card type and the last four characters of the card number, for example
		// "...-2233" for "6222020200112233". cardNumber needs at least four characters or
		// substring throws.
		cardInfoView.setText(MicopaymentGlobalInfo.panBank + "-" + cardTypeName + "-"
				+ MicopaymentGlobalInfo.cardNumber.substring(MicopaymentGlobalInfo.cardNumber.length() - 4, MicopaymentGlobalInfo.cardNumber.length()));
		nextButton = (Button) findViewById(Utils.getResourceId(Utils.context, "id", "merchant_result_ret"));
		nextButton.setOnClickListener(this);
		// Only the exact remark "0000" counts as success; null or any other remark takes the
		// failure branch.
		if ("0000".equals(MicopaymentGlobalInfo.payOrderData.getRemark())) {
			resultView.setText(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_pay_succeed")));
			titleView.setText(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_trade_succeed")));
			cupsNumberView.setText(MicopaymentGlobalInfo.payOrderData.getCupsNumber());
			// "01" shows only the bind row, "02" shows only the single-use row and keeps the
			// layout's button text, and any other payType hides both rows. The listeners are
			// already attached, so a setChecked(false) that changes the state also runs
			// onCheckedChanged.
			if ("01".equals(MicopaymentGlobalInfo.payType)) {
				nextButton.setText(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_done")));
				moreCardLayout.setVisibility(View.VISIBLE);
				oneCardCheckBox.setChecked(false);
				oneCardLayout.setVisibility(View.GONE);
			} else if ("02".equals(MicopaymentGlobalInfo.payType)) {
				moreCardLayout.setVisibility(View.GONE);
				moreCardCheckBox.setChecked(false);
				oneCardLayout.setVisibility(View.VISIBLE);
			} else {
				oneCardCheckBox.setChecked(false);
				moreCardCheckBox.setChecked(false);
				nextButton.setText(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_done")));
				moreCardLayout.setVisibility(View.GONE);
				oneCardLayout.setVisibility(View.GONE);
			}
		} else {
			resultView.setText(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_pay_fail")));
			failReasonView.setText(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_fail_reason")));
			titleView.setText(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_trade_fail")));
			nextButton.setText(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_done")));
			oneCardCheckBox.setChecked(false);
			moreCardCheckBox.setChecked(false);
			statusImage.setBackgroundResource(Utils.getResourceId(Utils.context, "drawable", "vpay_main_error"));
			// On failure, cupsNumberView holds the failure reason and failReasonView holds the
			// caption for it.
			cupsNumberView.setText(MicopaymentGlobalInfo.payOrderData.getFailReason());
			moreCardLayout.setVisibility(View.GONE);
			oneCardLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击返回重置数据 参数无 返回值无
	 */
	private void resetAndFinish() {
		MicopaymentGlobalInfo.panBank = "";
		// supportsCancel is set and panBank is cleared on every exit through this method, whether
		// or not binding was chosen.
		MicopaymentGlobalInfo.supportsCancel = true;
		// 判断绑定信用卡号按钮
		if (moreCardCheckBox.isChecked()) {
			// The task receives mobileNumber at construction, so it has to be created before the
			// number is cleared on the next line.
			new PanBankBindTask(MicopaymentGlobalInfo.accountName, MicopaymentGlobalInfo.mobileNumber, MicopaymentGlobalInfo.mobileNumber).execute(new Integer[0]);
			MicopaymentGlobalInfo.mobileNumber = "";
		}
		// Cleared on every path, whether or not binding ran.
		MicopaymentGlobalInfo.mobileNumber = "";
		if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
			this.overridePendingTransition(Utils.getResourceId(Utils.context, "anim", "vpay_zoom"), Utils.getResourceId(Utils.context, "anim", "vpay_zoom"));
		}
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
	 * 选中状态变化 参数变化的控件和选中状态 返回值无
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonview, boolean ischange) {
		// Both parameters are ignored; a change to either checkbox recomputes the text from the
		// single-use box alone.
		if (oneCardCheckBox.isChecked()) {
			nextButton.setText(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_next_step")));
		} else {
			nextButton.setText(this.getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_done")));
		}
	}

	/**
	 * 控件点击 参数点击事件 返回值无
	 */
	@Override
	public void onClick(View v) {
		// 判断下一步还是完成按钮
		if (v.getId() == Utils.getResourceId(Utils.context, "id", "merchant_result_ret")) {
			// This path leaves mobileNumber and panBank intact for VPayUserPassActivity, unlike
			// resetAndFinish, and forwards the pending result to it.
			if (oneCardCheckBox.isChecked()) {
				Intent intent = new Intent();
				intent.setClass(MicopaymentGlobalInfo.appContext, VPayUserPassActivity.class);
				MicopaymentGlobalInfo.activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
				if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
					MicopaymentGlobalInfo.activity.overridePendingTransition(Utils.getResourceId(Utils.context, "anim", "vpay_zoom"),
							Utils.getResourceId(Utils.context, "anim", "vpay_zoom"));
				}
				MicopaymentGlobalInfo.activity.finish();// 关闭当前界面
			} else {
				resetAndFinish();
			}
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
		this.setContentView(Utils.getResourceId(Utils.context, "layout", "vpay_result"));
		initViews();
		MicopaymentGlobalInfo.activity = this;
		MicopaymentGlobalInfo.appContext = this;
		// Set after initViews, so these flags do not affect how this screen is built.
		MicopaymentGlobalInfo.checkSign = true;
		MicopaymentGlobalInfo.captchaShown = false;
	}
}
