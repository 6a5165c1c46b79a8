package unnamed;

/**
 * outputLength is kept apart from outputBuffer.length, and nothing here keeps the two in step.
 */
abstract class BinaryPacket {
	public int outputLength;
	public byte[] outputBuffer;
}
