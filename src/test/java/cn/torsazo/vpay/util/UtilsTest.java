/*
 * Checks two Utils helpers: decrypting with a key other than the one that encrypted gives an empty
 * array, and digest returns a fixed Base64 string for a fixed input.
 */
package cn.torsazo.vpay.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.Base64;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	/** A phone or serial saved under another order's key reads as none: the splash then asks again. */
	@Test
	public void tripleDesGivesNothingForAWrongKey() {
		// encrypt returns Base64 text while decrypt takes raw bytes, so the sealed text is decoded
		// with flags 0 before it is passed back.
		String sealed = Utils.encrypt("13800000000", "0123456789abcdefghijklmnopq".getBytes());
		assertEquals(0, Utils.decrypt(Base64.decode(sealed, 0), "zyxwvutsrqponmlkjihgfedcba".getBytes()).length);
	}

	/** The splash's layout check compares digests of this form with its built-in values. */
	@Test
	public void digestIsBase64OfMd5() {
		assertEquals("kAFQmDzST7DWlj99KOF/cg==", Utils.digest("abc"));
	}
}
