package app.util.base64;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class implements a OutputStream that encodes Base 64 data as it is written. Specifically
 * this class encodes data written to it into Base 64 map, and writes the resulting Base 64 data to
 * the source OutputStream.
 */
public final class Base64OutputStream extends OutputStream {
    private OutputStream out = null;
    /**
     * Holds up to three pending bytes in bits 23..0, first byte highest; bufferLength counts them,
     * from 0 to 3.
     */
    private int buffer = 0;
    private int bufferLength = 0;
    /**
     * Characters written on the current line. A CRLF goes out before the next group only when
     * lineLength is positive and this count equals it exactly.
     */
    private int lineCount = 0;
    private int lineLength = 0;

    /**
     * Construct a Base64OutputStream wrapping the provided OutputStream.
     * 
     * @param out
     *            The OutputStream to write to
     */
    public Base64OutputStream(final OutputStream out) {
        this.out = out;
        this.lineLength = 0;
    }

    /**
     * Encodes the contents of the 'buffer' and 'bufferLength' fields as Base 64 data, writing the
     * resulting data to the source OutputStream and resets the buffer.
     * 
     * @throws IOException
     */
    protected final void encodeBuffer() throws IOException {
        if (bufferLength > 0) {
            if ((lineLength > 0) && (lineCount == lineLength)) {
                out.write("\r\n".getBytes());
                lineCount = 0;
            }

            // Each character takes six bits of the 24-bit group. Shifting left and then unsigned
            // right by 26 isolates those bits, highest group first.
            char c1 = Base64Chars.alphabet.charAt(buffer << 8 >>> 26);
            char c2 = Base64Chars.alphabet.charAt(buffer << 14 >>> 26);
            // One buffered byte gives two characters and two pads; two bytes give three characters
            // and one pad.
            char c3 = (bufferLength < 2) ? Base64Chars.pad : Base64Chars.alphabet.charAt(buffer << 20 >>> 26);
            char c4 = (bufferLength < 3) ? Base64Chars.pad : Base64Chars.alphabet.charAt(buffer << 26 >>> 26);

            out.write(c1);
            out.write(c2);
            out.write(c3);
            out.write(c4);
            lineCount += 4;

            bufferLength = 0;
            buffer = 0;
        }
    }

    /**
     * Encodes the buffered data to the source OutputStream and closes the source OutputStream.
     * 
     * @throws IOException
     */
    @Override
    public final void close() throws IOException {
        // A partial group is flushed with padding before closing, so the output ends on a whole
        // four-character group.
        encodeBuffer();
        out.close();
    }

    /**
     * Encodes the byte into the internal buffer and encodes the buffer into Base 64 if the min
     * number of bytes have been buffered.
     * 
     * @throws IOException
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public final void write(final int b) throws IOException {
        // Only the low eight bits are kept. The shift is 16, 8 and then 0 for the first, second
        // and third byte.
        buffer |= (b & 0xFF) << (16 - (bufferLength * 8));
        bufferLength++;
        if (bufferLength == 3) {
            encodeBuffer();
        }
    }
}
