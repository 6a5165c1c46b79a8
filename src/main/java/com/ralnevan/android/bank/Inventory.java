package com.ralnevan.android.bank;

import android.util.Log;

import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Log2;

import org.json.JSONObject;

/**
 * Static access to item data. It follows the same request pattern as Debit, in the
 * "Bank.Inventory" namespace.
 */
public final class Inventory {
	
	private static final String TAG = "Inventory";

	/**
	 * Callback interface to be executed after getting an item data from inventory
	 */
	public interface OnGetItemComplete {
		/**
		 * The get operation succeeded.
		 * @param itemData The item data
		 */
		public void onSuccess(ItemData itemData);
		/**
		 * The get operation failed.
		 * @param error Error information
		 */
		public void onError(com.ralnevan.android.Error error);
	}

	/**
	 * Gets the data of an item.
	 * 
	 * @param itemId Item identifier
	 * @param callback Callback notified when the operation completes.
	 */
	public static void getItem(String itemId, OnGetItemComplete callback) {

		// Registration comes first. If building or sending the request throws, the error is only
		// logged and the callback stays registered without being called.
		int registeredCallbackKey = CallbackRegistry.getInstance().register(
				callback);

		try {
			JSONObject socialSdkRequest = new JSONObject();

			socialSdkRequest.put("request_id",
					Integer.toString(registeredCallbackKey));
			socialSdkRequest.put("namespace", "Bank.Inventory");
			socialSdkRequest.put("method",
					JNIProxy.SocialAPIs.BANK_INVENTORY_GET_ITEM.ordinal());
			// A null itemId removes the key, so the request then has no "item_id".
			socialSdkRequest.put("item_id", itemId);

			Log2.verbose(TAG, "sending social api request:"
					+ socialSdkRequest.toString());
			JNIProxy.sendSocialAPIRequest(socialSdkRequest.toString());
		} catch (Exception e) {

			Log.e(TAG, "json serialize error:" + e.getMessage());
		}
	}	
}
