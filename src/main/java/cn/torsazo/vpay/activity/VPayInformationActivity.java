/*
 * Runs a payment details dialog whose views are found by resource name and whose state is shared
 * through MicopaymentGlobalInfo's static fields. The string payStatusFail picks the stage. At "2",
 * confirm checks the typed card number and starts PanInfoTask. Otherwise confirm checks the
 * password, or the expiry and CVN2, chosen by payType and panType, and starts PaymentTask. The
 * back key and back buttons either show the exit dialog, when already at "2", or hide the detail
 * rows, clear entries and set "2" again.
 */
package cn.torsazo.vpay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

import unnamed.PaymentTask;
import unnamed.InformationDismissListener;
import unnamed.ExpiryDateTextWatcher;
import unnamed.InformationConfirmListener;
import unnamed.PanInfoTask;
import unnamed.CardNumberWatcher;

/**
 * 支付工作界面
 */
public class VPayInformationActivity extends Activity implements View.OnClickListener {

	/**
	 * Its text may hold spaces, which every reader strips before counting or sending the digits.
	 */
	private EditText cardNumberEdit;
	private Button backButton;
	private Button confirmButton;

	private EditText validityEdit;

	/**
	 * A Button despite the name: tapping it opens Utils.showKeyboard instead of the system
	 * keyboard, and its text is read as the CVN2.
	 */
	private Button cvn2Edit;
	/**
	 * Also a Button. Its text is read as the six-character password and is filled through
	 * Utils.showKeyboard.
	 */
	private Button passwordEdit;

	private RelativeLayout cardRow; // card number row
	private RelativeLayout validityRow; // validity period row
	private RelativeLayout cvn2Row; // CVN2 row
	private RelativeLayout cardRow2; // card number row 2
	/**
	 * Hidden together with buttonRow2 when the back key (outside displayMode "1") or the second
	 * return button goes back to the card row.
	 */
	private RelativeLayout row4;
	private RelativeLayout buttonRow2; // second button row
	private RelativeLayout buttonRow; // button row
	/**
	 * Hidden with the other detail rows when the screen resets to card-number entry.
	 */
	private RelativeLayout line3Row;

	private TextView merchantPhoneText;
	private TextView merchantNameText;
	private TextView merchantMoneyText;
	private TextView merchantCardText;

	private Button returnButton2;
	private Button changePhoneButton;
	private RelativeLayout merchantCardRow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The theme is set before super.onCreate and setContentView so the dialog style is in
	    // place when the layout inflates.
	    setTheme(Utils.getResourceId(Utils.context, "style", "activity_mydialog"));
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before content is set, which fixes this
		// order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置activity的主界面
		setContentView(Utils.getResourceId(Utils.context, "layout", "vpay_infomation"));

		// This runs before initViews, which masks mobileNumber and needs at least 11 characters in it.
		// An empty value is replaced by savedMobileNumber first.
		if ("".equals(MicopaymentGlobalInfo.mobileNumber)) {
			MicopaymentGlobalInfo.mobileNumber = MicopaymentGlobalInfo.savedMobileNumber;
		}

		initViews();
		// Publishes this activity as the shared activity and context. The phone-change branch of
		// onClick starts the next screen and finishes through these fields.
		MicopaymentGlobalInfo.activity = this;
		MicopaymentGlobalInfo.appContext = this;

		// Reset on every creation of this screen.
		MicopaymentGlobalInfo.retryCount = 1;

	}

	/**
	 * 给控件赋值
	 */
	private void initViews() {
		this.cardRow = (RelativeLayout) this.findViewById(Utils.getResourceId(Utils.context, "id", "re_handle_card"));
		this.validityRow = (RelativeLayout) this
				.findViewById(Utils.getResourceId(Utils.context, "id", "re_handle_validity"));
		this.cvn2Row = (RelativeLayout) this.findViewById(Utils.getResourceId(Utils.context, "id", "re_handle_CVN2"));
		this.cardRow2 = (RelativeLayout) this.findViewById(Utils.getResourceId(Utils.context, "id", "re_handle_card_2"));

		this.line3Row = (RelativeLayout) this.findViewById(Utils.getResourceId(Utils.context, "id", "info_rl_line3"));
		this.merchantCardRow = (RelativeLayout) this.findViewById(Utils.getResourceId(Utils.context, "id",
				"re_merchant_card"));
		this.row4 = (RelativeLayout) this.findViewById(Utils.getResourceId(Utils.context, "id", "re_handle_4"));
		this.buttonRow2 = (RelativeLayout) this.findViewById(Utils.getResourceId(Utils.context, "id", "re_button_2"));
		this.buttonRow = (RelativeLayout) this.findViewById(Utils.getResourceId(Utils.context, "id", "re_button"));
		this.returnButton2 = (Button) this.findViewById(Utils.getResourceId(Utils.context, "id", "bt_formation_return_2"));
		this.returnButton2.setOnClickListener(this);
		this.changePhoneButton = (Button) this.findViewById(Utils.getResourceId(Utils.context, "id",
				"bt_phone_change"));
		this.changePhoneButton.setOnClickListener(this);

		merchantPhoneText = (TextView) this.findViewById(Utils.getResourceId(Utils.context, "id",
				"tv_merchant_phone_content"));
		merchantCardText = (TextView) this.findViewById(Utils.getResourceId(Utils.context, "id",
				"tv_merchant_card_content"));
		// Shows the first three characters and the ninth to eleventh, so 12345678901 becomes
		// 123*****901.
		merchantPhoneText.setText(MicopaymentGlobalInfo.mobileNumber.substring(0, 3) + "*****"
				+ MicopaymentGlobalInfo.mobileNumber.substring(8, 11));

		this.confirmButton = (Button) this.findViewById(Utils.getResourceId(Utils.context, "id", "bt_formation_suer"));
		this.confirmButton.setOnClickListener(this);
		this.backButton = (Button) this.findViewById(Utils.getResourceId(Utils.context, "id", "bt_formation_return"));

		// Labels follow the stage: "1" gives pay-now and return, "2" gives next-step and exit-pay.
		// Any other value keeps the labels from the layout.
		if (MicopaymentGlobalInfo.payStatusFail.equals("1")) {
			confirmButton.setText(getResources().getString(
					Utils.getResourceId(Utils.context, "string", "vpay_now_pay")));
			backButton.setText(getResources().getString(
					Utils.getResourceId(Utils.context, "string", "vpay_return")));
		} else if (MicopaymentGlobalInfo.payStatusFail.equals("2")) {
			confirmButton.setText(getResources().getString(
					Utils.getResourceId(Utils.context, "string", "vpay_next_step")));
			backButton.setText(getResources().getString(
					Utils.getResourceId(Utils.context, "string", "vpay_exit_pay")));
		}
		backButton.setOnClickListener(this);

		this.cardNumberEdit = (EditText) this.findViewById(Utils.getResourceId(Utils.context, "id",
				"et_handle_card_content"));
		this.cardNumberEdit.addTextChangedListener(new CardNumberWatcher(this));
		this.cvn2Edit = (Button) this.findViewById(Utils.getResourceId(Utils.context, "id",
				"et_handle_CVN2_content"));
		this.cvn2Edit.setOnClickListener(this);
		this.passwordEdit = (Button) this.findViewById(Utils.getResourceId(Utils.context, "id",
				"et_handle_password_content_sto"));
		this.passwordEdit.setOnClickListener(this);
		this.merchantNameText = (TextView) this.findViewById(Utils.getResourceId(Utils.context, "id",
				"tv_merchant_name_content"));

		merchantNameText.setText(MicopaymentGlobalInfo.orderData.getMerchantName());
		this.merchantMoneyText = (TextView) this.findViewById(Utils.getResourceId(Utils.context, "id",
				"tv_merchant_money_content"));

		// The amount passes through formatAmount before the currency unit is appended.
		merchantMoneyText.setText(MicopaymentGlobalInfo.formatAmount(MicopaymentGlobalInfo.orderData.getMerchantOrderAmt())
				+ " 元");
		this.validityEdit = (EditText) this.findViewById(Utils.getResourceId(Utils.context, "id",
				"btn_mm_pay_normal_2_2"));
		this.validityEdit.addTextChangedListener(new ExpiryDateTextWatcher(this));
	}

	/**
	 * 静听后退按钮
	 */
	@Override
	public void onBackPressed() {
		// In displayMode "1" outside stage "2", the key acts like the main back button. It clears
		// the three input views and the shared card, CVN2, validity and password values, shows the
		// card row and hides the detail rows. In other modes outside stage "2", it only swaps back
		// to the card row and the first button row, keeping what was typed.
		if ("1".equals(MicopaymentGlobalInfo.displayMode)) {
			if (MicopaymentGlobalInfo.payStatusFail.equals("2")) {
				showExitDialog();

			} else {
				passwordEdit.setText("");
				validityEdit.setText("");
				cvn2Edit.setText("");
				MicopaymentGlobalInfo.cvn2 = "";
				MicopaymentGlobalInfo.validity = "";
				MicopaymentGlobalInfo.password = "";
				MicopaymentGlobalInfo.cardNumber = "";

				cardRow.setVisibility(View.VISIBLE);
				changePhoneButton.setVisibility(View.VISIBLE);
				validityRow.setVisibility(View.GONE);
				cvn2Row.setVisibility(View.GONE);
				cardRow2.setVisibility(View.GONE);
				line3Row.setVisibility(View.GONE);
				merchantCardRow.setVisibility(View.GONE);
				MicopaymentGlobalInfo.payStatusFail = "2";
				backButton.setText(getResources().getString(
						Utils.getResourceId(Utils.context, "string", "vpay_exit_pay")));
				confirmButton.setText(getResources().getString(
						Utils.getResourceId(Utils.context, "string", "vpay_next_step")));
			}
		} else if (MicopaymentGlobalInfo.payStatusFail.equals("2")) {
			showExitDialog();
		} else {

			cardRow.setVisibility(View.VISIBLE);
			buttonRow.setVisibility(View.VISIBLE);
			changePhoneButton.setVisibility(View.VISIBLE);
			buttonRow2.setVisibility(View.GONE);
			row4.setVisibility(View.GONE);
		}

		// Set unconditionally, so after any back press the next confirm is handled as card-number
		// entry. In the dialog cases the value was already "2".
		MicopaymentGlobalInfo.payStatusFail = "2";
	}

	/**
	 * 静听按键
	 */
	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click, so each branch compares against
		// Utils.getResourceId rather than a constant.
		if (v.getId() == Utils.getResourceId(Utils.context, "id", "bt_phone_change")) {
			// Set before leaving, so if this screen is created again initViews gives it the
			// next-step and exit labels.
			MicopaymentGlobalInfo.payStatusFail = "2";
			Intent phoneintent = new Intent();
			phoneintent.setClass(MicopaymentGlobalInfo.appContext, VPayPhonecheckActivity.class);
			// FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target to the phone-check
			// screen. The activity stored in shared state is then finished.
			MicopaymentGlobalInfo.activity.startActivity(phoneintent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
			// Build.VERSION.SDK is a string and is parsed here. overridePendingTransition exists
			// only from API level 5.
			if (Integer.valueOf(Build.VERSION.SDK) >= 5) {
				overridePendingTransition(Utils.getResourceId(
						Utils.context, "anim", "vpay_zoom"), Utils.getResourceId(Utils.context, "anim", "vpay_zoom"));
			}
			MicopaymentGlobalInfo.activity.finish();
		} else if (v.getId() == Utils.getResourceId(Utils.context, "id", "bt_formation_return")) {
			// Outside stage "2" this does the same reset as the displayMode "1" back key: it
			// clears entries and shared values, returns to the card row, sets stage "2" and
			// applies the next-step and exit labels.
			if (MicopaymentGlobalInfo.payStatusFail.equals("2")) {
				showExitDialog();
			} else {
				passwordEdit.setText("");
				validityEdit.setText("");
				cvn2Edit.setText("");
				MicopaymentGlobalInfo.cvn2 = "";
				MicopaymentGlobalInfo.validity = "";
				MicopaymentGlobalInfo.password = "";
				MicopaymentGlobalInfo.cardNumber = "";

				cardRow.setVisibility(View.VISIBLE);
				validityRow.setVisibility(View.GONE);
				cvn2Row.setVisibility(View.GONE);
				cardRow2.setVisibility(View.GONE);
				line3Row.setVisibility(View.GONE);
				merchantCardRow.setVisibility(View.GONE);
				changePhoneButton.setVisibility(View.VISIBLE);
				MicopaymentGlobalInfo.payStatusFail = "2";
				backButton.setText(getResources().getString(
						Utils.getResourceId(Utils.context, "string", "vpay_exit_pay")));
				confirmButton.setText(getResources().getString(
						Utils.getResourceId(Utils.context, "string", "vpay_next_step")));
			}
		} else if (v.getId() == Utils.getResourceId(Utils.context, "id", "bt_formation_return_2")) {
			// Unlike the main back button, this one keeps typed values and only switches rows.
			MicopaymentGlobalInfo.payStatusFail = "2";

			cardRow.setVisibility(View.VISIBLE);
			buttonRow.setVisibility(View.VISIBLE);
			changePhoneButton.setVisibility(View.VISIBLE);
			buttonRow2.setVisibility(View.GONE);
			row4.setVisibility(View.GONE);
		} else if (v.getId() == Utils.getResourceId(Utils.context, "id", "bt_formation_suer")) {
			if (MicopaymentGlobalInfo.payStatusFail.equals("2")) {
				// Checks run in order: empty text, then fewer than 16 digits once spaces are
				// removed. For example, "6222 0212 3456 789" has 15 digits and gets
				// vpay_crad_error. Text of only spaces passes the empty check and fails the length
				// check.
				if ("".equals(cardNumberEdit.getText().toString())) {
					Utils.showAlert(getResources().getString(
							Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
							getResources()
							.getString(
									Utils.getResourceId(Utils.context, "string", "vpay_input_crad")));
				} else if (cardNumberEdit.getText().toString().replaceAll(" ", "").length() < 16) {
					Utils.showAlert(getResources().getString(
							Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
							getResources()
							.getString(
									Utils.getResourceId(Utils.context, "string", "vpay_crad_error")));
				} else {
					// The digits are stored before PanInfoTask runs. The task also receives the
					// account name and the rows and buttons that the back handlers reset.
					MicopaymentGlobalInfo.cardNumber = cardNumberEdit.getText().toString().replaceAll(" ", "");
					new PanInfoTask(
							MicopaymentGlobalInfo.accountName,
							cardNumberEdit.getText().toString().replaceAll(" ", ""),
							backButton,
							confirmButton,
							cardRow,
							validityRow,
							cvn2Row,
							line3Row,
							merchantCardRow,
							merchantCardText,
							cardRow2,
							row4,
							buttonRow2,
							buttonRow,
							changePhoneButton).execute(new Integer[0]);
				}

			} else {
				// payType "01" or "02" stores the entries in shared state before paying and sends
				// an empty seventh argument. Other payTypes send today's yyMMdd date there
				// instead. Within each, panType "00" or "02" takes the password path and "01" the
				// expiry and CVN2 path. Any other panType does nothing on confirm.
				if ("01".equals(MicopaymentGlobalInfo.payType)
						|| "02".equals(MicopaymentGlobalInfo.payType)) {
					if ("00".equals(MicopaymentGlobalInfo.panType)
							|| "02".equals(MicopaymentGlobalInfo.panType)) {
						// The password must be exactly six characters, matching the 6 passed to
						// Utils.showKeyboard for this view.
						if (passwordEdit.getText().toString().length() != 6) {
							Utils.showAlert(getResources().getString(
									Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
									getResources()
									.getString(
											Utils.getResourceId(Utils.context, "string",
											"vpay_crad_pass_error")));
						} else {
							MicopaymentGlobalInfo.password = passwordEdit.getText().toString();
							// mobileNumber goes in both the fourth and sixth places. The password path
							// sends empty validity and CVN2.
							new PaymentTask(
									MicopaymentGlobalInfo.accountName,
									MicopaymentGlobalInfo.payType,
									cardNumberEdit.getText().toString().replaceAll(" ", ""),
									MicopaymentGlobalInfo.mobileNumber,
									"",
									MicopaymentGlobalInfo.mobileNumber,
									"",
									"",
									passwordEdit.getText().toString(),
									"",
									"").execute(new Integer[0]);
						}
					} else if ("01".equals(MicopaymentGlobalInfo.panType)) {
						// Empty expiry or CVN2 is checked first, then exact lengths: three for
						// CVN2 and five for the expiry, written as two month digits, a separator
						// and two year digits.
						if ("".equals(validityEdit.getText().toString())
								|| "".equals(cvn2Edit.getText().toString())) {
							Utils.showAlert(
									getResources().getString(
											Utils.getResourceId(Utils.context, "string",
											"vpay_prompt")),
											getResources()
											.getString(
													Utils.getResourceId(Utils.context, "string",
													"vpay_cvn2_len_error")));
						} else if (cvn2Edit.getText().toString().length() != 3
								|| validityEdit.getText().toString().length() != 5) {
							Utils.showAlert(getResources().getString(
									Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
									getResources()
									.getString(
											Utils.getResourceId(Utils.context, "string", "vpay_cvn2_error")));
						} else if (Integer.parseInt(validityEdit.getText().toString().substring(0, 2)) > 12
								|| Integer.parseInt(validityEdit.getText().toString().substring(3, 5)) > Integer.parseInt(MicopaymentGlobalInfo.formatDate("yy")) + 20
								|| Integer.parseInt(validityEdit.getText().toString().substring(3, 5)) < Integer.parseInt(MicopaymentGlobalInfo.formatDate("yy"))) {
							// Reached when the month exceeds 12 or the year after the separator
							// is past or more than 20 years ahead. The field shakes and no message is shown.
							Animation shake = AnimationUtils.loadAnimation(this,
									Utils.getResourceId(Utils.context, "anim", "vpay_shake"));
							// The shake plays on the view looked up again by id, which is the same
							// field held in validityEdit.
							findViewById(Utils.getResourceId(Utils.context, "id", "btn_mm_pay_normal_2_2"))
							.startAnimation(shake);
						} else {
							// The slash is dropped before storing and sending, leaving four
							// digits, month then year.
							MicopaymentGlobalInfo.validity = validityEdit.getText().toString().replaceAll("/", "");
							MicopaymentGlobalInfo.cvn2 = cvn2Edit.getText().toString();
							new PaymentTask(
									MicopaymentGlobalInfo.accountName,
									MicopaymentGlobalInfo.payType,
									cardNumberEdit.getText().toString().replaceAll(" ", ""),
									MicopaymentGlobalInfo.mobileNumber,
									"",
									MicopaymentGlobalInfo.mobileNumber,
									"",
									"",
									passwordEdit.getText().toString(),
									validityEdit.getText().toString().replaceAll("/", ""),
									cvn2Edit.getText().toString()).execute(new Integer[0]);
						}

					}
				} else if ("00".equals(MicopaymentGlobalInfo.panType)
						|| "02".equals(MicopaymentGlobalInfo.panType)) {
					// Same six-character rule, but this path sends the password without copying it
					// to MicopaymentGlobalInfo.password.
					if (passwordEdit.getText().toString().length() != 6) {
						Utils.showAlert(getResources().getString(
								Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
								getResources()
								.getString(
										Utils.getResourceId(Utils.context, "string", "vpay_crad_pass_error")));
					} else {
						// The current expiry and CVN2 text are sent even on this password path.
						new PaymentTask(
								MicopaymentGlobalInfo.accountName, MicopaymentGlobalInfo.payType,
								cardNumberEdit.getText().toString().replaceAll(" ", ""),
								MicopaymentGlobalInfo.mobileNumber,
								"",
								MicopaymentGlobalInfo.mobileNumber,
								MicopaymentGlobalInfo.formatDate("yyMMdd"),
								"",
								passwordEdit.getText().toString(),
								validityEdit.getText().toString().replaceAll("/", ""),
								cvn2Edit.getText().toString()).execute(new Integer[0]);
					}
				} else if ("01".equals(MicopaymentGlobalInfo.panType)) {
					// Same expiry and CVN2 checks as the payType "01" and "02" branch.
					if ("".equals(validityEdit.getText().toString())
							|| "".equals(cvn2Edit.getText().toString())) {
						Utils.showAlert(getResources().getString(
								Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
								getResources()
								.getString(
										Utils.getResourceId(Utils.context, "string", "vpay_cvn2_len_error")));
					} else if (cvn2Edit.getText().toString().length() != 3
							|| validityEdit.getText().toString().length() != 5) {
						Utils.showAlert(getResources().getString(
								Utils.getResourceId(Utils.context, "string", "vpay_prompt")),
								getResources()
								.getString(
										Utils.getResourceId(Utils.context, "string", "vpay_cvn2_error")));
					} else if (Integer.parseInt(validityEdit.getText().toString().substring(0, 2)) > 12
							|| Integer.parseInt(validityEdit.getText().toString().substring(3, 5)) > Integer.parseInt(MicopaymentGlobalInfo.formatDate("yy")) + 20
							|| Integer.parseInt(validityEdit.getText().toString().substring(3, 5)) < Integer.parseInt(MicopaymentGlobalInfo.formatDate("yy"))) {
						// An invalid month or year gives a shake only, with no alert, as in the
						// branch above.
						Animation shake = AnimationUtils.loadAnimation(this, Utils.getResourceId(
								Utils.context, "anim", "vpay_shake"));
						findViewById(Utils.getResourceId(Utils.context, "id", "btn_mm_pay_normal_2_2"))
						.startAnimation(shake);
					} else {
						// Here expiry and CVN2 are sent but not stored in shared state.
						new PaymentTask(
								MicopaymentGlobalInfo.accountName, MicopaymentGlobalInfo.payType,
								cardNumberEdit.getText().toString().replaceAll(" ", ""),
								MicopaymentGlobalInfo.mobileNumber,
								"",
								MicopaymentGlobalInfo.mobileNumber,
								MicopaymentGlobalInfo.formatDate("yyMMdd"),
								"",
								passwordEdit.getText().toString(),
								validityEdit.getText().toString().replaceAll("/", ""),
								cvn2Edit.getText().toString()).execute(new Integer[0]);
					}

				}
			}

		} else if (v.getId() == Utils.getResourceId(Utils.context, "id", "et_handle_CVN2_content")) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(cvn2Edit.getWindowToken(), 0);
			// The system soft keyboard is hidden before Utils.showKeyboard opens for this view.
			// The 3 passed matches the three-character CVN2 check on confirm.
			Utils.showKeyboard(this, findViewById(Utils.getResourceId(Utils.context, "id", "et_handle_CVN2_content")),
					Utils.getResourceId(Utils.context, "id", "et_handle_CVN2_content"), 3, false, null, null,
					"信用卡背面后三位");
		} else if (v.getId() == Utils.getResourceId(Utils.context, "id", "et_handle_password_content_sto")) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
			// Same pattern for the password, with 6 matching the six-character password check.
			Utils.showKeyboard(this,
					findViewById(Utils.getResourceId(Utils.context, "id", "et_handle_password_content_sto")),
					Utils.getResourceId(Utils.context, "id", "et_handle_password_content_sto"), 6, false, null,
					null, "银行卡密码");
		}
	}

	/**
	 * 静听Dialog界面上的按钮
	 */
	private void showExitDialog() {
		// Both listeners receive this activity, and the confirm and cancel actions are left to
		// them.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");
		builder.setTitle(getResources().getString(Utils.getResourceId(Utils.context, "string", "vpay_prompt")));
		builder.setPositiveButton("确认", new InformationConfirmListener(this));
		builder.setNegativeButton("取消", new InformationDismissListener(this));
		builder.create().show();
	}

	/**
	 * A static accessor taking the activity, so code outside the class that holds an instance can
	 * reach its private validity field.
	 */
	public static EditText getValidityEdit(VPayInformationActivity view) {
		return view.validityEdit;
	}

	/**
	 * The same static access for the card-number field.
	 */
	public static EditText getCardNumberEdit(VPayInformationActivity view) {
		return view.cardNumberEdit;
	}
}
