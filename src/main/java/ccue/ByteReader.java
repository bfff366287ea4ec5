/*
 * Each 32-bit value is built from two 16-bit reads, at offset and at offset+2.
 */
package ccue;

/** Little-endian reads from a byte array. */
public abstract class ByteReader {
    public static int readUnsignedShort(byte[] bytes, int offset) {
        int low = bytes[offset] & 0xff;
        return (bytes[offset + 1] & 0xff) << 8 | low;
    }

    public static long readUnsignedInt(byte[] bytes, int offset) {
        int low = readUnsignedShort(bytes, offset);
        // The long mask keeps high values positive: four 0xff bytes give 4294967295, not -1.
        return (readUnsignedShort(bytes, offset + 2) << 16 | low) & 0xffffffffL;
    }
}
