package com.oblaza.urbanchaserdl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.jalvedex.social.PPYSocial;

import host.GameEngine;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UrbanChaserTest
{
	@Before
	public void start()
	{
		Robolectric.buildActivity(UrbanChaser.class).setup();
		GameEngine.received.clear();
		PurchasingManager.catalog.clear();
	}

	private static String frames()
	{
		for (int i = 0; i < 4; i++)
		{
			UrbanChaser.mView.m_GameRender.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return String.join(" ", GameEngine.received);
	}

	@Test
	public void tapInitsUcThenLogsIn()
	{
		GameEngine.onTap = new String[] { "uc_Init" };
		long t = SystemClock.uptimeMillis();
		UrbanChaser.mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals("UC_LogInFinish(0)", frames());
	}

	@Test
	public void ucInitFailureTellsGame()
	{
		ConnectivityManager cm = (ConnectivityManager) UrbanChaser.mThis.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		UrbanChaser.uc_Init();
		assertEquals("UC_LogInFinish(100)", frames());
	}

	@Test
	public void ucPayRefused()
	{
		UrbanChaser.uc_Pay();
		assertEquals("UC_ChargeReturn(100, 0.0)", frames());
	}

	@Test
	public void dianJinBalanceThenFailedSpend()
	{
		UrbanChaser.dianJin_GetFreePointsCount();
		UrbanChaser.dianJin_ConsumePoints(5);
		assertEquals("DianJin_GetUpdatePoints(0) DianJin_GetUpdatePointsFailed(0)", frames());
	}

	@Test
	public void papayaPurchaseRefusedThenPaidByTest()
	{
		UrbanChaser.papaya_Purchase(1, 0, 10);
		assertEquals("Papaya_PurchaseFinished(0)", frames());
		PPYSocial.papayas = 300;
		UrbanChaser.papaya_Purchase(1, 1, 1);
		assertEquals("Papaya_PurchaseFinished(0) Papaya_PurchaseFinished(1)", frames());
	}

	@Test
	public void amazonProductListThenFailedPurchase()
	{
		PurchasingManager.catalog.put("coins", new Item("coins", Item.ItemType.CONSUMABLE, "$0.99", "Coins", ""));
		UrbanChaser.amazon_GetProductList("coins");
		UrbanChaser.amazon_Purchase("coins");
		assertEquals("Amazon_ProductCount(1) Amazon_ProductInfo(0, coins, $0.99) Amazon_GetProductListFinished()"
				+ " Amazon_PurchaseFinished(0)", frames());
	}

	@Test
	public void amazonUnavailableSkuGivesNoProducts()
	{
		PurchasingManager.catalog.put("coins", new Item("coins", Item.ItemType.CONSUMABLE, "$0.99", "Coins", ""));
		UrbanChaser.amazon_GetProductList("coins,gems");
		assertEquals("Amazon_ProductCount(0) Amazon_GetProductListFinished()", frames());
	}

	@Test
	public void bannerShownAndHidden()
	{
		assertEquals(View.GONE, HQAdView.mAdView.getVisibility());
		UrbanChaser.adv_Display();
		frames();
		assertEquals(View.VISIBLE, HQAdView.mAdView.getVisibility());
		UrbanChaser.adv_Close();
		frames();
		assertEquals(View.GONE, HQAdView.mAdView.getVisibility());
	}
}
