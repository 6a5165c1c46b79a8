// Stand-in for the closed Papaya social SDK jar: an Alipay order.
package com.jalvedex.si;

import java.util.Locale;

public class PayOrder
{
	private final float price;
	private final String title, description;

	public PayOrder(float price, String title, String description)
	{
		this.price = price;
		this.title = title;
		this.description = description;
	}

	public String getInfo()
	{
		return String.format(Locale.US, "subject=\"%s\"&body=\"%s\"&total_fee=\"%.2f\"", title, description, price);
	}
}
