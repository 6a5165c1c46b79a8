// Stand-in for the closed Amazon in-app purchasing (v1) jar and the Appstore behind it. The store's
// catalog is held here (empty until a test puts items in it); a purchase is paid only when a test's own
// call lets the player pay.
package com.amazon.inapp.purchasing;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PurchasingManager
{
	public static final Map<String, Item> catalog = new HashMap<String, Item>();
	/** Whether the player confirms and pays a purchase: not unless a test's own call sets it. */
	public static boolean playerPays;
	private static BasePurchasingObserver observer;
	private static int requests;

	public static void registerObserver(BasePurchasingObserver purchasingObserver)
	{
		observer = purchasingObserver;
		// Always reports sandbox mode, and at once; Amazon's PurchasingManager calls back later
		// with the mode it is actually in.
		observer.onSdkAvailable(true);
	}

	public static String initiateItemDataRequest(Set<String> skus)
	{
		Map<String, Item> found = new LinkedHashMap<String, Item>();
		Set<String> unavailable = new HashSet<String>();
		for (String sku : skus)
		{
			if (catalog.containsKey(sku)) found.put(sku, catalog.get(sku));
			else unavailable.add(sku);
		}
		// This stub answers the observer before returning the request ID, unlike Amazon's, which
		// answers later, so the observer sees an ID the caller does not hold yet.
		observer.onItemDataResponse(new ItemDataResponse(unavailable.isEmpty()
				? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
				: ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, found, unavailable));
		return "request" + ++requests;
	}

	public static String initiatePurchaseRequest(String sku)
	{
		String requestId = "request" + ++requests;
		Item item = catalog.get(sku);
		if (item != null && playerPays)
		{
			observer.onPurchaseResponse(new PurchaseResponse(requestId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(item)));
			return requestId;
		}
		Log.v("PurchasingManager", "purchase of " + sku + " not paid");
		observer.onPurchaseResponse(new PurchaseResponse(requestId, item != null
				? PurchaseResponse.PurchaseRequestStatus.FAILED
				: PurchaseResponse.PurchaseRequestStatus.INVALID_SKU, null));
		return requestId;
	}
}
