package com.oblaza.urbanchaserdl;

import android.app.Activity;
import android.os.Bundle;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Arrays;
import java.util.HashSet;

import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;

/**
 * The game's activity. The native engine calls the static bridge methods below (from its GL thread);
 * each posts its SDK task on the UI thread, and the result goes back through mView.m_GameRender.
 */
public class UrbanChaser extends Activity
{
	public static UrbanChaser mThis;
	public static GameView mView;
	static HQAdView mAdView;

	static int UC_channelid, UC_cpid, UC_gameid, UC_serverid;
	static String Mogabe_TransationID;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mThis = this;
		mView = new GameView(this);
		setContentView(mView);
		mAdView = new HQAdView();
		PurchasingManager.registerObserver(new AmazonPurchasingObserver(this));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mView.onResume();
	}

	@Override
	protected void onDestroy()
	{
		mAdView.Destroy();
		super.onDestroy();
	}

	public static void uc_Init()
	{
		mThis.runOnUiThread(new UcInitTask());
	}

	static void uc_CallLogIn()
	{
		try
		{
			UCGameSDK.defaultSDK().login(mThis, (code, sid) -> mView.m_GameRender.SetNeedCallBack_UC_LogInFinish(code == 0 ? 0 : 100));
		}
		catch (UCCallbackListenerNullException e)
		{
			e.printStackTrace();
			mView.m_GameRender.SetNeedCallBack_UC_LogInFinish(100);
		}
	}

	public static void uc_Pay()
	{
		mThis.runOnUiThread(new UcPayTask());
	}

	public static void dianJin_GetFreePointsCount()
	{
		mThis.runOnUiThread(new BalanceTask());
	}

	public static void dianJin_ConsumePoints(int count)
	{
		mThis.runOnUiThread(new ConsumeTask(count));
	}

	public static void papaya_Purchase(int fee, int coinDiamond, int productCount)
	{
		mThis.runOnUiThread(new PapayaPurchaseTask(fee, coinDiamond, productCount));
	}

	public static void amazon_GetProductList(String skus)
	{
		mThis.runOnUiThread(() -> PurchasingManager.initiateItemDataRequest(new HashSet<String>(Arrays.asList(skus.split(",")))));
	}

	public static void amazon_Purchase(String sku)
	{
		mThis.runOnUiThread(() -> PurchasingManager.initiatePurchaseRequest(sku));
	}

	public static void adv_Display()
	{
		mThis.runOnUiThread(() -> mAdView.DisplayAdv());
	}

	public static void adv_Close()
	{
		mThis.runOnUiThread(() -> mAdView.CloseAdv());
	}
}
