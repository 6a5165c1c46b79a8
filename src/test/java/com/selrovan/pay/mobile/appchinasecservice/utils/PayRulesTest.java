package com.selrovan.pay.mobile.appchinasecservice.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {
	@Test
	public void desRoundTripNeedsThePageKey() {
		int key = DesProxy.d();
		String sealed = DesProxy.encrypt("secret-pwd", key);
		assertNotEquals("secret-pwd", sealed);
		assertEquals("secret-pwd", DesProxy.decrypt(sealed, key));
		assertNotEquals("secret-pwd", DesProxy.decrypt(sealed, key == 10000000 ? 10000001 : 10000000));
	}

	@Test
	public void carrierComesFromTheImsiNetworkCode() {
		assertTrue(DeviceUtil.isChinaMobile("460021234567890"));
		assertTrue(DeviceUtil.isChinaUnicom("460011234567890"));
		assertTrue(DeviceUtil.isChinaTelecom("460031234567890"));
		assertFalse(DeviceUtil.isChinaMobile("460011234567890"));
		assertFalse(DeviceUtil.isChinaUnicom("310260000000000"));
	}

	@Test
	public void amountsDropOnlyFractionalZeros() {
		assertEquals("10", AmountUtil.trimTrailingZeros("10.0"));
		assertEquals("2.5", AmountUtil.trimTrailingZeros("2.50"));
		assertEquals("100", AmountUtil.trimTrailingZeros("100"));
		assertEquals("5", AmountUtil.formatAmount(500, ""));
		assertEquals("12.34\u5143", AmountUtil.formatAmount(1234, "\u5143"));
	}
}
