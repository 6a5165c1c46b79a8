/*
 * Runs payment channels end to end through the pay screen against the test server's cp5 ware and
 * checks what the player and the host see. Each channel is tapped and confirmed, a card form is
 * filled when one appears, and the resulting toast, sent sms, host results or account balance is
 * compared.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity;

import static com.selrovan.pay.mobile.appchinasecservice.activity.PayActivityTest.clickButton;
import static com.selrovan.pay.mobile.appchinasecservice.activity.PayActivityTest.idleUntil;
import static com.selrovan.pay.mobile.appchinasecservice.activity.PayActivityTest.results;
import static com.selrovan.pay.mobile.appchinasecservice.activity.PayActivityTest.startPayment;
import static com.selrovan.pay.mobile.appchinasecservice.activity.PayActivityTest.tapChannel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.widget.EditText;

import com.oblaza.urbanchaserdl.R;
import com.selrovan.pay.server.PayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	private static final String SURE = "\u786e\u5b9a";
	private PayServer server;

	@Before
	public void setUp() throws Exception {
		server = PayServer.start(RuntimeEnvironment.getApplication());
		server.setPaying(false);
		server.offerUpdate(null);
		server.addWares("cp5", "Coins", 250, 0);
		results.clear();
	}

	/** Taps the channel, confirms it, fills its card form if it has one, and returns the toast. */
	private static String payWith(PayActivity page, int channel) throws Exception {
		// Cleared so that the wait below sees this channel's toast and not the previous channel's.
		ShadowToast.reset();
		tapChannel(page, channel);
		clickButton(page.mainLayout2, SURE);
		// Only card channels put this form in mainLayout2. It is filled with a 10-digit number and
		// an 8-digit password and submitted.
		if (page.mainLayout2.findViewById(R.id.szf_card_no) != null) {
			((EditText) page.mainLayout2.findViewById(R.id.szf_card_no)).setText("1234567890");
			((EditText) page.mainLayout2.findViewById(R.id.szf_card_psd)).setText("12345678");
			page.mainLayout2.findViewById(R.id.submit2).performClick();
		}
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void everyChannelIsRefusedByTheStandIn() throws Exception {
		PayActivity page = startPayment("cp5");
		for (int channel : new int[] { 1, 2, 3, 4, 5, 8, 9, 13, 14 }) {
			assertEquals("channel " + channel, "refused: not paid", payWith(page, channel));
		}
		// One of these channels sends an sms. The last one goes to this number and begins with
		// LD500 and the order id; cp5 at 250 comes to 500 in startPayment's order.
		assertEquals("10658000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText()
				.startsWith("LD500#" + page.order.orderId));
		// A refused payment never reaches the host callback.
		assertTrue(results.isEmpty());
	}

	@Test
	public void theCarrierBillsThePhoneOnlyWhenTheTestPays() throws Exception {
		PayActivity page = startPayment("cp5");
		server.setPaying(true);
		payWith(page, 4);
		idleUntil(() -> !results.isEmpty());
		// Code 1 means paid, the same value PayActivityTest expects for a paid result.
		assertEquals(1, results.get(0).code);
	}

	@Test
	public void theBeanBalancePaysWhenItIsEnough() throws Exception {
		server.addAccount("richer1", "secret1", 800);
		PayActivity page = startPayment("cp5");
		PayActivityTest.signIn(page, "richer1", "secret1");
		idleUntil(() -> page.order.balance == 800);
		tapChannel(page, 7);
		clickButton(page.mainLayout2, SURE);
		idleUntil(() -> !results.isEmpty());
		assertEquals(1, results.get(0).code);
		// Channel 7 takes 500 * 90 / 100 = 450 from the balance, so 800 drops to 350.
		assertEquals(Integer.valueOf(800 - 500 * 90 / 100), server.balance("richer1"));
	}
}
