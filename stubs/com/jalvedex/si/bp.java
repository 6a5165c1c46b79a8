// Stand-in for the closed Papaya social SDK jar: its counters. The stand-in counts no sessions.
package com.jalvedex.si;

public class bp
{
	private static final bp INSTANCE = new bp();

	public int jn;

	public static bp getInstance()
	{
		return INSTANCE;
	}
}
