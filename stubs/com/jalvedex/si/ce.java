// Stand-in for the closed Papaya social SDK jar: screen sizes, and its sign-up screen, which is not
// rebuilt (the stand-in only logs the prompt).
package com.jalvedex.si;

import android.content.Context;
import android.content.res.Resources;

public class ce
{
	public static int rp(int dp)
	{
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static void showRegister(Context ctx, int from, boolean cancelable)
	{
		bV.w("sign-up prompt (from %d) not shown by the stand-in", from);
	}
}
