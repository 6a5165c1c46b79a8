package alipay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlipayWrapperTest
{
	@Test
	public void handsOrderToPaymentClient()
	{
		new AlipayWrapper().start("6", "Coins", "More coins");
		assertEquals("order not paid: subject=\"Coins\"&body=\"More coins\"&total_fee=\"6.00\"",
				ShadowLog.getLogsForTag("PaymentClient").get(0).msg);
	}

	@Test(expected = NumberFormatException.class)
	public void priceThatIsNotANumberFails()
	{
		new AlipayWrapper().start("six", "Coins", "More coins");
	}
}
