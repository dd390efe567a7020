/*
 * Packs four bytes, most significant first, into one int.
 */
package app.crypto;

public class ByteUtils {
	public static int packInt(byte high, byte mid, byte low, byte end) {
		// The top byte needs no mask because its sign-extended bits are shifted out past bit 31.
		return high << 24 | (mid & 0xff) << 16 | (low & 0xff) << 8
				| end & 0xff;
	}

	public static int packBytes(byte[] bytes) {
		return packInt(bytes[0], bytes[1], bytes[2], bytes[3]);
	}
}
