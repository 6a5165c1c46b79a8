/*
 * Wraps bank debit operations as asynchronous requests to native code, and maps transactions and
 * billing items to and from JSON. Each static operation registers its callback with
 * CallbackRegistry and builds a JSON request. The request's request_id is the returned key, its
 * namespace is "Bank.Debit" and its method is the ordinal of a JNIProxy.SocialAPIs constant. The
 * serialized string then goes to JNIProxy.sendSocialAPIRequest. Only the key string is passed
 * along, never the callback itself, and no operation returns a result. BillingItem and Transaction
 * are mutable holders filled by setFromJson, and BillingItem can also write itself back out.
 */
package com.ralnevan.android.bank;

import android.util.Log;

import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Log2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static operations and nested types, so no instance state is shared between calls.
 */
public final class Debit {

	private static final String TAG = "Debit";

	/**
	 * One line of a debit: an item and how many of it. quantity starts at 0, and setFromJson also
	 * yields 0 when the "quantity" key is missing, since optInt falls back to 0.
	 */
	public static class BillingItem {

		private ItemData item;
		private int quantity = 0;

		public ItemData getItem() {
			return item;
		}

		public void setItem(ItemData item) {
			this.item = item;
		}

		public int getQuantity() {
			return quantity;
		}

		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}

		public static BillingItem createFromJson(JSONObject json) {
			BillingItem item = new BillingItem();
			item.setFromJson(json);
			return item;
		}

		/**
		 * Overwrites both fields. The "item" value is read with optJSONObject, which gives null
		 * when the key is absent or not an object, and that value is handed to
		 * ItemData.createFromJson as is.
		 */
		public void setFromJson(JSONObject json) {
			this.setItem(ItemData.createFromJson(json.optJSONObject("item")));
			this.setQuantity(json.optInt("quantity"));
		}
		
		/**
		 * getItem() must be non-null: a null item throws a NullPointerException, which the
		 * JSONException catch does not stop, so it leaves this method. A new JSONObject is built
		 * on each call.
		 */
		public JSONObject toJsonObject() {
			JSONObject json = new JSONObject();
			try {
				json.put("item", this.getItem().toJsonObject());
				json.put("quantity", this.getQuantity());
			} catch (JSONException e) {
				// A failed put is only printed, and the object is returned with whatever keys were
				// set before it.
				e.printStackTrace();
			}
			return json;
		}
	}

	/**
	 * Mutable record of one transaction. The string fields start empty, and items stays null until
	 * setItems or setFromJson runs.
	 */
	public static class Transaction {
		
		String id = "";
		ArrayList<BillingItem> items;
		String comment = "";
		String state = "";
		String published = "";
		String updated = "";

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public ArrayList<BillingItem> getItems() {
			return items;
		}

		public void setItems(ArrayList<BillingItem> items) {
			this.items = items;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getPublished() {
			return published;
		}

		public void setPublished(String published) {
			this.published = published;
		}

		/**
		 * getUpdate/setUpdate and getUpdated/setUpdated read and write the same updated field, so
		 * each pair sees the other's changes.
		 */
		public String getUpdate() {
			return updated;
		}

		public void setUpdate(String update) {
			this.updated = update;
		}

		public String getUpdated() {
			return updated;
		}

		public void setUpdated(String updated) {
			this.updated = updated;
		}

		public static Transaction createFromJson(JSONObject json) {
			Transaction t = new Transaction();
			t.setFromJson(json);
			return t;
		}

		/**
		 * Every string key is read with optString, so a missing key becomes an empty string. The
		 * "items" array must be present, because length() is called on whatever optJSONArray
		 * returns. Example: {"id":"7","items":[]} gives id "7", comment "" and an empty item list.
		 */
		public void setFromJson(JSONObject json) {
			this.setId(json.optString("id"));
			this.setComment(json.optString("comment"));
			this.setState(json.optString("state"));
			this.setPublished(json.optString("published"));
			this.setUpdated(json.optString("updated"));

			// A fresh list is built on each call, so items from an earlier read are replaced, not
			// merged.
			ArrayList<BillingItem> items = new ArrayList<BillingItem>();
			JSONArray itemsj = json.optJSONArray("items");
			for (int i = 0; i < itemsj.length(); i++) {
				items.add(BillingItem.createFromJson(itemsj.optJSONObject(i)));
			}

			this.setItems(items);
		}
	}
	
	/**
	 * Callback interface to be executed when creating a bank transaction with a dialog to notify completion of the operation
	 */
	public interface OnProcessTransactionWithDialogComplete {
		/**
		 * The transaction succeeded.
		 * @param transaction Transaction object
		 */
		public void onSuccess(Transaction transaction);
		/**
		 * The transaction has been cancelled.
		 */
		public void onCancel();
		/**
		 * The transaction failed.
		 * @param error Error information
		 */
		public void onError(com.ralnevan.android.Error error);
	}	
	
	/**
	 * Callback interface for an operation on an existing bank transaction to notify completion of the operation
	 */
	public interface OnProcessTransactionComplete {
		/**
		 * The operation succeeded.
		 * @param transaction Transaction object
		 */
		public void onSuccess(Transaction transaction);
		/**
		 * The operation failed.
		 * @param error Error information
		 */
		public void onError(com.ralnevan.android.Error error);
	}	

	/**
	 * Creates a new debit transaction.
	 */
	public static void createTransaction(ArrayList<BillingItem> billingItems,
			String comment, OnProcessTransactionWithDialogComplete callback) {

		// The callback is registered before the request is built. If anything below throws, it
		// is unregistered and told of the error.
		int registeredCallbackKey = CallbackRegistry.getInstance().register(
				callback);

		try {
			JSONObject socialSdkRequest = new JSONObject();

			JSONArray jArrayItems = new JSONArray();
			// A null list or a null entry throws inside the try block. No request is sent, and
			// the callback gets the error.
			for (BillingItem billingItem : billingItems) {
				jArrayItems.put(billingItem.toJsonObject());
			}

			// The registry key goes out as a decimal string, so key 42 is sent as "42". This is
			// the same string form passed to unregister in the catch block.
			socialSdkRequest.put("request_id",
					Integer.toString(registeredCallbackKey));
			socialSdkRequest.put("namespace", "Bank.Debit");
			// The method value is the enum constant's position in SocialAPIs, so reordering or
			// inserting constants there changes the number sent.
			socialSdkRequest.put("method",
					JNIProxy.SocialAPIs.BANK_DEBIT_CREATE_TRANSACTION
							.ordinal());
			socialSdkRequest.put("items", jArrayItems);
			// A null comment sends no "comment" field, since JSONObject.put with a null value
			// removes the key.
			socialSdkRequest.put("comment", comment);

			// The whole request text, items and comment included, is logged at verbose level
			// before it is sent.
			Log2.verbose(TAG, "sending social api request:"
					+ socialSdkRequest.toString());
			// The method returns right after handing the string over. On success the callback is
			// not called here.
			JNIProxy.sendSocialAPIRequest(socialSdkRequest.toString());
		} catch (Exception e) {

			Log.e(TAG, "json serialize error:" + e.getMessage());
			CallbackRegistry.getInstance().unregister(Integer.toString(registeredCallbackKey));
			// The Error carries only a description built from the exception message. For an
			// exception without a message this reads "json serialize error:null".
			com.ralnevan.android.Error error = new com.ralnevan.android.Error();
			error.setDescription("json serialize error:" + e.getMessage());
			callback.onError(error);
		}
	}

	/**
	 * Continues a debit transaction.
	 */
	public static void continueTransaction(String transactionId,
			OnProcessTransactionWithDialogComplete callback) {

		// Same request shape as createTransaction, with a transaction_id in place of items and
		// comment.
		int registeredCallbackKey = CallbackRegistry.getInstance().register(
				callback);

		try {
			JSONObject socialSdkRequest = new JSONObject();

			socialSdkRequest.put("request_id",
					Integer.toString(registeredCallbackKey));
			socialSdkRequest.put("namespace", "Bank.Debit");
			socialSdkRequest.put("method",
					JNIProxy.SocialAPIs.BANK_DEBIT_CONTINUE_TRANSACTION
							.ordinal());
			// A null transactionId drops the key, since put with a null value removes it.
			socialSdkRequest.put("transaction_id", transactionId);

			Log2.verbose(TAG, "sending social api request:"
					+ socialSdkRequest.toString());
			JNIProxy.sendSocialAPIRequest(socialSdkRequest.toString());
		} catch (Exception e) {

			// Here a failure is only logged. The callback stays registered and is not told.
			Log.e(TAG, "json serialize error:" + e.getMessage());
		}
	}

	/**
	 * Cancels a debit transaction.
	 */
	public static void cancelTransaction(String transactionId,
			OnProcessTransactionComplete callback) {

		// Uses OnProcessTransactionComplete, which has onSuccess and onError but no onCancel.
		int registeredCallbackKey = CallbackRegistry.getInstance().register(
				callback);

		try {
			JSONObject socialSdkRequest = new JSONObject();

			socialSdkRequest.put("request_id",
					Integer.toString(registeredCallbackKey));
			socialSdkRequest.put("namespace", "Bank.Debit");
			socialSdkRequest.put("method",
					JNIProxy.SocialAPIs.BANK_DEBIT_CANCEL_TRANSACTION
							.ordinal());
			socialSdkRequest.put("transaction_id", transactionId);

			Log2.verbose(TAG, "sending social api request:"
					+ socialSdkRequest.toString());
			JNIProxy.sendSocialAPIRequest(socialSdkRequest.toString());
		} catch (Exception e) {

			Log.e(TAG, "json serialize error:" + e.getMessage());
		}
	}

	/**
	 * Gets the details of a transaction.
	 */
	public static void getTransaction(String transactionId,
			OnProcessTransactionComplete callback) {

		int registeredCallbackKey = CallbackRegistry.getInstance().register(
				callback);

		try {
			JSONObject socialSdkRequest = new JSONObject();

			socialSdkRequest.put("request_id",
					Integer.toString(registeredCallbackKey));
			socialSdkRequest.put("namespace", "Bank.Debit");
			socialSdkRequest.put("method",
					JNIProxy.SocialAPIs.BANK_DEBIT_GET_TRANSACTION.ordinal());
			// Carries the id of the transaction to look up. A failure is only logged, as in the
			// other operations after createTransaction.
			socialSdkRequest.put("transaction_id", transactionId);

			Log2.verbose(TAG, "sending social api request:"
					+ socialSdkRequest.toString());
			JNIProxy.sendSocialAPIRequest(socialSdkRequest.toString());
		} catch (Exception e) {

			Log.e(TAG, "json serialize error:" + e.getMessage());
		}
	}

	/**
	 * Gets the pending transactions.
	 */
	public static void getPendingTransactions(OnProcessTransactionComplete callback) {

		// Takes no transaction id, so the request holds only request_id, namespace and method.
		int registeredCallbackKey = CallbackRegistry.getInstance().register(
				callback);

		try {
			JSONObject socialSdkRequest = new JSONObject();

			socialSdkRequest.put("request_id",
					Integer.toString(registeredCallbackKey));
			socialSdkRequest.put("namespace", "Bank.Debit");
			socialSdkRequest.put("method",
					JNIProxy.SocialAPIs.BANK_DEBIT_GET_PENDING_TRANSACTIONS
							.ordinal());

			Log2.verbose(TAG, "sending social api request:"
					+ socialSdkRequest.toString());
			JNIProxy.sendSocialAPIRequest(socialSdkRequest.toString());
		} catch (Exception e) {

			Log.e(TAG, "json serialize error:" + e.getMessage());
		}
	}

	/**
	 * Opens a transaction.
	 */
	public static void openTransaction(String transactionId,
			OnProcessTransactionComplete callback) {

		int registeredCallbackKey = CallbackRegistry.getInstance().register(
				callback);

		try {
			JSONObject socialSdkRequest = new JSONObject();

			socialSdkRequest.put("request_id",
					Integer.toString(registeredCallbackKey));
			socialSdkRequest.put("namespace", "Bank.Debit");
			// Builds the same request as getTransaction; only the method constant differs.
			socialSdkRequest.put("method",
					JNIProxy.SocialAPIs.BANK_DEBIT_OPEN_TRANSACTION.ordinal());
			socialSdkRequest.put("transaction_id", transactionId);

			Log2.verbose(TAG, "sending social api request:"
					+ socialSdkRequest.toString());
			JNIProxy.sendSocialAPIRequest(socialSdkRequest.toString());
		} catch (Exception e) {

			Log.e(TAG, "json serialize error:" + e.getMessage());
		}
	}

	/**
	 * Closes a transaction.
	 */
	public static void closeTransaction(String transactionId,
			OnProcessTransactionComplete callback) {

		int registeredCallbackKey = CallbackRegistry.getInstance().register(
				callback);

		try {
			JSONObject socialSdkRequest = new JSONObject();

			socialSdkRequest.put("request_id",
					Integer.toString(registeredCallbackKey));
			socialSdkRequest.put("namespace", "Bank.Debit");
			// Differs from openTransaction only in the method constant.
			socialSdkRequest.put("method",
					JNIProxy.SocialAPIs.BANK_DEBIT_CLOSE_TRANSACTION.ordinal());
			socialSdkRequest.put("transaction_id", transactionId);

			Log2.verbose(TAG, "sending social api request:"
					+ socialSdkRequest.toString());
			JNIProxy.sendSocialAPIRequest(socialSdkRequest.toString());
		} catch (Exception e) {

			Log.e(TAG, "json serialize error:" + e.getMessage());
		}
	}


}
