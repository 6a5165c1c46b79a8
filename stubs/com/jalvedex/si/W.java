// Stand-in for the closed Papaya social SDK jar: finds the SDK's drawables (named with its "ppy_" prefix).
package com.jalvedex.si;

import android.content.Context;

public class W
{
	public static int drawableID(String name)
	{
		Context ctx = ContextHolder.getApplicationContext();
		return ctx.getResources().getIdentifier("ppy_" + name, "drawable", ctx.getPackageName());
	}
}
