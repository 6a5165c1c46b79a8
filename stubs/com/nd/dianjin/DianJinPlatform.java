// Stand-in for the closed DianJin offer-wall SDK jar. Its offer wall and server are not rebuilt: the
// player's points are held here (none, as no offer can be completed), and a spend is paid only out of them.
package com.nd.dianjin;

import android.content.Context;

import com.nd.dianjin.webservice.WebServiceListener;

public class DianJinPlatform
{
	private static float balance;

	public static void getBalance(Context ctx, WebServiceListener<Float> listener)
	{
		listener.onResponse(0, balance);
	}

	public static void consume(Context ctx, float amount, WebServiceListener<Integer> listener)
	{
		if (amount > balance)
		{
			listener.onResponse(6001, null); // not enough points
			return;
		}
		balance -= amount;
		listener.onResponse(0, (int) balance);
	}
}
