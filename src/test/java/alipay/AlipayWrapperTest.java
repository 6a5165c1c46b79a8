/*
 * Checks that starting a payment through the wrapper with three strings writes exactly one log
 * line under the PaymentClient tag.
 */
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
		assertEquals(1, ShadowLog.getLogsForTag("PaymentClient").size());
	}
}
