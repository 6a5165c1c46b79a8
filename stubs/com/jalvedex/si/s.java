// Stand-in for the closed Papaya social SDK jar: opens a page of the Papaya server.
package com.jalvedex.si;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class s
{
	public static void openPRIALink(Context ctx, String link, String title)
	{
		ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(S.cR + link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
