package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Utilities for encoding and decoding the Base64 representation of binary data.
 */
public class Base64 {
	/**
	 * Static utility; no instances.
	 */
	private Base64() {
	}

	/**
	 * Base64-encode the given data and return a newly allocated String with the
	 * result.
	 * 
	 * @param input
	 *            the data to encode
	 * @param flags
	 *            controls certain features of the encoded output.
	 */
	public static String encodeToString(byte[] input, int flags) {
		try {
			return new String(encode(input, flags), "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			// US-ASCII is guaranteed to be available.
			throw new AssertionError(e);
		}
	}

	/**
	 * Decode the Base64-encoded data in input and return the data in a new byte
	 * array.
	 * 
	 * @param str
	 *            the input String to decode, which is converted to bytes using
	 *            the default charset
	 * @param flags
	 *            controls certain features of the decoded output.
	 * 
	 * @throws IllegalArgumentException
	 *             if the input is not valid Base64
	 */
	public static byte[] decode(String str, int flags) {
		return decode(str.getBytes(), flags);
	}

	/**
	 * Decode the Base64-encoded data in input and return the data in a new byte
	 * array.
	 * 
	 * @param input
	 *            the input array to decode
	 * @param flags
	 *            controls certain features of the decoded output.
	 * 
	 * @throws IllegalArgumentException
	 *             if the input is not valid Base64
	 */
	public static byte[] decode(byte[] input, int flags) {
		// A null input throws NullPointerException.
		return decodeBytes(input, 0, input.length, flags);
	}

	/**
	 * Decode the Base64-encoded data in input and return the data in a new byte
	 * array.
	 * 
	 * @param input
	 *            the data to decode
	 * @param offset
	 *            the position within the input array at which to start
	 * @param len
	 *            the number of bytes of input to decode
	 * @param flags
	 *            controls certain features of the decoded output.
	 * 
	 * @throws IllegalArgumentException
	 *             if the input is not valid Base64
	 */
	public static byte[] decodeBytes(byte[] input, int offset, int len, int flags) {
		// Allocate space for the most data the input could represent.
		// (It could contain less if it contains whitespace, etc.)
		Base64Decoder decoder = new Base64Decoder(flags, new byte[len * 3 / 4]);

		// With finish set to true, the input must be complete. Invalid input makes this throw
		// IllegalArgumentException.
		if (!decoder.process(input, offset, len, true)) {
			throw new IllegalArgumentException("bad base-64");
		}

		// Maybe we got lucky and allocated exactly enough output space.
		if (decoder.outputLength == decoder.outputBuffer.length) {
			return decoder.outputBuffer;
		}

		// Need to shorten the array, so allocate a new one of the
		// right size.
		byte[] temp = new byte[decoder.outputLength];
		// The buffer assumes no padding. For example, "QQ==" gets a 3-byte buffer but decodes to 1
		// byte, so the result is copied into a 1-byte array.
		System.arraycopy(decoder.outputBuffer, 0, temp, 0, decoder.outputLength);
		return temp;
	}

	/**
	 * Base64-encode the given data and return a newly allocated byte[] with the
	 * result.
	 * 
	 * @param input
	 *            the data to encode
	 * @param flags
	 *            controls certain features of the encoded output.
	 */
	public static byte[] encode(byte[] input, int flags) {
		return encodeBytes(input, 0, input.length, flags);
	}

	/**
	 * Base64-encode the given data and return a newly allocated byte[] with the
	 * result.
	 * 
	 * @param input
	 *            the data to encode
	 * @param offset
	 *            the position within the input array at which to start
	 * @param len
	 *            the number of bytes of input to encode
	 * @param flags
	 *            controls certain features of the encoded output.
	 */
	public static byte[] encodeBytes(byte[] input, int offset, int len, int flags) {
		Base64Encoder encoder = new Base64Encoder(flags, null);

		// Compute the exact length of the array we will produce.
		int output_len = len / 3 * 4;

		// Account for the tail of the data and the padding bytes, if any.
		if (encoder.padding) {
			// With padding, any remainder becomes a full 4-char group: 5 bytes give 4 + 4 = 8
			// chars.
			if (len % 3 > 0) {
				output_len += 4;
			}
		} else {
			// Without padding, 1 leftover byte needs 2 chars and 2 leftover bytes need 3: 5 bytes
			// give 4 + 3 = 7 chars.
			switch (len % 3) {
			case 0:
				break;
			case 1:
				output_len += 2;
				break;
			case 2:
				output_len += 3;
				break;
			}
		}

		// Account for the newlines, if any.
		if (encoder.lineWrap && len > 0) {
			// Adds one line break per started 57-byte input block (76 output chars). For example,
			// 58 bytes give 2 breaks, taking 4 bytes with CRLF.
			output_len += (((len - 1) / 57) + 1) * (encoder.useCrlf ? 2 : 1);
		}

		encoder.outputBuffer = new byte[output_len];

		// Do the encoding.
		encoder.process(input, offset, len, true);
		// Checks the precomputed length, but only when assertions are enabled.
		assert encoder.outputLength == output_len;

		return encoder.outputBuffer;
	}

}
