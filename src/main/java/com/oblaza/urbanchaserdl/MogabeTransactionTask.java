/*
 * Builds a one-item Mogabe billing request for a coin or diamond pack and starts the transaction.
 * The pair (nCoinDiamond, nProductIndex) picks one of six fixed item ids. On success the
 * transaction id is stored in a shared static on UrbanChaser and the transaction is then opened.
 * On error or cancel, the renderer is told the purchase failed (0).
 */
package com.oblaza.urbanchaserdl;

import android.util.Log;

import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.bank.ItemData;

import java.util.ArrayList;

class MogabeTransactionTask implements Runnable
{
	private final int nCoinDiamond;
	private final int nProductIndex;

	MogabeTransactionTask(int coinDiamond, int productIndex)
	{
		this.nCoinDiamond = coinDiamond;
		this.nProductIndex = productIndex;
	}

	@Override
	public void run()
	{
		ArrayList<Debit.BillingItem> items = new ArrayList<Debit.BillingItem>();
		Debit.BillingItem billingItem = new Debit.BillingItem();
		ItemData itemData = new ItemData();

		// Zero means coins and any other value means diamonds. Within each, index 0 and 1 pick the
		// two smaller packs, and every other index, including negatives, falls to the largest
		// pack.
		if (nCoinDiamond == 0)
		{
			if (nProductIndex == 0)
			{
				itemData.setId("coins150000");
			}
			else if (nProductIndex == 1)
			{
				itemData.setId("coins1000000");
			}
			else
			{
				itemData.setId("coins2500000");
			}
		}
		else
		{
			// Diamond
			if (nProductIndex == 0)
			{
				itemData.setId("diamonds15");
			}
			else if (nProductIndex == 1)
			{
				itemData.setId("diamonds100");
			}
			else
			{
				itemData.setId("diamonds250");
			}
		}

		billingItem.setItem(itemData);
		billingItem.setQuantity(1);
		items.add(billingItem);

		String title = "no comment";
		Debit.createTransaction(items, title, new Debit.OnProcessTransactionWithDialogComplete()
		{

			@Override
			public void onSuccess(Debit.Transaction transaction)
			{
				UrbanChaser.Mogabe_TransationID = transaction.getId();
				transaction.getState();
				Log.v("Mogabe", "testCreateTransaction Success:" + UrbanChaser.Mogabe_TransationID);
				UrbanChaser.mogabe_OpenTransaction();
			}

			@Override
			public void onError(com.ralnevan.android.Error error)
			{
				Log.v("Mogabe", "testCreateTransaction Error:" + error.toJson().toString());
				UrbanChaser.mView.m_GameRender.SetNeedCallBack_Mogabe_PurchaseFinished(0);
			}

			@Override
			public void onCancel()
			{
				Log.v("Mogabe", "testCreateTransaction cancel");
				UrbanChaser.mView.m_GameRender.SetNeedCallBack_Mogabe_PurchaseFinished(0);
			}

		});

	}

}
