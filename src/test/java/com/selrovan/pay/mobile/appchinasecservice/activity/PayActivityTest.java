/*
 * Tests the pay screen's start-up, exit, channel payment, discount, contact box and sign-in. It
 * also holds the static helpers and shared state that ChargePageTest and ChannelTest import.
 * startPayment plays the host: it calls PayPage.pay, catches the activity the host started and
 * builds it itself, then waits for the order. idleUntil is the one way to wait for server replies,
 * which arrive from background threads. Results from every host callback collect in one static
 * list.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.oblaza.urbanchaserdl.R;
import com.selrovan.pay.mobile.appchinasecservice.PayCallback;
import com.selrovan.pay.mobile.appchinasecservice.PayPage;
import com.selrovan.pay.mobile.appchinasecservice.utils.AppInfo;
import com.selrovan.pay.mobile.protocol.response.PayResult;
import com.selrovan.pay.server.PayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
	/**
	 * Static, so the other test classes can reach these fields through static imports.
	 */
	public static PayServer server;
	public static Activity host;
	/**
	 * Outlives every test because it is static, which is why setUp clears it.
	 */
	public static final List<PayResult> results = new ArrayList<PayResult>();

	@Before
	public void setUp() throws Exception {
		server = PayServer.start(RuntimeEnvironment.getApplication());
		server.setPaying(false);
		server.offerUpdate(null);
		server.addWares("cp1", "Gold", 600, 0);
		results.clear();
	}

	@After
	public void tearDown() {
		// Turns off any paying switch a test turned on.
		server.setPaying(false);
	}

	/** Runs the UI thread until the condition holds (replies come from background threads). */
	public static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
		// Runs at most 2000 rounds of a 10 ms sleep and a main-looper idle, about 20 s in total.
		// The final assertion fails the test if the condition never held.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Starts a payment as a host does and returns the pay page it opens, once the order shows. */
	public static PayActivity startPayment(String chargePoint) throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// The callback appends each result to results. With cp1 at 600, the order total that tests
		// assert comes out at 1200.
		new PayPage(host).pay(new AppInfo("app1", "key1"), "w1", chargePoint, 2, new PayCallback() {
			@Override
			public void onResult(PayResult result) {
				results.add(result);
			}
		});
		// PayPage only starts PayActivity from the host. The intent is taken from the shadow and
		// used to build the page here, because Robolectric does not launch started activities
		// itself.
		idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent intent = shadowOf(host).getNextStartedActivity();
		PayActivity page = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		// The page counts as ready once its order exists and a dialog has been shown and closed
		// again.
		idleUntil(() -> page.order != null && ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing());
		return page;
	}

	public static void tapChannel(PayActivity page, int channelId) {
		GridView grid = page.findViewById(R.id.pay_grid);
		// There is no break, so every position whose id matches is clicked.
		for (int i = 0; i < page.selectedItems.size(); i++) {
			if (((com.selrovan.pay.mobile.protocol.model.ChargeTypeChecker) page.selectedItems.get(i)).getId() == channelId) {
				grid.performItemClick(null, i, i);
			}
		}
	}

	public static void clickButton(View root, String text) {
		// Depth-first over the view tree, clicking every button with this exact text and not only
		// the first one.
		if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				clickButton(((android.view.ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	@Test
	public void paymentOpensTheOrderWithItsChannels() throws Exception {
		PayActivity page = startPayment("cp1");
		assertNotNull(page.order.orderId);
		assertEquals("12\u5143", ((TextView) page.findViewById(R.id.tv_price)).getText().toString());
		assertEquals(10, ((GridView) page.findViewById(R.id.pay_grid)).getAdapter().getCount());
		assertNotNull(page.keyStore.get("AppRespKey"));
	}

	@Test
	public void exitReturnsToTheHostUnpaid() throws Exception {
		PayActivity page = startPayment("cp1");
		// The exit item asks for confirmation first, and the positive button confirms it.
		page.findViewById(R.id.main_menu5).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
		assertEquals(1, results.size());
		// Code 0 reports an unpaid exit; paid results carry 1.
		assertEquals(0, results.get(0).code);
	}

	@Test
	public void aPaymentTheTestAllowsReachesTheHostAsPaid() throws Exception {
		PayActivity page = startPayment("cp1");
		server.setPaying(true);
		tapChannel(page, 9);
		clickButton(page.mainLayout2, "\u786e\u5b9a");
		idleUntil(() -> !results.isEmpty());
		assertEquals(1, results.get(0).code);
		// A paid result finishes the host activity too, not just the pay page.
		assertTrue(host.isFinishing());
	}

	@Test
	public void channelDiscountsDoNotCompound() throws Exception {
		PayActivity page = startPayment("cp1");
		page.selectedFee.feeType = 0;
		tapChannel(page, 7);
		tapChannel(page, 7);
		// Two taps still give 1200 * 90 / 100 = 1080. Compounding would give 1080 * 90 / 100 =
		// 972.
		assertEquals(1200 * 90 / 100, page.totalAmount);
	}

	@Test
	public void theContactBoxHidesItselfAfterFiveSeconds() throws Exception {
		PayActivity page = startPayment("cp1");
		page.findViewById(R.id.main_menu4).performClick();
		assertEquals(View.VISIBLE, page.cpInfoView.getVisibility());
		// Six seconds of looper time passes the five-second hide delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.GONE, page.cpInfoView.getVisibility());
	}

	/** Fills the sign-in form, submits it and returns the form. */
	public static Dialog signIn(PayActivity page, String user, String pwd) throws Exception {
		PayActivity.showSignIn(page);
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.username)).setText(user);
		((EditText) form.findViewById(R.id.password)).setText(pwd);
		form.findViewById(R.id.loginButton).performClick();
		return form;
	}

	@Test
	public void aWrongPasswordShowsThePasswordErrorWhoseRetryOpensTheFormAgain() throws Exception {
		server.addAccount("player9", "secret9", 5000);
		PayActivity page = startPayment("cp1");
		signIn(page, "player9", "wrong99");
		// Right after submit, the latest dialog is the progress dialog, and the error appears once
		// it closes.
		Dialog progress = ShadowDialog.getLatestDialog();
		idleUntil(() -> !progress.isShowing());
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("用户名或密码错误", shadowOf(error).getMessage().toString());
		// The retry button reopens the sign-in form, which becomes the latest dialog.
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog form = ShadowDialog.getLatestDialog();
		assertTrue(form.isShowing());
		((EditText) form.findViewById(R.id.username)).setText("player9");
		((EditText) form.findViewById(R.id.password)).setText("secret9");
		form.findViewById(R.id.loginButton).performClick();
		idleUntil(() -> page.yingyongdouBalance == 5000);
		assertTrue(PayActivity.showBalance);
		// A balance of 5000 shows on the balance line as 50.
		assertTrue(((TextView) page.findViewById(R.id.tv_balance)).getText().toString().contains("50"));
	}

	@Test
	public void aNewPaymentStartsSignedOut() throws Exception {
		server.addAccount("player8", "secret8", 4321);
		PayActivity first = startPayment("cp1");
		signIn(first, "player8", "secret8");
		idleUntil(() -> first.yingyongdouBalance == 4321);
		PayActivity second = startPayment("cp1");
		// showBalance is static, so the second payment must clear what the first sign-in set,
		// leaving the balance line empty.
		assertFalse(PayActivity.showBalance);
		assertEquals("", ((TextView) second.findViewById(R.id.tv_balance)).getText().toString());
	}

	@Test
	public void anOfferedUpdateIsShownBeforeThePayment() throws Exception {
		server.offerUpdate("http://127.0.0.1:1/update.apk");
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Passes quantity 1 and no callback: only the update alert appearing, with no pay page
		// started, is checked.
		new PayPage(host).pay(new AppInfo("app1", "key1"), "w1", "cp1", 1, null);
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
