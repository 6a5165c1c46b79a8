// Stand-in for the closed Amazon in-app purchasing (v1) jar: a product of the store's catalog.
package com.amazon.inapp.purchasing;

public class Item
{
	public enum ItemType { ENTITLED, SUBSCRIPTION, CONSUMABLE }

	private final String sku, title, price, description;
	private final ItemType itemType;

	public Item(String sku, ItemType itemType, String price, String title, String description)
	{
		this.sku = sku;
		this.itemType = itemType;
		this.price = price;
		this.title = title;
		this.description = description;
	}

	public String getSku() { return sku; }
	public ItemType getItemType() { return itemType; }
	public String getPrice() { return price; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }
}
