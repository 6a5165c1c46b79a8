// Stand-in for the closed Papaya social SDK jar: whether the device can reach the Papaya server.
package com.jalvedex.si;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class br
{
	private static final br INSTANCE = new br();

	public static br getInstance()
	{
		return INSTANCE;
	}

	public boolean isConnected()
	{
		Context ctx = ContextHolder.getApplicationContext();
		NetworkInfo net = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return net != null && net.isConnected();
	}
}
