// Stand-in for the closed Papaya social SDK jar and the Papaya store behind it. The player's papayas are
// held here: none, as the stand-in sells none; only a test's own call may give some. A payment is made
// out of them or fails.
package com.jalvedex.social;

import android.content.Context;
import android.util.Log;

import com.jalvedex.purchase.PPYPayment;

public class PPYSocial
{
	/** Told of session and score changes, which the stand-in never has. */
	public interface Delegate
	{
		void onSessionUpdated();

		void onScoreUpdated();
	}

	public static int papayas;

	public static void addDelegate(Delegate delegate)
	{
		// Nothing to tell it: the stand-in has no session or score changes.
	}

	public static void addPayment(Context ctx, PPYPayment payment)
	{
		if (payment.getPrice() > papayas)
		{
			Log.v("PPYSocial", "payment for " + payment.getName() + " failed: " + papayas + " papayas");
			payment.getDelegate().onPaymentFailed(payment, -1, "not enough papayas");
			return;
		}
		papayas -= payment.getPrice();
		payment.getDelegate().onPaymentFinished(payment);
	}
}
