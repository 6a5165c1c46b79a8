package unnamed;

/**
 * length is kept apart from data.length, and nothing here keeps the two in step.
 */
abstract class BinaryPacket {
	public int length;
	public byte[] data;
}
