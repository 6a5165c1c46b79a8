// Stand-in for the closed Amazon in-app purchasing (v1) jar: the receipt of a paid purchase, for the
// catalog item that was bought (the stand-in sells no subscription periods).
package com.amazon.inapp.purchasing;

public class Receipt
{
	private final Item item;

	Receipt(Item item)
	{
		this.item = item;
	}

	public Item.ItemType getItemType() { return item.getItemType(); }

	public String getSku() { return item.getSku(); }

	/**
	 * Always null in this stub, even for a SUBSCRIPTION item; Amazon's Receipt gives a
	 * subscription's period.
	 */
	public Object getSubscriptionPeriod() { return null; }
}
