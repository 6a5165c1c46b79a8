// Stand-in for the closed Papaya social SDK jar: the application context that the SDK is started with.
package com.jalvedex.si;

import android.content.Context;

public class ContextHolder
{
	private static Context context;

	public static void setApplicationContext(Context ctx)
	{
		context = ctx.getApplicationContext();
	}

	public static Context getApplicationContext()
	{
		return context;
	}
}
