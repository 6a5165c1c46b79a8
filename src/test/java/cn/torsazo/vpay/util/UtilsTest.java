package cn.torsazo.vpay.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.Base64;
import unnamed.PluginInfoHolder;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private static final byte[] KEY = "0123456789abcdefghijklmnopq".getBytes();

	@Test
	public void tripleDesRoundTripsAndRefusesAWrongKey() {
		String sealed = Utils.encrypt("13800000000", KEY);
		assertArrayEquals("13800000000".getBytes(), Utils.decrypt(Base64.decode(sealed, 0), KEY));
		assertEquals(0, Utils.decrypt(Base64.decode(sealed, 0), "zyxwvutsrqponmlkjihgfedcba".getBytes()).length);
	}

	@Test
	public void digestIsBase64OfMd5() {
		assertEquals("kAFQmDzST7DWlj99KOF/cg==", Utils.digest("abc"));
		assertEquals("YWJj\n", Base64.encodeToString("abc".getBytes(StandardCharsets.UTF_8), 0));
	}

	@Test
	public void amountsAreShownInYuan() {
		assertEquals("12.05", MicopaymentGlobalInfo.formatAmount("1205"));
		assertEquals("0.07", MicopaymentGlobalInfo.formatAmount("7"));
	}

	@Test
	public void resultXmlCarriesTheOrderAndOutcome() {
		MicopaymentGlobalInfo.orderNoText = "O1";
		MicopaymentGlobalInfo.payResult = "2";
		assertTrue(MicopaymentGlobalInfo.buildResult().contains("<merchantOrderId>O1</merchantOrderId><merchantOrderTime>"));
		assertTrue(MicopaymentGlobalInfo.buildResult().contains("<payResult>2</payResult>"));
		PluginInfoHolder refused = new PluginInfoHolder();
		refused.setRemark("0001");
		refused.setPluginSerialNo("refused");
		MicopaymentGlobalInfo.payOrderData = refused;
		assertTrue(MicopaymentGlobalInfo.buildPayResultXml().contains("<payResult>0</payResult><respCode>0001</respCode><respDesc>refused</respDesc>"));
	}
}
