// Stand-in for the closed Papaya social SDK jar: its log.
package com.jalvedex.si;

import android.util.Log;

public class bV
{
	private static final String TAG = "Papaya";

	public static void w(String format, Object... args) { Log.w(TAG, String.format(format, args)); }
	public static void d(String format, Object... args) { Log.d(TAG, String.format(format, args)); }
	public static void e(String format, Object... args) { Log.e(TAG, String.format(format, args)); }
}
