/*
 * Decodes Base 64 text from the wrapped stream four characters at a time into one to three bytes,
 * which read() then returns one per call. A new quartet is read only when that buffer is null or
 * used up. endOfStream records that no further quartet may follow, either because the source ended
 * cleanly or because a padded quartet closed the data. CR and LF are skipped, and any other
 * character outside the alphabet and pad, or a malformed quartet, raises IOException.
 */
package app.util.base64;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class implements an InputStream that converts Base 64 data read from the source InputStream
 * into the raw data this represents.
 */
public final class Base64InputStream extends InputStream {
    private int[] buffer;
    private int bufferPos = 0;
    private boolean endOfStream = false;
    private InputStream in;

    public Base64InputStream(final InputStream in) {
        this.in = in;
    }

    /**
     * Closes the source InputStream.
     */
    @Override
    public final void close() throws IOException {
        in.close();
    }

    /**
     * Returns the next byte from this InputStream.
     */
    @Override
    public final int read() throws IOException {
        // bufferPos equal to the length means every decoded byte of the last quartet has been
        // returned.
        if ((buffer == null) || (bufferPos == buffer.length)) {
            if (endOfStream) {
                return -1;
            }
            final char[] base64Buffer = new char[4];
            int matchedCount = 0;
            for (;;) {
                int v = in.read();
                if (v == -1) {
                    // A source end on a quartet boundary ends decoding cleanly, while an end after
                    // one to three characters of a quartet is an error.
                    if (matchedCount == 0) {
                        buffer = new int[0];
                        endOfStream = true;
                        break;
                    } else {
                        throw new IOException("Bad base64 stream");
                    }
                }
                char c = (char) v;
                if ((Base64Chars.alphabet.indexOf(c) != -1) || (c == Base64Chars.pad)) {
                    base64Buffer[matchedCount++] = c;
                } else if ((c == '\r') || (c == '\n')) {
                    // Ignore CR and LF
                } else {
                    throw new IOException("Bad base64 stream");
                }
                // Reading continues until four accepted characters are held. Skipped CR and LF do
                // not count toward the four.
                if (matchedCount < 4) {
                    continue;
                }
                boolean fillFound = false;
                // Once a pad appears, every later character in the quartet must also be pad, so
                // pad in the third place with a non-pad fourth is rejected.
                for (int i = 0; i < 4; i++) {
                    if (base64Buffer[i] != Base64Chars.pad) {
                        if (fillFound) {
                            throw new IOException("Bad base64 stream");
                        }
                    } else if (!fillFound) {
                        fillFound = true;
                    }
                }
                int bytesOut;
                // Two pads leave one byte and one pad leaves two. After a padded quartet the very
                // next source byte must be end of stream, so even a trailing CR or LF is rejected.
                if (base64Buffer[3] == Base64Chars.pad) {
                    if (in.read() != -1) {
                        throw new IOException("Bad base64 stream");
                    }
                    endOfStream = true;
                    bytesOut = (base64Buffer[2] == Base64Chars.pad) ? 1 : 2;
                } else {
                    bytesOut = 3;
                }
                int charMap = 0;
                // Each alphabet index fills 6 bits, with the first character highest and pads
                // adding zero. Indices 1, 2, 3, 4 give 270532, which splits into the bytes 4, 32,
                // 196.
                for (int i = 0; i < 4; i++) {
                    if (base64Buffer[i] != Base64Chars.pad) {
                        charMap |= Base64Chars.alphabet.indexOf(base64Buffer[i]) << ((3 - i) * 6);
                    }
                }
                buffer = new int[bytesOut];
                for (int i = 0; i < bytesOut; i++) {
                    buffer[i] = (charMap >>> ((2 - i) * 8)) & 0xFF;
                }
                break;
            }
            // Only the clean-end path leaves an empty buffer. Nulling it sends later calls to the
            // endOfStream check, so they keep returning -1.
            if (buffer.length == 0) {
                buffer = null;
                return -1;
            }
            bufferPos = 0;
        }
        return buffer[bufferPos++];
    }
}
