/*
 * Drives the whole pay flow under Robolectric against a local VPayServer that holds one order and
 * two cards, plus users, SMS codes and captchas per test. Each test moves from screen to screen by
 * taking the next started intent, opening it, filling in fields and clicking buttons, and waits on
 * global flags while background tasks run. Shared state lives in MicopaymentGlobalInfo statics, so
 * setUp resets them, tearDown restores enabled and stops the server, and tests cannot run in
 * parallel.
 */
package cn.torsazo.vpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.torsazo.vpay.host.VPayServer;
import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import unnamed.ActionNames;
import unnamed.Base64;
import unnamed.CountdownRunnable;
import unnamed.PayResult;
import unnamed.PluginInitTask;
import unnamed.ResponseXmlHandler;
import unnamed.XmlParser;

@RunWith(RobolectricTestRunner.class)
public class VPayFlowTest {
	/**
	 * The merchant order the splash screen receives as the Base64 "xml" extra; its merchant and
	 * order ids match the order added in setUp.
	 */
	static final String ORDER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><vpay><merchantId>M1</merchantId>"
			+ "<merchantOrderId>O1</merchantOrderId><merchantOrderTime>20261214093000</merchantOrderTime><sign>SG</sign></vpay>";
	/**
	 * Eleven digits, so a saved copy of it sends init on to the user-name check.
	 */
	static final String PHONE = "13800000000";
	/**
	 * DEBIT and CREDIT are registered in setUp with different type codes and banks, so a lookup
	 * shows either debit or credit fields.
	 */
	static final String DEBIT = "6222000012345678";
	static final String CREDIT = "6258000087654321";
	private VPayServer server;

	@Before
	public void setUp() throws Exception {
		// The server listens on the port of the app's vpay_server_url resource, so the code under
		// test reaches it without any change.
		server = new VPayServer(URI.create(RuntimeEnvironment.getApplication()
				.getString(Utils.getResourceId(Utils.context, "string", "vpay_server_url"))).getPort());
		server.addOrder("M1", "O1", "Shop", "1250", "Gems");
		server.addCard(DEBIT, "00", "B01", "Bank A");
		server.addCard(CREDIT, "01", "B02", "Bank B");
		// Statics outlive each test in one JVM, so every flag the flow reads is put back to its
		// starting value here.
		MicopaymentGlobalInfo.configVersion = null;
		MicopaymentGlobalInfo.savedMobileNumber = "";
		MicopaymentGlobalInfo.mobileNumber = "";
		MicopaymentGlobalInfo.payType = null;
		// lookUp waits for this to become "1", so it starts at "2".
		MicopaymentGlobalInfo.payStatusFail = "2";
		MicopaymentGlobalInfo.needConfirm = true;
		MicopaymentGlobalInfo.showDialog = true;
		MicopaymentGlobalInfo.smsCodeNotSent = true;
		MicopaymentGlobalInfo.captchaShown = false;
		MicopaymentGlobalInfo.resultData = null;
		MicopaymentGlobalInfo.payResult = null;
	}

	@After
	public void tearDown() {
		// Restored in case a test left it false, since the next test needs it true.
		MicopaymentGlobalInfo.enabled = true;
		server.stop();
	}

	/**
	 * Up to 300 rounds, about 15 s, of draining the main looper so posted onPostExecute calls run,
	 * then sleeping 50 ms; the final assert turns a hang into a "timed out" failure.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * peek waits without consuming the intent; getNextStartedActivity then takes it, so the next
	 * call sees the screen that follows.
	 */
	private static Intent nextScreen() throws InterruptedException {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Requires FLAG_ACTIVITY_FORWARD_RESULT so a result set on a later screen reaches the host;
	 * setup() then takes the screen through create, start and resume.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Idles the main looper so work posted by the click runs before the test goes on.
	 */
	private static void click(Activity screen, String id) {
		screen.findViewById(Utils.getResourceId(Utils.context, "id", id)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TextView view(Activity screen, String id) {
		return (TextView) screen.findViewById(Utils.getResourceId(Utils.context, "id", id));
	}

	/**
	 * Flag 0 gives padded, line-wrapped Base64, which the decoder accepts because it strips white
	 * space.
	 */
	private static VPaySplashActivity splash() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VPaySplashActivity.class)
				.putExtra("xml", Base64.encodeToString(ORDER.getBytes(StandardCharsets.UTF_8), 0));
		return Robolectric.buildActivity(VPaySplashActivity.class, intent).setup().get();
	}

	/** Where the splash screen would go on past its layout check: the order parsed, PluginInit run. */
	private static void behindSplash() {
		// The splash is built only for its effects; its layout check stops the real path, so the
		// steps after it are redone here by hand.
		splash();
		// Used after init to encrypt the plug-in serial number that gets saved.
		MicopaymentGlobalInfo.serialNoKey = "vpay-test-key-24-bytes-long";
		// merchantIndent makes the handler read the document as the merchant order, a PayResult.
		XmlParser.responseType = ActionNames.merchantIndent;
		PayResult order = ((ResponseXmlHandler) XmlParser.parseXml(ORDER, new ResponseXmlHandler())).getPayResult();
		MicopaymentGlobalInfo.merchantId = order.getMerchantId();
		MicopaymentGlobalInfo.merchantOrderId = order.getMerchantOrderId();
		MicopaymentGlobalInfo.merchantOrderTime = order.getMerchantOrderTime();
		MicopaymentGlobalInfo.orderSign = order.getSign();
		// mobileKey is derived from the merchant id followed by the terminal's physical number.
		MicopaymentGlobalInfo.mobileKey = Utils.digest(order.getMerchantId() + MicopaymentGlobalInfo.terminalPhysicalNo);
		MicopaymentGlobalInfo.accountName = "";
		// Init with an empty serial number; the screen it opens is what nextScreen picks up.
		new PluginInitTask("").execute(new Integer[0]);
	}

	/**
	 * Phone check: requests an SMS code, waits until smsCodeNotSent is cleared, reads the code
	 * from the server and submits it.
	 */
	private VPayPhonecheckActivity smsCheck() throws Exception {
		behindSplash();
		VPayPhonecheckActivity phone = open(VPayPhonecheckActivity.class, nextScreen());
		// The order's 1250 fen is shown as 12.50元.
		assertEquals("12.50元", view(phone, "tv_goods_sum_content").getText().toString());
		view(phone, "et_mobile_num_content").setText(PHONE);
		click(phone, "bt_get_check_code");
		waitFor(() -> !MicopaymentGlobalInfo.smsCodeNotSent);
		view(phone, "et_check_code_content").setText(server.smsCode(PHONE));
		click(phone, "bt_check_mobile");
		return phone;
	}

	private VPayInformationActivity cardEntry(String pan) throws Exception {
		smsCheck();
		VPayInformationActivity info = open(VPayInformationActivity.class, nextScreen());
		// PHONE 13800000000 keeps its first three and last three digits: 138*****000.
		assertEquals("138*****000", view(info, "tv_merchant_phone_content").getText().toString());
		return lookUp(info, pan);
	}

	/**
	 * The first press of bt_formation_suer looks the card up; payStatusFail turning "1" is what
	 * shows the lookup has finished.
	 */
	private static VPayInformationActivity lookUp(VPayInformationActivity info, String pan) throws Exception {
		view(info, "et_handle_card_content").setText(pan);
		click(info, "bt_formation_suer");
		waitFor(() -> "1".equals(MicopaymentGlobalInfo.payStatusFail));
		return info;
	}

	/** The debit card's PIN typed, then paid: the result screen. */
	private static VPayResultActivity payByCard(VPayInformationActivity info) throws Exception {
		// The same button again; with the card already known it now submits the payment.
		lookUp(info, DEBIT);
		view(info, "et_handle_password_content_sto").setText("123456");
		click(info, "bt_formation_suer");
		return open(VPayResultActivity.class, nextScreen());
	}

	/**
	 * Without approvePayments(true) the server refuses, which gives the failed result the first
	 * result test expects.
	 */
	private VPayResultActivity payWithDebit() throws Exception {
		smsCheck();
		return payByCard(open(VPayInformationActivity.class, nextScreen()));
	}

	/** A saved phone: user lookup, then the password typed on the bound-card screen. */
	private static VPayUserNameActivity payWithSavedPhone(String password) throws Exception {
		// The saved 11-digit phone makes init run the user-name check, which opens
		// VPayUserNameActivity.
		MicopaymentGlobalInfo.configVersion = "1";
		MicopaymentGlobalInfo.savedMobileNumber = PHONE;
		behindSplash();
		VPayUserNameActivity user = open(VPayUserNameActivity.class, nextScreen());
		view(user, "et_sage_pay_middle_paycode_content").setText(password);
		click(user, "bt_safe_pay_pay_at_once");
		return user;
	}

	/**
	 * Presses a button on the newest dialog and idles the looper so its listener's effects take
	 * hold.
	 */
	private static void confirm(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void splashRefusesTheRewrittenLayouts() {
		Activity splash = splash();
		assertEquals("maoa", MicopaymentGlobalInfo.payerName);
		assertEquals(splash.getString(Utils.getResourceId(Utils.context, "string", "vpay_xmlerror")),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void smsCheckCardEntryRefusedPayResult() throws Exception {
		VPayResultActivity result = payWithDebit();
		assertEquals(result.getString(Utils.getResourceId(Utils.context, "string", "vpay_pay_fail")),
				view(result, "tv_result_two").getText().toString());
		assertEquals("支付未成功", view(result, "tv_cups_number_two").getText().toString());
		String xml = shadowOf(result).getResultIntent().getStringExtra("xml");
		assertTrue(xml, xml.contains("<merchantOrderId>O1</merchantOrderId>"));
		assertTrue(xml, xml.contains("<payResult>0</payResult><respCode>0001</respCode>"));
	}

	@Test
	public void cardLookupShowsDebitOrCreditFields() throws Exception {
		VPayInformationActivity debit = cardEntry(DEBIT);
		assertEquals(View.VISIBLE, debit.findViewById(Utils.getResourceId(Utils.context, "id", "re_handle_card_2")).getVisibility());
		assertEquals(View.GONE, debit.findViewById(Utils.getResourceId(Utils.context, "id", "re_handle_CVN2")).getVisibility());
		// Bank name, card kind, then the last four digits of DEBIT.
		assertEquals("Bank A-借记卡-5678", view(debit, "tv_merchant_card_content").getText().toString());
		click(debit, "bt_formation_return");
		lookUp(debit, CREDIT);
		assertEquals(View.VISIBLE, debit.findViewById(Utils.getResourceId(Utils.context, "id", "re_handle_CVN2")).getVisibility());
		assertEquals(View.VISIBLE, debit.findViewById(Utils.getResourceId(Utils.context, "id", "re_handle_validity")).getVisibility());
		assertEquals(View.GONE, debit.findViewById(Utils.getResourceId(Utils.context, "id", "re_handle_card_2")).getVisibility());
	}

	@Test
	public void savedPhoneUserLookupBoundCardPay() throws Exception {
		server.addUser(PHONE, "pass123", DEBIT);
		server.approvePayments(true);
		VPayUserNameActivity user = payWithSavedPhone("pass123");
		VPayResultActivity result = open(VPayResultActivity.class, nextScreen());
		assertEquals(result.getString(Utils.getResourceId(Utils.context, "string", "vpay_pay_succeed")),
				view(result, "tv_result_two").getText().toString());
		// The bound card is masked to its first four and last four digits, 6222****5678.
		assertEquals("6222****5678-借记卡-5678", view(result, "tv_card_number_info_two").getText().toString());
		assertTrue(shadowOf(result).getResultIntent().getStringExtra("xml").contains("<payResult>1</payResult>"));
	}

	@Test
	public void passwordWithMarkupCharactersPays() throws Exception {
		server.addUser(PHONE, "a<b&c12", DEBIT);
		server.approvePayments(true);
		payWithSavedPhone("a<b&c12");
		VPayResultActivity result = open(VPayResultActivity.class, nextScreen());
		assertEquals("支付成功", view(result, "tv_result_two").getText().toString());
	}

	@Test
	public void logsHideTheCardNumber() throws Exception {
		payWithDebit();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(DEBIT));
		}
	}

	@Test
	public void configUpdateKeepsTheSavedPhone() throws Exception {
		server.addUser(PHONE, "pass123", DEBIT);
		MicopaymentGlobalInfo.savedMobileNumber = PHONE;
		behindSplash();
		open(VPayUserNameActivity.class, nextScreen());
	}

	@Test
	public void wrongPasswordAsksForTheCaptchaTypedOnce() throws Exception {
		server.addUser(PHONE, "pass123", DEBIT);
		server.approvePayments(true);
		VPayUserNameActivity user = payWithSavedPhone("wrong12");
		waitFor(() -> MicopaymentGlobalInfo.captchaShown);
		View captcha = user.findViewById(Utils.getResourceId(Utils.context, "id", "bt_get_safepay_code"));
		assertEquals(View.VISIBLE, captcha.getVisibility());
		view(user, "et_sage_pay_middle_paycode_content").setText("pass123");
		view(user, "et_check_safepay_code").setText(server.captcha(MicopaymentGlobalInfo.accountName));
		click(user, "bt_safe_pay_pay_at_once");
		VPayResultActivity result = open(VPayResultActivity.class, nextScreen());
		assertEquals("支付成功", view(result, "tv_result_two").getText().toString());
	}

	@Test
	public void userWithoutCardsPaysByCardAndBindsIt() throws Exception {
		server.addUser(PHONE, "pass123", "none");
		server.approvePayments(true);
		VPayUserNameActivity user = payWithSavedPhone("pass123");
		VPayResultActivity result = payByCard(open(VPayInformationActivity.class, nextScreen()));
		view(result, "result_checkbox_more").performClick();
		click(result, "merchant_result_ret");
		waitFor(() -> server.isBound(PHONE, DEBIT));
	}

	@Test
	public void registerAndBindAfterPaying() throws Exception {
		server.approvePayments(true);
		VPayResultActivity result = payWithDebit();
		view(result, "result_checkbox_one").performClick();
		click(result, "merchant_result_ret");
		VPayUserPassActivity pass = open(VPayUserPassActivity.class, nextScreen());
		view(pass, "et_mobile_num_content_userpass").setText("abc123");
		view(pass, "et_check_code_content_userpass").setText("abc123");
		click(pass, "bt_check_mobile_userpass");
		VPayRegresultActivity done = open(VPayRegresultActivity.class, nextScreen());
		assertEquals(PHONE, view(done, "tv_reg_user").getText().toString());
		assertTrue(server.isBound(PHONE, DEBIT));
		click(done, "merchant_result_ret_reg");
		assertTrue(shadowOf(done).getResultIntent().getStringExtra("xml").contains("<payResult>1</payResult>"));
	}

	/**
	 * Finds live threads with a CountdownRunnable frame on their stack, which is how the test sees
	 * that the SMS countdown is running.
	 */
	private static List<Thread> countdowns() {
		List<Thread> running = new ArrayList<>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().equals(CountdownRunnable.class.getName())) {
					running.add(thread.getKey());
				}
			}
		}
		return running;
	}

	@Test
	public void smsCountdownEndsWithTheButtonEnabled() throws Exception {
		behindSplash();
		VPayPhonecheckActivity phone = open(VPayPhonecheckActivity.class, nextScreen());
		// Waits out any countdown left from an earlier test, so the threads found later belong to
		// this click.
		waitFor(() -> countdowns().isEmpty());
		view(phone, "et_mobile_num_content").setText(PHONE);
		click(phone, "bt_get_check_code");
		waitFor(() -> !MicopaymentGlobalInfo.smsCodeNotSent && !countdowns().isEmpty());
		Button button = (Button) view(phone, "bt_get_check_code");
		assertTrue(!button.isEnabled());
		for (Thread countdown : countdowns()) {
			// Interrupting until each thread dies runs its countdown to the end quickly.
			while (countdown.isAlive()) {
				countdown.interrupt(); // each interrupt cuts one second short
				countdown.join(1);
			}
		}
		// Idles so the end-of-countdown update posted to the main thread runs before the button is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("获取", button.getText().toString());
		assertTrue(button.isEnabled());
	}

	@Test
	public void cancelOnEachScreenGivesPayResultTwo() throws Exception {
		behindSplash();
		VPayPhonecheckActivity phone = open(VPayPhonecheckActivity.class, nextScreen());
		click(phone, "bt_quit");
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(phone).getResultIntent().getStringExtra("xml").contains("<payResult>2</payResult>"));

		// The information screen is built directly, so mobileNumber is set as the phone check
		// would leave it, and payResult is cleared so a new result is built.
		MicopaymentGlobalInfo.mobileNumber = PHONE;
		MicopaymentGlobalInfo.payResult = null;
		VPayInformationActivity info = Robolectric.buildActivity(VPayInformationActivity.class).setup().get();
		click(info, "bt_formation_return");
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(info).getResultIntent().getStringExtra("xml").contains("<payResult>2</payResult>"));

		MicopaymentGlobalInfo.payResult = null;
		VPayUserNameActivity user = Robolectric.buildActivity(VPayUserNameActivity.class).setup().get();
		click(user, "bt_safe_pay_quit_pay");
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shadowOf(user).getResultIntent().getStringExtra("xml").contains("<payResult>2</payResult>"));
	}
}
