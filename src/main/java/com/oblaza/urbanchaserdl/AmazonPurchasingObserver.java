package com.oblaza.urbanchaserdl;

import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;

public class AmazonPurchasingObserver extends BasePurchasingObserver{
	private static final String START_DATE = "startDate";

	private static final String OFFSET = "offset";
	
	private static final String TAG = "Amazon-IAP";

	private final UrbanChaser baseActivity;

	
	/**
	 * Constructor of the AmazonPurchasingObserver
	 * 
	 * @param gameActivity
	 *            the game activity
	 */
	public AmazonPurchasingObserver(UrbanChaser gameActivity) {
		super(gameActivity);
		baseActivity = gameActivity;
	}

	@Override
	public void onSdkAvailable(final boolean isSandboxMode) {
		Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
	}

	@Override
	public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
	}

	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
		switch (itemDataResponse.getItemDataRequestStatus()) {
		case SUCCESSFUL:
			final int nProductCount = itemDataResponse.getItemData().size();
			UrbanChaser.mView.m_GameRender.SetNeedCallBack_Amazon_ProductCount(nProductCount);
			
			int nIndex = 0;
			for (final String key : itemDataResponse.getItemData().keySet()) {
				final Item item = itemDataResponse.getItemData().get(key);
				Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
									item.getTitle(),
									item.getItemType(),
									item.getSku(),
									item.getPrice(),
									item.getDescription()));
				
				UrbanChaser.mView.m_GameRender.SetNeedCallBack_Amazon_ProductInfo(nIndex ,item.getSku(),item.getPrice());
				nIndex++;
			}
			
			UrbanChaser.mView.m_GameRender.SetNeedCallBack_Amazon_GetProductListFinished();
			break;
		case FAILED:
			UrbanChaser.mView.m_GameRender.SetNeedCallBack_Amazon_ProductCount(0);
			UrbanChaser.mView.m_GameRender.SetNeedCallBack_Amazon_GetProductListFinished();
			break;
		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:				
				
				for (final String s : itemDataResponse.getUnavailableSkus()) {
					Log.v(TAG, "Unavailable SKU:" + s);
				}
				UrbanChaser.mView.m_GameRender.SetNeedCallBack_Amazon_ProductCount(0);
				UrbanChaser.mView.m_GameRender.SetNeedCallBack_Amazon_GetProductListFinished();
				break;
		default:
			UrbanChaser.mView.m_GameRender.SetNeedCallBack_Amazon_ProductCount(0);
			UrbanChaser.mView.m_GameRender.SetNeedCallBack_Amazon_GetProductListFinished();
			break;				
	}
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		switch (purchaseResponse.getPurchaseRequestStatus()) {
		case SUCCESSFUL:
			final Receipt receipt = purchaseResponse.getReceipt();
			switch (receipt.getItemType())
			{
			case ENTITLED:
				UrbanChaser.mView.m_GameRender.SetNeedCallBack_Amazon_PurchaseFinished(0);
				break;
			case SUBSCRIPTION:
				UrbanChaser.mView.m_GameRender.SetNeedCallBack_Amazon_PurchaseFinished(0);
				break;
			case CONSUMABLE:
				UrbanChaser.mView.m_GameRender.SetNeedCallBack_Amazon_PurchaseFinished(1);
				break;
			default:
				break;
			}
			this.printReceipt(purchaseResponse.getReceipt());
			break;
		case FAILED:
			Log.v(TAG,
					"Failed purchase for request"
							+ purchaseResponse.getRequestId());
			UrbanChaser.mView.m_GameRender.SetNeedCallBack_Amazon_PurchaseFinished(0);
			break;
		case INVALID_SKU:
			Log.v(TAG,
					"Invalid Sku for request "
							+ purchaseResponse.getRequestId());
			UrbanChaser.mView.m_GameRender.SetNeedCallBack_Amazon_PurchaseFinished(0);
			break;
		case ALREADY_ENTITLED:
			UrbanChaser.mView.m_GameRender.SetNeedCallBack_Amazon_PurchaseFinished(0);
			break;
		default:
			UrbanChaser.mView.m_GameRender.SetNeedCallBack_Amazon_PurchaseFinished(0);
			break;
		}
		return;
	}

	@Override
	public void onPurchaseUpdatesResponse(
			final PurchaseUpdatesResponse purchaseUpdatesResponse) {
		
	}

	 /**
	 * Logs the receipt details.
	 * 
	 * @param receipt
	 *            Will load the receipt details into log
	 */

	private void printReceipt(final Receipt receipt) {
		Log.v(TAG,
				String.format(
						"Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
						receipt.getItemType(), receipt.getSku(),
						receipt.getSubscriptionPeriod()));
	}
}
