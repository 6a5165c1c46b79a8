// Stand-in for the closed Papaya social SDK jar: a payment method that the SDK starts.
package com.jalvedex.si;

public abstract class PayWrapper
{
	public abstract void start(String price, String title, String description);
}
