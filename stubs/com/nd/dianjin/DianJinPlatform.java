// Stand-in for the closed DianJin offer-wall SDK jar. Its offer wall and server are not rebuilt: the
// player's points are held here (none, as no offer can be completed; only a test's own call gives some),
// and a spend is paid only out of them.
package com.nd.dianjin;

import android.content.Context;

import com.nd.dianjin.webservice.WebServiceListener;

public class DianJinPlatform
{
	public static float balance;

	public static void getBalance(Context ctx, WebServiceListener<Float> listener)
	{
		listener.onResponse(0, balance);
	}

	public static void consume(Context ctx, float amount, WebServiceListener<Integer> listener)
	{
		if (amount < 0 || amount > balance)
		{
			listener.onResponse(6001, null); // a spend that cannot be made out of the points held
			return;
		}
		balance -= amount;
		listener.onResponse(0, (int) balance);
	}
}
