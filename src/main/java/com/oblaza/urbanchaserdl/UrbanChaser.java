/*
 * Hosts the game. onCreate builds the GL view, the ad view, the purchasing observer and the
 * Ralnevan platform, and the lifecycle callbacks pass pause, resume, stop, restart and destroy on
 * to them. The native engine reaches the SDKs through the static methods, which rely on mThis and
 * mView having been set by onCreate. Most of them move their work onto the UI thread with
 * runOnUiThread, and SDK outcomes return through the renderer's SetNeedCallBack_* queue, reaching
 * the engine on the GL thread at the next frame.
 */
package com.oblaza.urbanchaserdl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.ralnevan.android.Error;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.bank.Debit;

import java.util.Arrays;
import java.util.HashSet;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;

/**
 * The game's activity. The native engine calls the static bridge methods below (from its GL thread);
 * each posts its SDK task on the UI thread, and the result goes back through mView.m_GameRender.
 */
public class UrbanChaser extends Activity implements Ralnevan.PlatformListener
{
	/**
	 * Set in onCreate; the static bridge methods throw NullPointerException if they are called
	 * before it.
	 */
	public static UrbanChaser mThis;
	public static GameView mView;
	static HQAdView mAdView;

	static int UC_channelid, UC_cpid, UC_gameid, UC_serverid;
	/**
	 * Read by mogabe_OpenTransaction and both MogabeStep steps, so it must be set before
	 * mogabe_OpenTransaction runs.
	 */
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
		// A failed initialize is only logged; the listener and the tick below are still
		// registered.
		try
		{
			Ralnevan.registerRalnevanResource(this, "com.oblaza.urbanchaserdl.R");
			Ralnevan.ServerMode mode = Ralnevan.getPlatformEnvironment(this, R.xml.init);
			Ralnevan.initialize(Ralnevan.Region.CN, mode, getString(R.string.ralnevan_consumer_key),
					getString(R.string.ralnevan_consumer_secret), getString(R.string.ralnevan_client_id), this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Ralnevan.addPlatformListener(this);
		Ralnevan.registerTick();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pausing the view stops frames, so queued SDK results wait until onResume.
		mView.onPause();
		Ralnevan.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mView.onResume();
		Ralnevan.onResume();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Ralnevan.onStop();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		Ralnevan.onRestart();
	}

	@Override
	protected void onDestroy()
	{
		mAdView.Destroy();
		Ralnevan.popActivity(this);
		super.onDestroy();
	}

	public void onLoginCancel()
	{
		Log.v("UrbanChaser", "login cancelled");
	}

	public void onLoginError(Error error)
	{
		Log.v("UrbanChaser", "login error " + error.getCode());
	}

	public void onLoginRequired()
	{
		Log.v("UrbanChaser", "login required");
		// Answers a login request by asking the platform for the current login status.
		Ralnevan.checkLoginStatus();
	}

	public void onLoginComplete(String userId)
	{
		Log.v("UrbanChaser", "logged in as " + userId);
	}

	public void onSplashComplete()
	{
		Log.v("UrbanChaser", "splash complete");
	}

	public static void uc_Init()
	{
		mThis.runOnUiThread(new UcInitTask());
	}

	static void uc_CallLogIn()
	{
		try
		{
			// Runs on the calling thread, unlike the other bridge methods. Code 0 is passed on as
			// 0, and any other code becomes 100.
			UCGameSDK.defaultSDK().login(mThis, new UCCallbackListener<String>()
			{
				public void callback(int code, String sid)
				{
					mView.m_GameRender.SetNeedCallBack_UC_LogInFinish(code == 0 ? 0 : 100);
				}
			});
		}
		catch (UCCallbackListenerNullException e)
		{
			e.printStackTrace();
			// A listener error reaches the engine as 100, the same code as a failed login.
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

	public static void mogabe_Purchase(int coinDiamond, int productIndex)
	{
		mThis.runOnUiThread(new MogabeTransactionTask(coinDiamond, productIndex));
	}

	/** Opens, then closes (pays) the transaction that MogabeTransactionTask created. */
	static void mogabe_OpenTransaction()
	{
		// Two steps: this MogabeStep(false) closes the transaction when the open succeeds, and the
		// MogabeStep(true) passed to close reports 1. An error in either step reports 0.
		Debit.openTransaction(Mogabe_TransationID, new MogabeStep(false));
	}

	private static final class MogabeStep implements Debit.OnProcessTransactionComplete
	{
		private final boolean closed;

		MogabeStep(boolean closed)
		{
			this.closed = closed;
		}

		public void onSuccess(Debit.Transaction transaction)
		{
			if (closed) mView.m_GameRender.SetNeedCallBack_Mogabe_PurchaseFinished(1);
			else Debit.closeTransaction(Mogabe_TransationID, new MogabeStep(true));
		}

		public void onError(Error error)
		{
			Log.v("Mogabe", "transaction " + Mogabe_TransationID + " error " + error.getCode());
			mView.m_GameRender.SetNeedCallBack_Mogabe_PurchaseFinished(0);
		}
	}

	public static void mogabe_ShowBankUi()
	{
		mThis.runOnUiThread(new BankUiTask());
	}

	public static void amazon_GetProductList(String skus)
	{
		mThis.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// skus is a comma-separated list, and the set drops duplicates: "a,b,a" requests
				// {a, b}. Spaces next to commas stay in the names.
				PurchasingManager.initiateItemDataRequest(new HashSet<String>(Arrays.asList(skus.split(","))));
			}
		});
	}

	public static void amazon_Purchase(String sku)
	{
		mThis.runOnUiThread(new Runnable()
		{
			public void run()
			{
				PurchasingManager.initiatePurchaseRequest(sku);
			}
		});
	}

	public static void adv_Display()
	{
		mThis.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mAdView.DisplayAdv();
			}
		});
	}

	public static void adv_Close()
	{
		mThis.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mAdView.CloseAdv();
			}
		});
	}
}
