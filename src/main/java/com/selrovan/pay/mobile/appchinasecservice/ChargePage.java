/*
 * Builds a payment screen inside a caller-supplied container. Charge types are parsed from stored
 * preferences at construction, and show() turns the supported ones into a grid. Carrier-bound
 * types appear only when the SIM's IMSI matches that carrier. Static bind methods wire each pay
 * method's entry view to listener objects that receive the page itself, so shared selections such
 * as chargeType, pluginIndex, payParam, feeCodes and amountCents live in package-private fields.
 * Construct the page, call show(), and let bindPhoneChargeView fill the fee lists before
 * startPhonePay reads payParam and chargeType.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovan.pay.mobile.appchinasecservice.activity.PayActivity;
import com.selrovan.pay.mobile.appchinasecservice.activity.bean.ChargeItem;
import com.selrovan.pay.mobile.appchinasecservice.adapter.ChargeOptionAdapter;
import com.selrovan.pay.mobile.appchinasecservice.payplugin.PayPluginFactory;
import com.selrovan.pay.mobile.appchinasecservice.payplugin.PayPluginInfo;
import com.selrovan.pay.mobile.appchinasecservice.service.HuajianService;
import com.selrovan.pay.mobile.appchinasecservice.ui.MessageDialog;
import com.selrovan.pay.mobile.appchinasecservice.ui.MyGridView;
import com.selrovan.pay.mobile.appchinasecservice.ui.PayDialog;
import com.selrovan.pay.mobile.appchinasecservice.utils.AmountUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.DeviceUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.PrefStore;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.core.config.ChargeTypeChecker;
import com.selrovan.pay.mobile.core.model.HuajianOrderRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Shows the charge-type grid and binds the entry view for each pay method. The static bind methods
 * take the page explicitly. Subclasses supply onOpen, onClose and onOrderCreated.
 */
public abstract class ChargePage {
	/**
	 * Context for every resource lookup, toast, dialog and plugin factory call made by this page
	 * and its static helpers.
	 */
	PayActivity				activity;
	private String			tipText;

	/**
	 * Filled by buildOptionGrid in the same order as the grid's items, so grid position n
	 * corresponds to element n here.
	 */
	List					visibleOptions	= new ArrayList();
	/**
	 * Every parsed charge type, supported or not; filtering happens only when the grid is built.
	 */
	private List<ChargeOption>	chargeOptions	= new ArrayList<ChargeOption>();
	private MyGridView		chargeGrid;
	private int				limit			= 5;
	/**
	 * Read by startPhonePay: for type 3 it picks the plugin, for types 4 and 5 it is copied into
	 * the order request.
	 */
	int						pluginIndex		= 0;
	/**
	 * Selects the route in startPhonePay: 3 goes through the plugin path, 4 and 5 go through
	 * HuajianService, and any other value does nothing.
	 */
	int						chargeType		= 0;
	PrefStore				prefs; 										//偏好设置类
	/**
	 * Parallel to feeLabels: feeCodes n holds a fee in cents and feeLabels n its display text; for
	 * example "500" pairs with "5.00" plus the unit string.
	 */
	final ArrayList<String>	feeCodes		= new ArrayList<String>();
	final ArrayList			feeLabels		= new ArrayList();
	TextView				titleView;
	private View			chargeLayout;
	ViewGroup				container;
	ArrayList				denominations	= new ArrayList();

	int						selectedIndex	= 0;
	int						selectedDenomIndex	= 0;
	/**
	 * Written by validateAmount on success as whole cents, truncated; for example "12.5" becomes
	 * 1250.
	 */
	int						amountCents		= 0;
	/**
	 * Zero means no preset; any other value is written into the amount field by
	 * bindBeanChargeView.
	 */
	int						presetAmount	= 0;

	String 					cardType;
	ArrayList				amountLabels = new ArrayList();
	/**
	 * Replaced wholesale by bindCardView in mode 1 with the plugin list, so its indexes follow the
	 * plugin spinner.
	 */
	ArrayList				channelCodes = new ArrayList();
	String 					cardNo;
	String					cardPwd;
	String					denomination;
	String					cardNoPattern;
	String					pwdPattern;
	String					transId;
	int						 cardNoMinLength;
	int						 cardNoMaxLength;
	int						 pwdMinLength;
	int						 pwdMaxLength;
	String					payParam;
	String					selectedKey;
	int						mobaccAmount;
	/**
	 * Holds the detectOperator result from the last phone-bill binding: 3, 4, 5 or -1.
	 */
	int						channelType;
	View					previousView;

	/**
	 * prefs must be assigned before loadChargeTypes, which reads it, so chargeOptions is ready
	 * before show() is called.
	 */
	public ChargePage(PayActivity act, ViewGroup container, String tipText) {
		this.activity = act;
		this.container = container;
		this.tipText = tipText;
		this.prefs = new PrefStore(activity);
		loadChargeTypes();
	}

	/**
	 * 应用豆充值界面
	 */
	static void bindBeanChargeView(ChargePage page, View view, int position, int type, String payInfo) {
		// Rate, decimal places and unit come from preferences with defaults; a non-numeric stored
		// rate makes parseFloat throw here.
		final float rate = Float.parseFloat(page.prefs.getStringWithDefault("yingyongdou_rate", "10"));
		final String decimal = page.prefs.getStringWithDefault("yingyongdou_decimal", "1");
		final String unit = page.prefs.getStringWithDefault("yingyongdou_unit", "\u8c46");
		// The decimal preference is spliced into the format pattern, so it must be a digit count.
		// With the defaults, rate 10 and "1" give "%1.1f" of 10.0, which is "10.0". That ends in
		// "0", so it goes through AmountUtil.trimTrailingZeros before the unit is appended.
		final String perYuan = String.format("%1." + decimal + "f", 100.0F / rate);
		final String perYuanText = perYuan.endsWith("0") ? AmountUtil.trimTrailingZeros(perYuan) : perYuan;

		final TextView totalView = (TextView) view.findViewById(ResourceUtil.getResId(page.activity, "id", "total"));
		final EditText amountEdit = (EditText) view.findViewById(ResourceUtil.getResId(page.activity, "id", "amount"));
		((TextView) view.findViewById(ResourceUtil.getResId(page.activity, "id", "warn_text")))
				.setText(String.format(ResourceUtil.getString("selrovan_pay_chargetip"), payInfo, perYuanText + unit));
		// Prefills the field only when a non-zero preset was given through setPresetAmount.
		if (page.presetAmount != 0) {
			amountEdit.setText(AmountUtil.formatAmount(page.presetAmount, ""));
		}
		amountEdit.addTextChangedListener(new AmountTextWatcher(page, amountEdit, decimal, rate, unit, totalView));

		final Button submitBtn = (Button) view.findViewById(ResourceUtil.getResId(page.activity, "id", "submit1"));
		((Button) view.findViewById(ResourceUtil.getResId(page.activity, "id", "back1")))
				.setOnClickListener(new ClearInputClickListener(page, amountEdit));
		submitBtn.setOnClickListener(new AliPayClickListener(page, amountEdit, type, position));
	}

	/**
	 * 点卡充值界面
	 */
	static void bindDiankaView(ChargePage page, View view, String payInfo) {
		final float rate = Float.parseFloat(page.prefs.getStringWithDefault("yingyongdou_rate", "10"));
		final String decimal = page.prefs.getStringWithDefault("yingyongdou_decimal", "1");
		final String unit = page.prefs.getStringWithDefault("yingyongdou_unit", "\u8c46");
		final String perYuan = String.format("%1." + decimal + "f", 100.0F / rate);
		final String perYuanText = perYuan.endsWith("0") ? AmountUtil.trimTrailingZeros(perYuan) : perYuan;

		((TextView) view.findViewById(ResourceUtil.getResId(page.activity, "id", "warn_text3")))
				.setText(String.format(ResourceUtil.getString("selrovan_pay_chargetip"), payInfo, perYuanText + unit));
		final TextView warnView = (TextView) view.findViewById(ResourceUtil.getResId(page.activity, "id", "warn_text"));
		// The card tip replaces the warn text only when that resource string is non-empty;
		// otherwise the layout's own text stays.
		final String cardTip = ResourceUtil.getString("szfcard_tip");
		if (!TextUtils.isEmpty(cardTip)) {
			warnView.setText(cardTip);
		}

		final Spinner typeSpinner = (Spinner) view.findViewById(ResourceUtil.getResId(page.activity, "id", "Spinner"));
		// Number of stored game-card types; a non-numeric value makes parseInt throw.
		final int count = Integer.parseInt(page.prefs.getStringWithDefault("dianka_num", "0"));
		ArrayList codes = new ArrayList();
		ArrayList names = new ArrayList();
		codes.clear();
		names.clear();
		if (count > 0) {
			// 每项格式为 编码#名称
			for (int n = 0; n < count; n++) {
				// Keys run from "dianka_0" to "dianka_" plus count minus 1, and empty entries are
				// skipped. A kept entry needs a "#" so that v[1] exists; for example "A1#Gold"
				// yields code "A1" and name "Gold".
				final String entry = page.prefs.getString("dianka_" + n);
				if (TextUtils.isEmpty(entry)) continue;

				final String[] v = entry.split("#");
				codes.add(v[0]);
				names.add(v[1]);
			}
			ArrayAdapter adapter = new ArrayAdapter(page.activity,
					ResourceUtil.getResId(page.activity, "layout", "selrovan_pay_spinner_selected_view"), names);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			typeSpinner.setAdapter(adapter);
			// codes and names are filled together, so a spinner position indexes both lists alike.
			typeSpinner.setOnItemSelectedListener(new ItemPairSelectListener(page, codes, names));
		} else {
			// With no card types, a toast is shown, the option grid is rebuilt in the container
			// and the title is reset, so titleView must already be set.
			Toast.makeText(page.activity, ResourceUtil.getString("gamecard_error"), Toast.LENGTH_SHORT).show();
			page.refreshView();
			page.titleView.setText(ResourceUtil.getString("selrovan_pay_title_default"));
		}

		final EditText denoEdit = (EditText) view.findViewById(ResourceUtil.getResId(page.activity, "id", "denomination"));
		denoEdit.setHint("1~1000\u5143");
		final EditText cardIdEdit = (EditText) view.findViewById(ResourceUtil.getResId(page.activity, "id", "cardid"));
		cardIdEdit.setHint("1~32\u6570\u5b57\u6216\u5b57\u6bcd");
		final EditText cardPwdEdit = (EditText) view.findViewById(ResourceUtil.getResId(page.activity, "id", "cardpsd"));
		cardPwdEdit.setHint("1~32\u6570\u5b57\u6216\u5b57\u6bcd");
		((Button) view.findViewById(ResourceUtil.getResId(page.activity, "id", "submit3")))
				.setOnClickListener(new DiankaSubmitClickListener(page, cardIdEdit, cardPwdEdit, denoEdit, decimal, rate, unit));
		view.findViewById(ResourceUtil.getResId(page.activity, "id", "back3"))
				.setOnClickListener(new RefreshClickListener(page));
	}

	/**
	 * 充值卡充值界面，mode为0时使用神州付卡类型，为1时使用插件列表
	 */
	static void bindCardView(ChargePage page, View view, String payInfo, int mode) {
		final float rate = Float.parseFloat(page.prefs.getStringWithDefault("yingyongdou_rate", "10"));
		final String decimal = page.prefs.getStringWithDefault("yingyongdou_decimal", "1");
		final String unit = page.prefs.getStringWithDefault("yingyongdou_unit", "\u8c46");
		final String perYuan = String.format("%1." + decimal + "f", 100.0F / rate);
		final String perYuanText = perYuan.endsWith("0") ? AmountUtil.trimTrailingZeros(perYuan) : perYuan;

		final TextView warnView = (TextView) view.findViewById(ResourceUtil.getResId(page.activity, "id", "warn_text2"));
		final TextView totalView = (TextView) view.findViewById(ResourceUtil.getResId(page.activity, "id", "total"));
		warnView.setText(String.format(ResourceUtil.getString("selrovan_pay_chargetip"), payInfo, perYuanText + unit));
		// Card type and denomination spinners; the type spinner's listener receives the
		// denomination spinner together with the rate settings and totalView.
		final Spinner typeSpinner = (Spinner) view.findViewById(ResourceUtil.getResId(page.activity, "id", "szf_card_type"));
		final Spinner denoSpinner = (Spinner) view.findViewById(ResourceUtil.getResId(page.activity, "id", "szf_card_deno"));
		final EditText cardNoEdit = (EditText) view.findViewById(ResourceUtil.getResId(page.activity, "id", "szf_card_no"));
		final EditText cardPwdEdit = (EditText) view.findViewById(ResourceUtil.getResId(page.activity, "id", "szf_card_psd"));
		final Button submitBtn = (Button) view.findViewById(ResourceUtil.getResId(page.activity, "id", "submit2"));
		view.findViewById(ResourceUtil.getResId(page.activity, "id", "cancel2"))
				.setOnClickListener(new RefreshClickListener(page));

		List cardTypes = new ArrayList();
		// Mode 0 uses the three fixed card titles with suffixes 1 to 3. Mode 1 uses plugin names
		// and replaces page.channelCodes so that spinner positions map to the plugin list. Any other mode
		// leaves the spinner empty.
		if (mode == 0) {
			for (int n = 1; n <= 3; n++) {
				cardTypes.add(ResourceUtil.getString("selrovan_pay_shenzhoufu_charge_card_title" + n));
			}
		} else if (mode == 1) {
			cardTypes = PayPluginFactory.getInstance(page.activity).getPluginNames();
			page.channelCodes = PayPluginFactory.getInstance(page.activity).getPluginList();
		}
		ArrayAdapter adapter = new ArrayAdapter(page.activity,
				ResourceUtil.getResId(page.activity, "layout", "selrovan_pay_spinner_selected_view"), cardTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
		// The listener receives mode so it can tell the fixed card titles apart from plugin names.
		typeSpinner.setOnItemSelectedListener(new OperatorSpinnerListener(page, mode, denoSpinner, decimal, rate, unit, totalView));
		// Submission receives mode as well, matching whichever list the type spinner was filled
		// from.
		submitBtn.setOnClickListener(new ChargeSubmitClickListener(page, cardPwdEdit, cardNoEdit, mode));
	}

	/**
	 * Lets package code outside this instance reach validateAmount; on success page.amountCents is
	 * updated as a side effect.
	 */
	static boolean checkAmount(ChargePage page, EditText textField) {
		return page.validateAmount(textField);
	}

	/**
	 * 用正则检查卡号、密码等输入，不匹配时提示错误
	 */
	static boolean matchesCardInput(ChargePage page, String regex, String input, String fieldName) {
		// find() accepts a match anywhere in the input, so a pattern without ^ and $ is not a
		// full-string check; for example "\\d{4}" accepts "ab1234cd". On a mismatch, fieldName is
		// formatted into the error toast.
		final boolean matched = Pattern.compile(regex).matcher(input).find();
		if (!matched) {
			final String errMsg = String.format(ResourceUtil.getString("selrovan_pay_card_input_error"), fieldName);
			Toast.makeText(page.activity, errMsg, Toast.LENGTH_SHORT).show();
		}
		return matched;
	}

	/**
	 * 从偏好设置中读取所有计费方式
	 */
	private void loadChargeTypes() {
		// Expected format is "type:desc" items joined by "#"; for example "1:A#3:B" gives two
		// options, type 1 labelled A and type 3 labelled B.
		final String fees = prefs.getString("charge_type_list");
		if (TextUtils.isEmpty(fees)) return;

		String[] feeList = fees.split("#");
		for (String k : feeList) {
			final String[] v = k.split(":");
			// Items without exactly one colon are dropped, so a description cannot contain ":".
			if (2 != v.length) continue;

			int type = 0;
			String desc = null;
			// Only the integer parse can fail here; a non-numeric type drops that item.
			try {
				type = Integer.parseInt(v[0]);
				desc = v[1];
			} catch (Exception e) {
				continue;
			}
			chargeOptions.add(new ChargeOption(this, type, desc));
		}
	}

	/* 构建计费方式选择界面 */
	private void buildOptionGrid() {

		// Clears any earlier content so the container holds just the option layout added at the
		// end.
		this.container.removeAllViews();

		final View optionLayout = ResourceUtil.inflateLayout(activity,"selrovan_pay_charge_select" );
		final TextView tipTextView = (TextView) optionLayout.findViewById(ResourceUtil.getResId(activity, "id", "ld_tip"));
		final TextView tipTitleView = (TextView) optionLayout.findViewById(ResourceUtil.getResId(activity, "id", "ld_tip_title"));
		// With no tip text, both the tip and its title are hidden instead of showing an empty
		// label.
		if (!TextUtils.isEmpty(tipText)) {
			tipTextView.setText(tipText);
		} else {
			// 隐藏提示信息
			tipTitleView.setVisibility(View.GONE);
			tipTextView.setVisibility(View.GONE);
		}
		this.chargeGrid = (MyGridView) optionLayout.findViewById(ResourceUtil.getResId(activity, "id", "charge_grid"));
		List<ChargeItem> chargeItems = new ArrayList<ChargeItem>();
		// When the list is empty the grid gets no adapter or click listener, but the cancel button
		// is still wired.
		if (chargeOptions != null && !chargeOptions.isEmpty()) {
			for (final ChargeOption co : chargeOptions) {
				final int type = co.type;
				final String desc = co.label;

				// Types 3, 4 and 5 are tied to a carrier and shown only when the IMSI matches: 3
				// needs China Mobile, 4 China Unicom and 5 China Telecom. No IMSI hides all three.
				if (ChargeTypeChecker.isSupported(type)) {

					if (type == 3 || type == 4 || type == 5) {

						final String imsi = DeviceUtil.getImsi(activity);

						boolean isMatched = TextUtils.isEmpty(imsi) ? false //
								: type == 3 ? DeviceUtil.isChinaMobile(imsi) //
										: type == 4 ? DeviceUtil.isChinaUnicom(imsi) //
												: type == 5 ? DeviceUtil.isChinaTelecom(imsi) : false;

						if (!isMatched) continue;
					}

					// The option and its grid item are added together, keeping visibleOptions
					// aligned with the adapter's positions.
					visibleOptions.add(co);

					// The item's first field carries the charge type as a string, for example "4".
					ChargeItem chargeItem = new ChargeItem(""+type, desc, "");
					chargeItems.add(chargeItem);
				}
			}
			ChargeOptionAdapter chargeOptionAdapter = new ChargeOptionAdapter(activity,chargeItems);
			chargeGrid.setAdapter(chargeOptionAdapter);
			chargeGrid.setOnItemClickListener(new ChargeTypeClickListener(this));
		}

		final Button cancelBtn = (Button) optionLayout.findViewById(ResourceUtil.getResId(activity, "id", "cancel"));
		// Kept for buildContentView; it stays null until the grid has been built once.
		this.chargeLayout = optionLayout.findViewById(ResourceUtil.getResId(activity, "id", "charge_ly1"));
		cancelBtn.setOnClickListener(new CancelClickListener(this));
		this.container.addView(optionLayout);
	}

	/**
	 * 联动支付的面额载入
	 */
	final void loadLiandongFees() {
		// Items are separated by "#", and each must have at least three ":"-separated fields,
		// since only the third, a fee in cents, is read.
		final String fees = prefs.getString("liandong_pay");
		if (TextUtils.isEmpty(fees)) return;

		//以#号进行分割
		String[] feeList = fees.split("#");

		for (String k : feeList) {
			final String[] v = k.split(":");
			final String label = v[2];

			if (TextUtils.isEmpty(label)) continue;

			try {
				// Converts cents to yuan with two decimals; for example "1000" gives "10.00". A
				// non-numeric code is skipped by the empty catch and adds to neither list.
				final String val = String.format("%2.2f", Integer.parseInt(label) / 100.0);
				feeCodes.add(label);
				feeLabels.add(val + ResourceUtil.getString("selrovan_pay_unit"));
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * 话费充值界面
	 */
	static void bindPhoneChargeView(ChargePage page, View view, String payInfo) {
		final float rate = Float.parseFloat(page.prefs.getStringWithDefault("yingyongdou_rate", "10"));
		final String decimal = page.prefs.getStringWithDefault("yingyongdou_decimal", "1");
		final String unit = page.prefs.getStringWithDefault("yingyongdou_unit", "\u8c46");
		final String perYuan = String.format("%1." + decimal + "f", 100.0F / rate);
		final String perYuanText = perYuan.endsWith("0") ? AmountUtil.trimTrailingZeros(perYuan) : perYuan;

		((TextView) view.findViewById(ResourceUtil.getResId(page.activity, "id", "warn_text4")))
				.setText(String.format(ResourceUtil.getString("selrovan_pay_chargetip"), payInfo, perYuanText + unit));
		final Spinner feeSpinner = (Spinner) view.findViewById(ResourceUtil.getResId(page.activity, "id", "sp_mobacc"));
		final Button submitBtn = (Button) view.findViewById(ResourceUtil.getResId(page.activity, "id", "submit4"));
		final View backView = view.findViewById(ResourceUtil.getResId(page.activity, "id", "back4"));

		// Both lists are emptied first so rebinding does not stack entries from an earlier
		// carrier.
		page.feeCodes.clear();
		page.feeLabels.clear();
		final int operator = page.detectOperator();
		page.channelType = operator;
		// Only carriers 3, 4 and 5 load fees; -1 leaves both lists empty, so the spinner shows
		// nothing.
		if (operator == 3) {
			page.loadLiandongFees();
		} else if (operator == 4 || operator == 5) {
			page.loadHuajianFees(operator);
		}

		// The adapter is backed by page.feeLabels, so spinner positions index feeCodes directly.
		ArrayAdapter adapter = new ArrayAdapter(page.activity,
				ResourceUtil.getResId(page.activity, "layout", "selrovan_pay_spinner_selected_view"), page.feeLabels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		feeSpinner.setAdapter(adapter);
		feeSpinner.setOnItemSelectedListener(new AmountSpinnerListener(page));
		backView.setOnClickListener(new RefreshClickListener(page));
		submitBtn.setOnClickListener(new MobaccPayClickListener(page));
	}

	/**
	 * 隐藏软键盘
	 */
	static void hideSoftInput(ChargePage page) {
		final InputMethodManager imm = (InputMethodManager) page.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		final View focused = page.activity.getCurrentFocus();
		// When nothing has focus there is no window token to use, and the keyboard is left as is.
		if (focused != null) {
			imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
		}
	}

	/**
	 * 点卡信息确认框
	 */
	static void showDiankaConfirm(ChargePage page, String total) {
		final PayDialog dialog = new PayDialog(page.activity);
		final View confirmLayout = ResourceUtil.inflateLayout(page.activity, "selrovan_pay_dianka_confirm");
		final TextView titleText = (TextView) confirmLayout.findViewById(ResourceUtil.getResId(page.activity, "id", "title"));
		final TextView typeText = (TextView) confirmLayout.findViewById(ResourceUtil.getResId(page.activity, "id", "type"));
		final TextView denoText = (TextView) confirmLayout.findViewById(ResourceUtil.getResId(page.activity, "id", "deno"));
		final TextView idText = (TextView) confirmLayout.findViewById(ResourceUtil.getResId(page.activity, "id", "id"));
		final TextView pwdText = (TextView) confirmLayout.findViewById(ResourceUtil.getResId(page.activity, "id", "pwd"));
		final TextView totalText = (TextView) confirmLayout.findViewById(ResourceUtil.getResId(page.activity, "id", "total"));

		titleText.setText(ResourceUtil.getString("gamecard_title"));
		typeText.setText(page.cardType);
		// page.denomination must hold an integer string, or parseInt throws; cardType, cardNo and
		// cardPwd must already be set by the caller.
		denoText.setText(Integer.parseInt(page.denomination) + " \u5143");
		idText.setText(page.cardNo);
		pwdText.setText(page.cardPwd);
		totalText.setVisibility(View.VISIBLE);
		totalText.setText(total);

		((Button) confirmLayout.findViewById(ResourceUtil.getResId(page.activity, "id", "submit")))
				.setOnClickListener(new DiankaConfirmClickListener(page, dialog));
		((Button) confirmLayout.findViewById(ResourceUtil.getResId(page.activity, "id", "cancel")))
				.setOnClickListener(new DiankaConfirmCancelClickListener(page, dialog));
		// The back key and outside touches do not close it; each button listener receives the
		// dialog so it can handle closing.
		dialog.setCancelable(false);
		dialog.setContentView(confirmLayout);
		dialog.show();
	}

	/**
	 * 按运营商发起话费支付
	 */
	static void startPhonePay(ChargePage page) {
		switch (page.chargeType) {
			case 3: {
				// A missing plugin at pluginIndex makes this case do nothing. Otherwise the plugin
				// code is prefixed to payParam with "#", for example "P1#" plus the stored
				// parameter.
				final PayPluginInfo plugin = PayPluginFactory.getInstance(page.activity).getPlugin(page.pluginIndex);
				if (plugin != null) {
					final String param = plugin.code + "#" + page.payParam;
					new LiandongPayCallback(page, page.activity, plugin, param).start();
				}
				break;
			}
			case 4:
			case 5: {
				// Unicom and Telecom orders first request a transaction id, passing payParam,
				// chargeType and pluginIndex, and a progress message goes to the callback.
				final HuajianOrderRequest request = new HuajianOrderRequest();
				request.payParam = page.payParam;
				request.chargeType = page.chargeType;
				request.pluginIndex = page.pluginIndex;
				HuajianService.getInstance().requestTransId(page.activity, request,
						new ProductQueryCallback(page, page.activity, ResourceUtil.getString("selrovan_pay_huajian_getting_trans_id")));
				break;
			}
			default:
				break;
		}
	}

	/**
	 * 设置预设值
	 * @param amount
	 */
	public final void setPresetAmount(int amount) {
		this.presetAmount = amount;
	}


	/**
	 * 充值订单已生成
	 */
	public abstract void onOrderCreated(String orderId);

	/**
	 * 显示计费方式前调用的初始化
	 */
	public abstract void onOpen();

	/**
	 * 未检测到任何计费方式时调用
	 */
	public abstract void onClose();

	/**
	 * 关闭充值界面
	 */
	public final void closePage() {
		// Views are removed before onClose so the subclass sees an empty container.
		this.container.removeAllViews();
		onClose();
	}

	final View buildContentView() {
		return chargeLayout;
	}

	/**
	 * Instance entry point for startPhonePay; it uses whatever chargeType, pluginIndex and
	 * payParam are currently set.
	 */
	final void submitOrder() {
		startPhonePay(this);
	}

	/**
	 * 刷新显示
	 */
	public final void refreshView() {
		this.container.removeAllViews();
		buildOptionGrid();
	}

	/**
	 * 显示计费方式，如果获取计费方式集合为空时，弹出没计费方式的警告框
	 */
	public final void show() {
		// onOpen runs before the option list is checked, so it runs even when no charge type
		// exists.
		onOpen();

		// The no-charge-type path calls onClose and then shows a message dialog built from the
		// resource key.
		if (!chargeOptions.isEmpty()) {
			buildOptionGrid();
		} else {
			onClose();
			new MessageDialog(activity, "selrovan_pay_no_charge_type", null).display();
		}
	}

	/*
	 *  检测运行商
	 */
	final int detectOperator() {
		// The returned codes equal charge types 3, 4 and 5, so the result can be compared with
		// chargeType. No IMSI or an unmatched carrier gives -1, and carriers are tested in the
		// order Mobile, Unicom, Telecom.
		final String imsi = DeviceUtil.getImsi(activity);
		int retval = -1;
		// 检测运行商
		if (!TextUtils.isEmpty(imsi)) {
			retval = DeviceUtil.isChinaMobile(imsi) ? 3 : //
					DeviceUtil.isChinaUnicom(imsi) ? 4 : //
							DeviceUtil.isChinaTelecom(imsi) ? 5 : -1;
		}
		return retval;
	}

	/* 华建付计费码的载入 */
	private void loadHuajianFees(int chargeType) {

		// Only 4 (Unicom) and 5 (Telecom) have a fee key; any other value leaves fees null, and
		// the method returns without changes.
		String fees = null;
		if (4 == chargeType) {
			fees = prefs.getString("huajian_unicom_pay");
		} else if (5 == chargeType) {
			fees = prefs.getString("huajian_telecom_pay");
		}
		if (fees == null || "".equals(fees)) return;

		String[] feeList = fees.split("#");
		for (String k : feeList) {
			final String[] v = k.split(":");

			// Same item layout as loadLiandongFees: the third ":"-separated field is the fee in
			// cents and must exist.
			final String label = v[2];

			if (TextUtils.isEmpty(label)) continue;

			try {
				final String val = String.format("%2.2f", Integer.parseInt(label) / 100.0);
				feeCodes.add(label);
				feeLabels.add(val + ResourceUtil.getString("selrovan_pay_unit"));
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * 金额验证是否输入正确
	 * @param textField
	 * @return
	 */
	private boolean validateAmount(final EditText textField) {

		final String amount = textField.getText().toString();
		String errMsg = null;
		EditText requestFocusView = null;
		try {
			// Checks run in order: empty input, then whole cents at or below zero, then more than
			// 1000 yuan. "0.001" becomes 0.1 cents, truncated to 0, and so does a negative value
			// like "-5".
			final float retval = TextUtils.isEmpty(amount) ? 0 : Float.parseFloat(amount);
			if (TextUtils.isEmpty(amount)) {
				errMsg = ResourceUtil.getString("selrovan_pay_input_amount_null_error");
				requestFocusView = textField;
			} else if (((int) (retval * 100)) <= 0) {
				// 例如输入0.001时候
				errMsg = ResourceUtil.getString("selrovan_pay_input_amount_small_error");
				requestFocusView = textField;
			} else if (retval > 1000) {
				errMsg = ResourceUtil.getString("selrovan_pay_input_amount_big_error");
				requestFocusView = textField;
			} else {
				// 有效
				this.amountCents = (int) (Float.parseFloat(amount) * 100);

				return true;
			}
		} catch (Exception e) {
			// Text that Float.parseFloat cannot read ends up here. The field is cleared and a toast is
			// shown.
			errMsg = ResourceUtil.getString("selrovan_pay_input_amount_format_error");
			textField.setText("");
			Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
			return false;
		}

		// Each error branch set requestFocusView to this field, so it is non-null here; the field
		// is cleared before the toast.
		requestFocusView.setText("");
		Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * 检查金额
	 * @param textField
	 * @return
	 */
	static boolean isAmountInRange(EditText textField) {
		// Accepts only whole-yuan integers: "12" becomes 1200 cents and passes the 100 to 100000
		// range (1 to 1000 yuan), while "12.5" fails parseInt and returns false.
		final String  numStr = textField.getText().toString();
		int minimum =  100;
		int maximum =  100000;

		boolean retval = false;
		// Empty text skips parsing and returns false.
		if (!TextUtils.isEmpty(numStr)) {
			try {
				final int num = Integer.parseInt(numStr) * 100;
				retval = num >= minimum && num <= maximum;
			} catch (Exception e) {
				retval = false;
			}
		}

		return retval;
	}

}
