// Stand-in for the closed Papaya social SDK jar: the signed-in player. Papaya's sign-in is not rebuilt,
// so the session keeps the id it starts with.
package com.jalvedex.social;

public class PPYSession
{
	private static final PPYSession SESSION = new PPYSession();
	private int uid;

	public static PPYSession getInstance()
	{
		return SESSION;
	}

	public int getUID()
	{
		return uid;
	}
}
