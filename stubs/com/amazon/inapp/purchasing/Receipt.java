// Stand-in for the closed Amazon in-app purchasing (v1) jar: the receipt of a paid purchase, which the
// stand-in never makes.
package com.amazon.inapp.purchasing;

public abstract class Receipt
{
	public abstract Item.ItemType getItemType();

	public abstract String getSku();

	public abstract Object getSubscriptionPeriod();
}
