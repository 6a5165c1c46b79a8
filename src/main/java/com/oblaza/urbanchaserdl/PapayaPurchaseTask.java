/*
 * Submits a Papaya payment for a coin or diamond pack and reports the result to the renderer: 1
 * when the payment finishes, 0 when it fails or is closed. The subject and description depend on
 * nCoinDiamond (0 for coins, anything else for diamonds), and the price is derived from nFee.
 */
package com.oblaza.urbanchaserdl;

import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.purchase.PPYPaymentDelegate;
import com.jalvedex.social.PPYSocial;

class PapayaPurchaseTask implements Runnable
{
	private final int nFee;
	private final int nCoinDiamond;
	private final int nProductCount;

	PapayaPurchaseTask(int fee, int coinDiamond, int productCount)
	{
		this.nFee = fee;
		this.nCoinDiamond = coinDiamond;
		this.nProductCount = productCount;
	}

	@Override
	public void run()
	{
		PPYPaymentDelegate paymentDelegate = new PPYPaymentDelegate()
		{
			@Override
			public void onPaymentFinished(PPYPayment payment)
			{
				UrbanChaser.mView.m_GameRender.SetNeedCallBack_Papaya_PurchaseFinished(1);
			}

			@Override
			public void onPaymentFailed(PPYPayment payment, int code, String reason)
			{
				UrbanChaser.mView.m_GameRender.SetNeedCallBack_Papaya_PurchaseFinished(0);
			}

			@Override
			public void onPaymentClosed(PPYPayment payment)
			{
				UrbanChaser.mView.m_GameRender.SetNeedCallBack_Papaya_PurchaseFinished(0);
			}

		};

		// The price is nFee times 300, so an nFee of 2 gives a price of 600.
		int price = nFee * 300;

		String szSubject;
		String szDesc;
		if (nCoinDiamond == 0)
		{
			szSubject = "Coins";
			szDesc = "Get more coins to buy cars, tracks, upgrade... now!";
		}
		else
		{
			szSubject = "Diamonds";
			szDesc = "Get more diamonds to buy cars, tracks, upgrade... now!";
		}

		// Appends the character with code 0xD7 and then the pack count. For example, count 5 gives
		// "Coins", that character, then "5".
		szSubject = szSubject + (char) 0xD7 + nProductCount;

		PPYPayment purchaseInfo = new PPYPayment(szSubject, szDesc, price, null, paymentDelegate);

		PPYSocial.addPayment(UrbanChaser.mThis, purchaseInfo);

	}

}
