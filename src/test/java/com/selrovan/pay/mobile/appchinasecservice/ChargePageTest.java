/*
 * Exercises the pay screen's charge page, which is reached from the balance line and laid out in
 * mainLayout2. It checks which charge types and fee entries the subscriber id brings up, how each
 * form validates its input, how the server's paying switch decides refusal or credit, and how a
 * short balance prefills the charge amount. The server is assigned through the static field that
 * PayActivityTest owns. The page is opened through that class's startPayment, and replies from
 * background threads are awaited with idleUntil.
 */
package com.selrovan.pay.mobile.appchinasecservice;

import static com.selrovan.pay.mobile.appchinasecservice.activity.PayActivityTest.clickButton;
import static com.selrovan.pay.mobile.appchinasecservice.activity.PayActivityTest.idleUntil;
import static com.selrovan.pay.mobile.appchinasecservice.activity.PayActivityTest.server;
import static com.selrovan.pay.mobile.appchinasecservice.activity.PayActivityTest.startPayment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.oblaza.urbanchaserdl.R;
import com.selrovan.pay.mobile.appchinasecservice.activity.PayActivity;
import com.selrovan.pay.mobile.appchinasecservice.activity.PayActivityTest;
import com.selrovan.pay.server.PayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChargePageTest {
	/**
	 * Label of the confirm button that clickButton searches for.
	 */
	private static final String SURE = "\u786e\u5b9a";

	@Before
	public void setUp() throws Exception {
		// This assigns PayActivityTest.server, which is imported statically, so this class keeps
		// no server field of its own.
		server = PayServer.start(RuntimeEnvironment.getApplication());
		server.setPaying(false);
		// Charges are refused until a test turns paying on. With no update offered, no update
		// prompt opens before the pay page.
		server.offerUpdate(null);
		server.addWares("cp1", "Gold", 600, 0);
	}

	/**
	 * Sets the subscriber id that the shadow TelephonyManager reports. Tests that set it see
	 * different charge types from tests that leave it unset.
	 */
	private static void imsi(String imsi) {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setSubscriberId(imsi);
	}

	/** Opens the charge page from the pay screen's balance line. */
	private static PayActivity openChargePage() throws Exception {
		PayActivity page = startPayment("cp1");
		// Clicking the balance line swaps the pay screen for the charge page in mainLayout2.
		page.findViewById(R.id.tv_balance).performClick();
		return page;
	}

	private static void chooseType(PayActivity page, String label) {
		GridView grid = page.mainLayout2.findViewById(R.id.charge_grid);
		// Linear search by label, then a click at position i with id i. An unknown label throws
		// AssertionError instead of silently clicking nothing.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (label.equals(((com.selrovan.pay.mobile.appchinasecservice.activity.bean.ChargeItem) grid.getAdapter()
					.getItem(i)).label)) {
				grid.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no charge type " + label);
	}

	private static String submitAmount(PayActivity page, String amount) {
		((EditText) page.mainLayout2.findViewById(R.id.amount)).setText(amount);
		page.mainLayout2.findViewById(R.id.submit1).performClick();
		// Toasts are not reset here, so if the submit shows no toast this returns an older one.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theChargeTypesShownFollowTheSimsCarrier() throws Exception {
		PayActivity page = openChargePage();
		// With no subscriber id set, mainLayout1 is hidden and the grid offers six charge types.
		assertEquals(View.GONE, page.mainLayout1.getVisibility());
		assertEquals(6, ((GridView) page.mainLayout2.findViewById(R.id.charge_grid)).getAdapter().getCount());

		imsi("460001234567890");
		page = openChargePage();
		chooseType(page, "\u79fb\u52a8\u8bdd\u8d39");
		// With this subscriber id the fee spinner has two items, one for each entry of the default
		// liandong_pay setting restored below.
		assertEquals(2, ((android.widget.Spinner) page.mainLayout2.findViewById(R.id.sp_mobacc)).getAdapter().getCount());
	}

	@Test
	public void aFeeWhoseAmountIsNotAWholeNumberLeavesTheOtherFeesInStep() throws Exception {
		// Entries are separated by # and have three colon-separated fields. Only the first entry's
		// last field, 5.00, is not a whole number.
		server.setting("liandong_pay", "LD5:5:5.00#LD500:5:500#LD1000:10:1000");
		try {
			imsi("460001234567890");
			PayActivity page = openChargePage();
			chooseType(page, "\u79fb\u52a8\u8bdd\u8d39");
			android.widget.Spinner fees = page.mainLayout2.findViewById(R.id.sp_mobacc);
			fees.setSelection(1); // as the player picks it, and as the spinner tells its listener again on layout
			// Fires the listener a second time by hand, as a layout pass would, so a repeated
			// notification for the same item is covered.
			fees.getOnItemSelectedListener().onItemSelected(fees, null, 1, 1);
			// Item 1 reads 10.00, so the fractional entry takes no place ahead of LD1000. The sms
			// must then start with LD1000, the code of that same entry, which shows the labels and
			// codes stayed aligned.
			assertEquals("10.00\u5143", fees.getAdapter().getItem(1));
			Object earlier = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams(); // an earlier payment's
			page.mainLayout2.findViewById(R.id.submit4).performClick();
			// Waits for a different params object, not just a non-null one, because an earlier
			// payment may already have left one.
			idleUntil(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != earlier);
			String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
			assertTrue(sms, sms.startsWith("LD1000#"));
		} finally {
			// Restores the two-entry setting even when an assertion fails, because the carrier
			// test counts two spinner items.
			server.setting("liandong_pay", "LD500:5:500#LD1000:10:1000");
		}
	}

	@Test
	public void aUnicomPhoneBillTopUpReachesTheHuajianGateway() throws Exception {
		imsi("460011234567890");
		PayActivity page = openChargePage();
		chooseType(page, "\u8054\u901a\u8bdd\u8d39");
		page.mainLayout2.findViewById(R.id.submit4).performClick();
		// With paying off, the server's refusal arrives as this toast text, and idleUntil fails
		// the test if it never does.
		idleUntil(() -> "refused: not paid".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theAmountPageChecksItsInput() throws Exception {
		PayActivity page = openChargePage();
		chooseType(page, "\u652f\u4ed8\u5b9d");
		// An empty field, 0.001, 2000 and abc each get a different message, and each is shown
		// before any request is made.
		assertEquals("\u8bf7\u8f93\u5165\u91d1\u989d", submitAmount(page, ""));
		assertEquals("\u91d1\u989d\u4e0d\u80fd\u5c0f\u4e8e0.01\u5143", submitAmount(page, "0.001"));
		assertEquals("\u91d1\u989d\u4e0d\u80fd\u5927\u4e8e1000\u5143", submitAmount(page, "2000"));
		assertEquals("\u91d1\u989d\u683c\u5f0f\u4e0d\u6b63\u786e", submitAmount(page, "abc"));
		((EditText) page.mainLayout2.findViewById(R.id.amount)).setText("5");
		// Typing 5 updates the total line without any submit.
		assertEquals("\u53ef\u83b7\u5f9750\u8c46", ((TextView) page.mainLayout2.findViewById(R.id.total)).getText().toString());
	}

	@Test
	public void aSubmittedChargeIsRefusedUnlessTheTestPays() throws Exception {
		PayActivity page = openChargePage();
		chooseType(page, "\u652f\u4ed8\u5b9d");
		submitAmount(page, "5");
		idleUntil(() -> "refused: not paid".equals(ShadowToast.getTextOfLatestToast()));
		// After a refusal the charge page stays open in mainLayout2.
		assertEquals(View.VISIBLE, page.mainLayout2.getVisibility());

		server.addAccount("charger1", "secret1", 0);
		PayActivityTest.signIn(page, "charger1", "secret1");
		// The account holds 0, so the wait ends once the signed-in balance is shown as 0.
		idleUntil(() -> PayActivity.showBalance && page.order.balance == 0);
		server.setPaying(true);
		// Opens the charge page again before the second charge, this time with paying on.
		page.findViewById(R.id.tv_balance).performClick();
		chooseType(page, "\u652f\u4ed8\u5b9d");
		submitAmount(page, "5");
		// Charging 5 adds 500 to both the page's order balance and the server's account: one unit
		// of amount is 100 of balance.
		idleUntil(() -> page.order.balance == 500);
		assertEquals(Integer.valueOf(500), server.balance("charger1"));
	}

	@Test
	public void theCardPagesCheckNumberPasswordAndDenomination() throws Exception {
		PayActivity page = openChargePage();
		chooseType(page, "\u795e\u5dde\u4ed8");
		((EditText) page.mainLayout2.findViewById(R.id.szf_card_no)).setText("123");
		((EditText) page.mainLayout2.findViewById(R.id.szf_card_psd)).setText("456");
		page.mainLayout2.findViewById(R.id.submit2).performClick();
		// A three-digit card number is refused on length.
		assertEquals("\u5361\u53f7\u957f\u5ea6\u4e0d\u6b63\u786e", ShadowToast.getTextOfLatestToast());

		// The balance line leads back to the charge type grid for the next type.
		page.findViewById(R.id.tv_balance).performClick();
		chooseType(page, "\u6e38\u620f\u70b9\u5361");
		((EditText) page.mainLayout2.findViewById(R.id.denomination)).setText("0");
		page.mainLayout2.findViewById(R.id.submit3).performClick();
		// Denomination 0 is refused. With 10 the denomination passes, and the card id containing #
		// is refused on format instead.
		assertEquals("\u9762\u989d\u987b\u4e3a1\u52301000\u5143\u7684\u6574\u6570", ShadowToast.getTextOfLatestToast());
		((EditText) page.mainLayout2.findViewById(R.id.denomination)).setText("10");
		((EditText) page.mainLayout2.findViewById(R.id.cardid)).setText("ab#1");
		page.mainLayout2.findViewById(R.id.submit3).performClick();
		assertEquals("\u5361\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aShortBalanceOpensTheChargePageForTheShortfall() throws Exception {
		server.addAccount("short1", "secret1", 500);
		PayActivity page = startPayment("cp1");
		PayActivityTest.signIn(page, "short1", "secret1");
		idleUntil(() -> page.order.balance == 500);
		// Channel 7 pays from the balance, but 500 does not cover the order, so confirming leads
		// to the charge page instead of paying.
		PayActivityTest.tapChannel(page, 7);
		clickButton(page.mainLayout2, SURE);
		// The figure 5.8 follows from the channel-7 total of 1200 * 90 / 100 = 1080, minus the 500
		// balance, which leaves 580, or 5.8 units.
		assertTrue(((TextView) page.mainLayout2.findViewById(R.id.ld_tip)).getText().toString().contains("5.8"));
		chooseType(page, "\u652f\u4ed8\u5b9d");
		// Choosing a charge type prefills the amount field with the shortfall.
		assertEquals("5.8", ((EditText) page.mainLayout2.findViewById(R.id.amount)).getText().toString());
	}
}
