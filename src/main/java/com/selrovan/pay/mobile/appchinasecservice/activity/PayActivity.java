/*
 * Drives the payment screen. onCreate reads the extras and wires the menu, balance and grid
 * listeners, then either shows a blocking no-network dialog or posts the order query through
 * retryRequest. Once the reply is stored in order, showChannels copies it into selectedFee, the
 * balance, totalAmount, prefs and the channel list, and resets the layout to the grid. Channel
 * forms replace mainLayout1 and clear canExit. finishWithResult closes the screen and reports to
 * the static callback at most once.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovan.pay.mobile.appchinasecservice.ChargePage;
import com.selrovan.pay.mobile.appchinasecservice.PayCallback;
import com.selrovan.pay.mobile.appchinasecservice.service.PayRequestService;
import com.selrovan.pay.mobile.appchinasecservice.ui.LoadingDialog;
import com.selrovan.pay.mobile.appchinasecservice.ui.ToastUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.AmountUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.DeviceUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.PrefStore;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.model.ChargeTypeChecker;
import com.selrovan.pay.mobile.protocol.request.OrderInfo;
import com.selrovan.pay.mobile.protocol.request.OrderRequest;
import com.selrovan.pay.mobile.protocol.response.BaseResponse;
import com.selrovan.pay.mobile.protocol.response.OrderResponse;
import com.selrovan.pay.mobile.protocol.response.PayResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The payment page. It queries the order given in its extras (waresId, chargePoint, quantity),
 * shows the order, the balance and links and the channel grid (mainLayout1), the panel in use
 * (mainLayout2), help, service and history (tab2Layout) and the contact box, and hands its result
 * to resultCallback when it finishes: 1 paid, 0 left by the user, -1 not allowed.
 */
public class PayActivity extends Activity {
	/**
	 * These static fields are shared by every instance and outlive each one; desKey is the key
	 * ChargeTask uses to encrypt card passwords.
	 */
	public static int desKey;
	/**
	 * showBalance decides whether tv_balance shows the username and balance, and which account
	 * link is drawn.
	 */
	public static boolean showBalance;
	public static String username;
	/**
	 * finishWithResult takes this callback and clears it, so each assigned callback is told at
	 * most once.
	 */
	public static PayCallback resultCallback;

	/** The fee of the charge point: its type, its price in fen and its id. */
	static final class Fee {
		int feeType;
		int price;
		String feeId;
	}

	public OrderResponse order;
	/**
	 * The pay requests send this value, so it must be current before payFromBalance or a carrier
	 * payment runs.
	 */
	public int totalAmount;
	int yingyongdouBalance;
	int quantity;
	int tipType;
	int tipTimes;
	public ViewGroup mainLayout1;
	public ViewGroup mainLayout2;
	ViewGroup tab2Layout;
	View tab1Scroll;
	View cpInfoView;
	View cpPhoneView;
	View cpEmailView;
	View cpTimeView;
	TextView cpPhoneText;
	TextView cpEmailText;
	TextView cpTimeText;
	final Fee selectedFee = new Fee();
	/**
	 * True while the channel grid shows; the card forms set it to false.
	 */
	boolean canExit = true;
	boolean isSecure;
	ChargePage pendingTask;
	PayHandler handler;
	PrefStore prefs;
	final Map<String, String> keyStore = new HashMap<String, String>();
	String waresId;
	String chargePoint;
	public String orderId;
	String tipKey;
	/**
	 * A raw list of ChargeTypeChecker entries, built in the same loop and order as the grid names,
	 * so a grid position indexes it directly.
	 */
	List selectedItems = new ArrayList();
	Collection<String> regFeeTypes = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourceUtil.init(this);
		waresId = getIntent().getStringExtra("waresId");
		chargePoint = getIntent().getStringExtra("chargePoint");
		// Quantity defaults to 1, so a missing extra still prices one unit.
		quantity = getIntent().getIntExtra("quantity", 1);
		prefs = new PrefStore(this);
		handler = new PayHandler(this);
		setContentView(ResourceUtil.getResId(this, "layout", "selrovan_pay_payactivity"));
		mainLayout1 = (ViewGroup) find("main_1");
		mainLayout2 = (ViewGroup) find("main_2");
		tab1Scroll = find("tab1_ly");
		tab2Layout = (ViewGroup) find("tab2_ly");
		cpInfoView = find("main_cpinfo");
		cpPhoneView = find("main_cp_phone");
		cpEmailView = find("main_cp_email");
		cpTimeView = find("main_cp_time");
		cpPhoneText = (TextView) find("main_cp_phone_text");
		cpEmailText = (TextView) find("main_cp_email_text");
		cpTimeText = (TextView) find("main_cp_time_text");
		find("tv_pname").setOnLongClickListener(new VersionToastListener(this));
		find("main_menu1").setOnClickListener(new HubTipsClickListener(this));
		find("main_menu2").setOnClickListener(new ServiceClickListener(this));
		find("main_menu3").setOnClickListener(new ListPanelLauncher(this));
		find("main_menu4").setOnClickListener(new TipsToggleClickListener(this));
		find("main_menu5").setOnClickListener(new ExitPrompt(this));
		cpInfoView.setOnClickListener(new TipsHideClickListener(this));
		find("tv_balance").setOnClickListener(new ChargePageLauncher(this));
		((GridView) find("pay_grid")).setOnItemClickListener(new ChannelItemClickListener(this));

		// Without a network the order is never queried. The dialog cannot be cancelled, and its
		// only button goes through ExitClickListener.
		if (!DeviceUtil.isNetworkAvailable(this)) {
			new AlertDialog.Builder(this).setTitle(ResourceUtil.getString("selrovan_pay_client_title"))
					.setMessage(ResourceUtil.getString("selrovan_pay_network_unconnent")).setCancelable(false)
					.setPositiveButton(ResourceUtil.getString("selrovan_pay_btn_sure"), new ExitClickListener(this))
					.show();
			// Returning here leaves order null, so nothing that calls showChannels may run in this
			// state.
			return;
		}
		OrderInfo info = new OrderInfo();
		info.waresId = waresId;
		info.chargePoint = chargePoint;
		info.quantity = quantity;
		// The order info and the callback are kept on the handler, so retryRequest, onSignedIn and
		// the history query can resend them later without rebuilding them.
		handler.orderData = info;
		handler.requestData = new OrderQueryCallback(this, this, ResourceUtil.getString("selrovan_pay_networking"));
		retryRequest(this);
	}

	private View find(String id) {
		return findViewById(ResourceUtil.getResId(this, "id", id));
	}

	@Override
	public void onBackPressed() {
		// Back asks to exit only while the grid shows; from a form, it rebuilds the channels
		// instead.
		if (canExit) {
			new ExitPrompt(this).onClick(null);
		} else {
			showChannels(this);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 1001) {
			return super.onCreateDialog(id);
		}
		// The charge point is on trial: tell the user which try this is.
		return new AlertDialog.Builder(this).setTitle(ResourceUtil.getString("selrovan_pay_client_title"))
				.setMessage(String.format(ResourceUtil.getString("selrovan_pay_try_times"), tipTimes))
				.setCancelable(false)
				.setPositiveButton(ResourceUtil.getString("selrovan_pay_btn_sure"), new ExitClickListener(this))
				.create();
	}

	/**
	 * Finishes first, then hands a PayResult to the static callback. Code 1 carries the success
	 * text and any other code the fail text, so 0 and -1 both read as failure.
	 */
	public final void finishWithResult(int resultCode) {
		PayResult result = new PayResult();
		result.code = resultCode;
		result.message = ResourceUtil.getString(resultCode == 1 ? "selrovan_pay_success" : "selrovan_pay_fail");
		finish();
		// The callback is cleared before it runs, so a later or re-entrant call finds null and
		// cannot report twice.
		PayCallback callback = resultCallback;
		resultCallback = null;
		if (callback != null) {
			callback.onResult(result);
		}
	}

	final void showPaySuccess() {
		ToastUtil.show(this, ResourceUtil.getString("selrovan_pay_success"));
		finishWithResult(1);
	}

	/** A request failed: offer to send it again. */
	final void showFailure() {
		// The dialog content is built in code rather than from a layout: an error text and two
		// buttons, each given a listener that holds this activity and the dialog.
		LoadingDialog dialog = new LoadingDialog(this);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(this);
		message.setText(ResourceUtil.getString("selrovan_pay_error"));
		content.addView(message);
		Button retry = new Button(this);
		retry.setText(ResourceUtil.getString("selrovan_pay_btn_retry"));
		retry.setOnClickListener(new DismissAndRefreshListener(this, dialog));
		content.addView(retry);
		Button close = new Button(this);
		close.setText(ResourceUtil.getString("selrovan_pay_btn_close"));
		close.setOnClickListener(new DismissListener(this, dialog));
		content.addView(close);
		dialog.setContentView(content);
		dialog.show();
	}

	/** Shows the order, the balance and links, and the channels of the last order reply. */
	public static void showChannels(PayActivity a) {
		OrderResponse o = a.order;
		// The fee is copied from the reply on every call, so returning from a form starts again
		// from the order's own fee.
		a.selectedFee.feeType = o.feeType;
		a.selectedFee.price = o.price;
		a.selectedFee.feeId = o.feeId;
		a.yingyongdouBalance = o.balance;
		// Example: price 100 and quantity 3 give a totalAmount of 300, which is the value shown in
		// tv_price.
		a.totalAmount = o.price * a.quantity;
		// An empty field gives an empty list; otherwise the field is split on '#', so "1#2" gives
		// two entries. Arrays.asList is fixed-size, so callers must not add to that list.
		a.regFeeTypes = TextUtils.isEmpty(o.regFeeTypes) ? new ArrayList<String>() : Arrays.asList(o.regFeeTypes.split("#"));
		if (!TextUtils.isEmpty(o.settings)) {
			// Each settings line is split at its first '=', so "a=b=c" stores key a with value
			// "b=c". A line with no '=', or one that starts with '=', is skipped.
			for (String line : o.settings.split("\n")) {
				int eq = line.indexOf('=');
				if (eq > 0) a.prefs.put(line.substring(0, eq), line.substring(eq + 1));
			}
		}
		List<String> names = new ArrayList<String>();
		a.selectedItems = new ArrayList();
		// Each channel entry is id:name:discount, so "4:Card:90" becomes id 4, name Card and
		// discount 90. An entry with fewer than three parts or a non-numeric id or discount
		// throws, so the reply must follow this form.
		if (!TextUtils.isEmpty(o.channels)) {
			for (String entry : o.channels.split("#")) {
				String[] v = entry.split(":");
				ChargeTypeChecker channel = new ChargeTypeChecker();
				channel.id = Integer.parseInt(v[0]);
				channel.name = v[1];
				channel.discount = Integer.parseInt(v[2]);
				a.selectedItems.add(channel);
				names.add(channel.name);
			}
		}
		String unit = ResourceUtil.getString("selrovan_pay_unit");
		((TextView) a.find("tv_pname")).setText(o.appName);
		((TextView) a.find("tv_pay_name_text")).setText(o.waresName);
		((TextView) a.find("tv_price")).setText(AmountUtil.formatAmount(a.totalAmount, unit));
		TextView balance = (TextView) a.find("tv_balance");
		// With showBalance off the balance text is empty, but the line still opens the charge page
		// when clicked.
		balance.setText(showBalance ? username + " " + AmountUtil.formatAmount(a.yingyongdouBalance, unit) : "");
		SpannableStringBuilder links = new SpannableStringBuilder();
		// The first link depends on showBalance; the quick charge link is always added after it.
		link(links, a, showBalance ? "selrovan_pay_usercharge_link" : "selrovan_pay_useractive_link",
				showBalance ? "usercharge" : "useractive");
		link(links, a, "selrovan_pay_usercharge_link2", "quickcharge");
		TextView user = (TextView) a.find("main_user_ly");
		user.setText(links);
		user.setMovementMethod(LinkMovementMethod.getInstance());
		((GridView) a.find("pay_grid")).setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, names));
		// Resets to the channel state: grid visible, panel and tab2 hidden, and Back asking to
		// exit.
		a.canExit = true;
		a.tab1Scroll.setVisibility(View.VISIBLE);
		a.tab2Layout.setVisibility(View.GONE);
		a.mainLayout1.setVisibility(View.VISIBLE);
		a.mainLayout2.setVisibility(View.GONE);
	}

	/**
	 * Appends the label and a space but spans only the label, so the gap between links is not
	 * clickable; for example, label "ab" at start 0 is spanned from 0 to 2.
	 */
	private static void link(SpannableStringBuilder text, PayActivity a, String label, String action) {
		int start = text.length();
		text.append(ResourceUtil.getString(label)).append(' ');
		text.setSpan(new AgreementSpan(a, action), start, text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/** Sends the order query again. */
	static void retryRequest(PayActivity a) {
		// Reuses the handler's stored order data and callback, so it only works after onCreate has
		// passed the network check.
		PayRequestService.getInstance().post("order", a.handler.orderData, OrderResponse.class, a.handler.requestData);
	}

	/** The charge page created the charge order a.orderId: ask whether it went through. */
	static void checkCharge(PayActivity a) {
		OrderRequest request = new OrderRequest();
		// Queries the charge order id held in a.orderId, not the payment order held in a.order.
		request.orderId = a.orderId;
		PayRequestService.getInstance().post("charge/query", request, BaseResponse.class,
				new PayQueryCallback(a, a, ResourceUtil.getString("selrovan_pay_wait_query")));
	}

	/** Back to the undiscounted amount before a channel prices it, and the contact box closed. */
	static void resetAmount(PayActivity a) {
		// Example: price 100 and quantity 2 set totalAmount back to 200, whatever a channel had
		// set before.
		a.totalAmount = a.selectedFee.price * a.quantity;
		a.cpInfoView.setVisibility(View.GONE);
		// Drops any pending message 4 on the handler, so a queued one cannot act after the reset.
		a.handler.removeMessages(4);
	}

	/** Signed in (or a charge went through): query the order again for the balance. */
	static void onSignedIn(PayActivity a) {
		retryRequest(a);
	}

	/** The account was refused: offer to sign in again. */
	static void onSignInFailed(PayActivity a) {
		new AlertDialog.Builder(a).setTitle(ResourceUtil.getString("selrovan_pay_client_title"))
				.setMessage(ResourceUtil.getString("selrovan_pay_active_error_pws"))
				.setPositiveButton(ResourceUtil.getString("selrovan_pay_btn_retry"), new ReloadClickListener(a))
				.setNegativeButton(ResourceUtil.getString("selrovan_pay_btn_cancel"), new DialogDismissListener(a)).show();
	}

	static void showSignIn(PayActivity a) {
		new VerifyLauncher(a).onClick(null);
	}

	static void payFromBalance(PayActivity a) {
		OrderRequest request = new OrderRequest();
		// The order id comes from the last order reply, while the fee id and amount come from the
		// current selection, so the current totalAmount is what gets charged.
		request.orderId = a.order.orderId;
		request.feeId = a.selectedFee.feeId;
		request.channelId = 7;
		request.amount = a.totalAmount;
		PayRequestService.getInstance().post("pay", request, BaseResponse.class,
				new OrderResultCallback(a, a, ResourceUtil.getString("selrovan_pay_paying")));
	}
}
