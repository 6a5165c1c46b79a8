// Stand-in for the Alipay client that the closed Papaya social SDK jar hands orders to. Alipay is not
// rebuilt: an order is never paid.
package com.jalvedex.si;

import android.content.Context;
import android.util.Log;

public class PaymentClient
{
	public void pay(String orderInfo, Context ctx)
	{
		Log.v("PaymentClient", "order not paid: " + orderInfo);
	}
}
