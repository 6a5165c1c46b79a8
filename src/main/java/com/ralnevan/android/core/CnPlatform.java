/*
 * Connects this regional platform to an in-app billing service and to portal pages that open only
 * after the user confirms a choice dialog. initBilling creates a fresh Handler, observer and
 * service and registers the observer. It resets both billing flags to false and, for the Google
 * market code only, starts the support check. setVisible later stores the answer and marks the
 * check done, and showDialogWithParams refuses purchases until both flags allow them. stop
 * unregisters and unbinds billing and clears the active flag, and restart rebuilds billing only
 * after such a stop.
 */
package com.ralnevan.android.core;

import android.app.Activity;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.ralnevan.android.SdkContext;
import com.ralnevan.android.ConfirmDialogController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.PurchaseController;
import com.ralnevan.android.SdkConfig;
import com.ralnevan.android.iab.BillingObserver;
import com.ralnevan.android.iab.BillingObserverRegistry;
import com.ralnevan.android.iab.RalnevanBillingService;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.cn.LBS;
import com.ralnevan.android.utils.Log2;

import java.util.ArrayList;

public final class CnPlatform implements Platform.RegionPlatform {

	/**
	 * Observer registered with BillingObserverRegistry in initBilling and unregistered in stop; it
	 * is replaced on every restart.
	 */
	private BillingObserver billingHelper;

	private RalnevanBillingService billingService;

	private Handler handler;

	/**
	 * True after initBilling and false after stop; restart checks it so a running instance is
	 * never built twice.
	 */
	private boolean active;
	
	/**
	 * Both flags are reset to false by every initBilling, and only setVisible sets them.
	 */
	private boolean billingChecked;
	private boolean billingSupported;



	public CnPlatform(Activity activity) {

		Log2.verbose("CNPlatform", "constructor of CNPlatform called");

		initBilling(activity);
	}

	@Override
	public final void restart() {
		if (!active) {
			Activity activity = SdkContext.getInstance().getActivity();
			initBilling(activity);
		}
	}

	@Override
	public final void stop() {
		active = false;
		BillingObserverRegistry.unregister();
		// The service is unbound but kept, so a later restart replaces it with a new instance
		// rather than rebinding this one.
		billingService.unbind();

		ArrayList<LocationListener> activeLocationListeners = LBS
				.getActiveListeners();

		// Each listener reported by LBS is removed from the system location manager; the list
		// itself is not changed here.
		if (activeLocationListeners.size() != 0) {
			for (int i = 0; i < activeLocationListeners.size(); i++) {
				LocationManager lm = (LocationManager) SdkContext.getInstance()
						.getActivity()
						.getSystemService(Context.LOCATION_SERVICE);
				lm.removeUpdates(activeLocationListeners.get(i));
			}
		}
	}

	private void initBilling(Activity activity) {
		// new Handler() binds to the calling thread's Looper, so initBilling must run on a thread
		// that has one, such as the main thread.
		handler = new Handler();
		billingHelper = new BillingObserver(activity, handler);

		billingService = new RalnevanBillingService();
		billingService.setContext(activity);

		BillingObserverRegistry.register(billingHelper);

		active = true;
		billingChecked = false;
		billingSupported = false;
		// For any other market code no check starts here, so the flags stay false until setVisible
		// is called. A false return from checkBillingSupported means the check could not start and
		// is only logged.
		if (Platform.getInstance().getMarketCode() == Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET) {
			if (!billingService.checkBillingSupported()) {
				Log2.error("CNPlatform", "Cannot start checkBillingSupported.");
			}
		}
	}

	@Override
	public void setVisible(boolean supported) {
		billingSupported = supported;
		if(billingSupported) {
			Log2.info("CNPlatform", "Google in-app billing is supported.");
		}else {
			Log2.warn("CNPlatform", "Google in-app billing is not supported in this terminal.");
		}
		billingChecked = true;
	}

	@Override
	public void showDialog(
			com.ralnevan.android.social.common.Service.OnDialogComplete callback)
					throws SDKException {
		Log2.debug("CNPlatform" , "################launchPortalApp#####################");
		String portalUrl = SdkConfig.getInstance().getWebUrl() +"/";
		showPortalDialog("打开梦宝谷程序", portalUrl, callback);
	}


	@Override
	public void showDialogAt(String userId,
			com.ralnevan.android.social.common.Service.OnDialogComplete callback)
					throws SDKException {
		// userId is appended as it is, so userId "42" gives webUrl + "/_u?u=42".
		String link = "/_u?u=" + userId;
		String portalUrl = SdkConfig.getInstance().getWebUrl() + link;
		showPortalDialog("打开梦宝谷应用程序Profile页面?", portalUrl, callback);
	}

	/**
	 * Confirm launches the URL through CnUrlLauncher and never calls the callback; only cancel
	 * reports back, through callback.onDismiss.
	 */
	private void showPortalDialog(String message, final String portalUrl, final com.ralnevan.android.social.common.Service.OnDialogComplete callback ) throws SDKException {
		ConfirmDialogController.getInstance().showChoiceDialog("", message, "确定", "取消", new ConfirmDialogController.ChoiceCallback(){

			@Override
			public void onConfirm() {
				Log2.info("CNPlatform","start: launching portal app...");
				Activity activity = SdkContext.getInstance().getActivity();
				Context context = SdkContext.getInstance().getActivity().getApplicationContext();
				Bundle params = new Bundle();
				params.putBoolean("LAUNCH_MODE", false);
				params.putInt("OPEN_URL", 1000);
				params.putString("launch_url", portalUrl);
				activity.startActivity(CnUrlLauncher.createOpenUrlIntent(context, params));
			}

			@Override
			public void onCancel() {
				Log2.info("CNPlatform","canceled: downloading portal app.");
				callback.onDismiss();
			}});
	}

	@Override
	public void showDialogWithParams(String orderId, String productId,
			String unitPrice,
			final com.ralnevan.android.social.common.Service.OnDialogComplete callback) {

		// The check order matters: an unfinished check and an unsupported terminal each show a
		// one-button notice and return before any purchase. The callback is dismissed on confirm,
		// or at once if the dialog cannot be shown.
		if (!billingChecked) {
			try {
				ConfirmDialogController.getInstance().showConfirm("", "无法购买，请稍等后再次点击购买按钮", "OK",
						
						new ConfirmDialogController.SimpleCallback() {
					
					@Override
					public void onConfirm() {
						Log2.info("CNPlatform","confirmed:无法购买，请稍等后再次点击购买按钮");

						if(callback != null) {
							Log2.warn("CNPlatform", "checkBillingSupported is running.");
							callback.onDismiss();                      
						}
					}
				});
			} catch (SDKException e) {
				Log2.info("CNPlatform","showing confirm dialog error:", e);
				if(callback != null) {
					callback.onDismiss();                      
				}
			}
			return;
		}

		if (!billingSupported) {
			try {
				ConfirmDialogController.getInstance().showConfirm("", "无法购买，请向管理者咨询", "OK",
						
						new ConfirmDialogController.SimpleCallback() {
					
					@Override
					public void onConfirm() {
						Log2.info("CNPlatform","confirmed:无法购买，请向管理者咨询");

						if(callback != null) {
							Log2.warn("CNPlatform", "BillingService is not supported in this console.");
							callback.onDismiss();                      
						}
					}
				});
			} catch (SDKException e) {
				Log2.info("CNPlatform","showing confirm dialog error:", e);
				if(callback != null) {
					callback.onDismiss();                      
				}
			}
			return;
		}

		// Reached only when setVisible has reported billing as supported.
		PurchaseController.getInstance().requestPurchase(billingService,orderId,
				productId, unitPrice, callback);
	}
}
