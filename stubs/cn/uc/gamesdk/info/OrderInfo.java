// Stand-in for the closed UC game SDK jar: a paid order.
package cn.uc.gamesdk.info;

public class OrderInfo
{
	private final float orderAmount;

	public OrderInfo(float orderAmount) { this.orderAmount = orderAmount; }

	public float getOrderAmount() { return orderAmount; }
}
