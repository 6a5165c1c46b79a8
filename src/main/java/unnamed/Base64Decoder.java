/*
 * Decodes a whole Base64 slice in one call with the JDK decoder, writing into the caller's buffer
 * and reporting bad input as false instead of throwing.
 */
package unnamed;

/**
 * Base64 decoder behind {@link Base64}: skips white space, takes missing padding, and reads the
 * URL-safe alphabet when flag URL_SAFE (8) is set.
 */
class Base64Decoder extends BinaryPacket {
	private final boolean urlSafe;

	Base64Decoder(int flags, byte[] output) {
		urlSafe = (flags & 8) != 0;
		outputBuffer = output;
	}

	boolean process(byte[] input, int offset, int len, boolean finish) {
		// \s drops spaces, tabs, CR and LF, so the line-wrapped output of Base64Encoder decodes as
		// is.
		String text = new String(input, offset, len, java.nio.charset.StandardCharsets.US_ASCII)
				.replaceAll("\\s", "");
		try {
			byte[] out = (urlSafe ? java.util.Base64.getUrlDecoder() : java.util.Base64.getDecoder()).decode(text);
			// outputBuffer must be large enough for the decoded bytes; a short buffer throws
			// IndexOutOfBoundsException rather than returning false.
			System.arraycopy(out, 0, outputBuffer, 0, out.length);
			outputLength = out.length;
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
