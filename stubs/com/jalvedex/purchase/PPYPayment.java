// Stand-in for the closed Papaya social SDK jar: a payment in papayas for a named product (its description
// and payload go to Papaya's screens, which the stand-in does not show).
package com.jalvedex.purchase;

public class PPYPayment
{
	private final String name;
	private final int price;
	private final PPYPaymentDelegate delegate;

	public PPYPayment(String name, String description, int price, Object payload, PPYPaymentDelegate delegate)
	{
		this.name = name;
		this.price = price;
		this.delegate = delegate;
	}

	public String getName() { return name; }
	public int getPrice() { return price; }
	public PPYPaymentDelegate getDelegate() { return delegate; }
}
