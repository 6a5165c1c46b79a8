// Stand-in for the closed Papaya social SDK jar: its settings.
package com.jalvedex.si;

public class S
{
	/** The Papaya server's base URL; the host sets it to the server it runs (host.PapayaServer). */
	public static String cR;
}
