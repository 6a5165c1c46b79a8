/*
 * Encodes a whole slice in one call with the JDK encoder and then copies it into the caller's
 * buffer, adding line breaks itself, because the JDK encoder never wraps lines.
 */
package unnamed;

/**
 * Base64 encoder behind {@link Base64}: flags NO_PADDING 1, NO_WRAP 2, CRLF 4, URL_SAFE 8; a
 * wrapped output ends every 76 characters, and the whole, with a line break.
 */
class Base64Encoder extends BinaryPacket {
	final boolean padding;
	final boolean lineWrap;
	final boolean useCrlf;
	private final boolean urlSafe;

	Base64Encoder(int flags, byte[] output) {
		// Flags 1 and 2 switch features off, so flags 0 gives padded output that is wrapped with
		// LF line breaks.
		padding = (flags & 1) == 0;
		lineWrap = (flags & 2) == 0;
		useCrlf = (flags & 4) != 0;
		urlSafe = (flags & 8) != 0;
		outputBuffer = output;
	}

	boolean process(byte[] input, int offset, int len, boolean finish) {
		java.util.Base64.Encoder encoder = urlSafe ? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
		if (!padding) {
			encoder = encoder.withoutPadding();
		}
		byte[] in = new byte[len];
		System.arraycopy(input, offset, in, 0, len);
		byte[] text = encoder.encode(in);
		outputLength = 0;
		for (int i = 0; i < text.length; i++) {
			outputBuffer[outputLength++] = text[i];
			// The || ensures exactly one break at the end: 57 input bytes give 76 characters and a
			// single break after the last one, while 60 bytes give 80 characters, breaks after
			// characters 76 and 80, 82 bytes in all (84 with CRLF); empty input writes nothing.
			if (lineWrap && ((i + 1) % 76 == 0 || i == text.length - 1)) {
				// CRLF only matters when wrapping is on; with NO_WRAP no break is written at all.
				if (useCrlf) {
					outputBuffer[outputLength++] = '\r';
				}
				outputBuffer[outputLength++] = '\n';
			}
		}
		return true;
	}
}
