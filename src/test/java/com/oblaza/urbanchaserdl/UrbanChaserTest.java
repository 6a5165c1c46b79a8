/*
 * Drives the game activity through each payment, ad, bank and sign-in call it exposes, with
 * Launcher starting the game against a PlatformServer. Each test makes a call, then frames runs
 * the game loop until GameEngine.received holds the expected number of callbacks, and compares the
 * joined list. Static switches on the SDK classes, such as playerPays, balance and papayas, decide
 * whether a payment is refused or paid. start clears the callback and catalog lists and stop
 * resets the switches, so one test's state does not reach the next.
 */
package com.oblaza.urbanchaserdl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.jalvedex.social.PPYSocial;
import com.nd.dianjin.DianJinPlatform;

import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.core.CnEnvironment;
import com.ralnevan.android.core.CnWebDialog;
import com.ralnevan.standin.PlatformServer;
import com.ralnevan.standin.RalnevanCore;

import host.GameEngine;
import host.Launcher;

import java.io.File;

import cn.uc.gamesdk.UCGameSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UrbanChaserTest
{
	/**
	 * Returned by Launcher.startGame and stopped after each test.
	 */
	private PlatformServer server;

	@Before
	public void start() throws Exception
	{
		new File(Environment.getExternalStorageDirectory(), ".ralnevan-cn/ralnevan.tn").delete(); // the last test's sign-in
		server = Launcher.startGame();
		// Cleared after the launch, so callbacks sent during start-up are dropped and each test
		// counts from zero.
		GameEngine.received.clear();
		PurchasingManager.catalog.clear();
	}

	@After
	public void stop() throws Exception
	{
		server.stop();
		PPYSocial.papayas = 0;
		UCGameSDK.playerPays = 0;
		DianJinPlatform.balance = 0;
		PurchasingManager.playerPays = false;
		CnEnvironment.autoUpdater = null; // registered on this test's activity
	}

	/** Runs frames until the engine has received that many callbacks. */
	private static String frames(int callbacks) throws Exception
	{
		// The list is never trimmed during a test, so the count is cumulative: a second call
		// passes the total so far, as in frames(2) after frames(1), and the returned string
		// repeats the earlier callbacks.
		Launcher.frames(() -> GameEngine.received.size() >= callbacks);
		return String.join(" ", GameEngine.received);
	}

	@Test
	public void tapInitsUcThenLogsIn() throws Exception
	{
		// The engine issues uc_Init on the next tap, and the ACTION_UP at (1, 1) below is that
		// tap.
		GameEngine.onTap = new String[] { "uc_Init" };
		long t = SystemClock.uptimeMillis();
		UrbanChaser.mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// Code 0 is what the game receives after a successful init and login.
		assertEquals("UC_LogInFinish(0)", frames(1));
	}

	@Test
	public void ucInitFailureTellsGame() throws Exception
	{
		ConnectivityManager cm = (ConnectivityManager) UrbanChaser.mThis.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the init is refused, and the game receives code 100 instead of 0.
		shadowOf(cm).setActiveNetworkInfo(null);
		UrbanChaser.uc_Init();
		assertEquals("UC_LogInFinish(100)", frames(1));
	}

	@Test
	public void ucPayRefusedThenPaidByTest() throws Exception
	{
		UrbanChaser.uc_Pay();
		// With playerPays at 0 the charge is refused as code 100 with amount 0.0; once it is set
		// to 6, the next charge returns code 0 with 6.0.
		assertEquals("UC_ChargeReturn(100, 0.0)", frames(1));
		UCGameSDK.playerPays = 6;
		UrbanChaser.uc_Pay();
		assertEquals("UC_ChargeReturn(100, 0.0) UC_ChargeReturn(0, 6.0)", frames(2));
	}

	@Test
	public void dianJinBalanceThenFailedSpend() throws Exception
	{
		UrbanChaser.dianJin_GetFreePointsCount();
		UrbanChaser.dianJin_ConsumePoints(5);
		// The balance starts at 0, so the read reports 0 and spending 5 is refused, with the
		// failure callback also carrying 0.
		assertEquals("DianJin_GetUpdatePoints(0) DianJin_GetUpdatePointsFailed(0)", frames(2));
	}

	@Test
	public void dianJinSpendRereadsBalance() throws Exception
	{
		DianJinPlatform.balance = 7;
		UrbanChaser.dianJin_ConsumePoints(5);
		// 7 − 5 = 2: a successful spend reports the new balance through the same GetUpdatePoints
		// callback, with no separate success callback.
		assertEquals("DianJin_GetUpdatePoints(2)", frames(1));
	}

	@Test
	public void papayaPurchaseRefusedThenPaidByTest() throws Exception
	{
		UrbanChaser.papaya_Purchase(1, 0, 10);
		// 0 means refused with no papayas; after 300 are set, the next purchase finishes with 1.
		assertEquals("Papaya_PurchaseFinished(0)", frames(1));
		PPYSocial.papayas = 300;
		UrbanChaser.papaya_Purchase(1, 1, 1);
		assertEquals("Papaya_PurchaseFinished(0) Papaya_PurchaseFinished(1)", frames(2));
	}

	@Test
	public void amazonProductListThenPurchaseRefusedThenPaidByTest() throws Exception
	{
		// Product lists are answered from this SKU-to-Item map.
		PurchasingManager.catalog.put("coins", new Item("coins", Item.ItemType.CONSUMABLE, "$0.99", "Coins", ""));
		UrbanChaser.amazon_GetProductList("coins");
		UrbanChaser.amazon_Purchase("coins");
		// Four callbacks in order: the count, one info line per product with its index, SKU and
		// price, the end of the list, and then the refused purchase as 0.
		assertEquals("Amazon_ProductCount(1) Amazon_ProductInfo(0, coins, $0.99) Amazon_GetProductListFinished()"
				+ " Amazon_PurchaseFinished(0)", frames(4));
		PurchasingManager.playerPays = true;
		UrbanChaser.amazon_Purchase("coins");
		// frames(5) is used because the four earlier callbacks are still in the list.
		assertEquals("Amazon_ProductCount(1) Amazon_ProductInfo(0, coins, $0.99) Amazon_GetProductListFinished()"
				+ " Amazon_PurchaseFinished(0) Amazon_PurchaseFinished(1)", frames(5));
	}

	@Test
	public void amazonUnavailableSkuGivesNoProducts() throws Exception
	{
		PurchasingManager.catalog.put("coins", new Item("coins", Item.ItemType.CONSUMABLE, "$0.99", "Coins", ""));
		UrbanChaser.amazon_GetProductList("coins,gems");
		// coins is in the catalog, but asking for it together with the unknown gems gives a count
		// of 0 and no info lines.
		assertEquals("Amazon_ProductCount(0) Amazon_GetProductListFinished()", frames(2));
	}

	@Test
	public void bannerShownAndHidden() throws Exception
	{
		assertEquals(View.GONE, HQAdView.mAdView.getVisibility());
		UrbanChaser.adv_Display();
		// frames(0) needs no callback; it only lets the game loop run before the visibility is
		// read.
		frames(0);
		assertEquals(View.VISIBLE, HQAdView.mAdView.getVisibility());
		UrbanChaser.adv_Close();
		frames(0);
		assertEquals(View.GONE, HQAdView.mAdView.getVisibility());
	}

	@Test
	public void mogabePurchaseRefusedThenPaidByTest() throws Exception
	{
		UrbanChaser.mogabe_Purchase(0, 0);
		assertEquals("Mogabe_PurchaseFinished(0)", frames(1));
		// A balance of 1 on RalnevanCore lets the second purchase finish with 1.
		RalnevanCore.get().setBalance(1);
		UrbanChaser.mogabe_Purchase(1, 2);
		assertEquals("Mogabe_PurchaseFinished(0) Mogabe_PurchaseFinished(1)", frames(2));
		final String[] state = new String[1];
		// Looks up the transaction stored in UrbanChaser by the paid purchase, to confirm on the
		// platform that the order was closed and which item it bought.
		Debit.getTransaction(UrbanChaser.Mogabe_TransationID, new Debit.OnProcessTransactionComplete()
		{
			public void onSuccess(Debit.Transaction t) { state[0] = t.getState() + " " + t.getItems().get(0).getItem().toJsonObject().optString("id"); }
			public void onError(com.ralnevan.android.Error error) { state[0] = "error"; }
		});
		// The result arrives through the listener, so frames run until either branch has filled
		// state[0].
		Launcher.frames(() -> state[0] != null);
		assertEquals("closed diamonds250", state[0]);
	}

	@Test
	public void bankScreenShownAndClosed() throws Exception
	{
		UrbanChaser.mogabe_ShowBankUi();
		frames(0);
		CnWebDialog bank = (CnWebDialog) ShadowDialog.getLatestDialog();
		assertTrue(bank.isShowing());
		// Closing through onCloseClicked hides the dialog at once, with no frames run.
		bank.onCloseClicked();
		assertFalse(bank.isShowing());
	}
}
