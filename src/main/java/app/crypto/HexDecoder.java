/*
 * Turns a hex string into bytes, two characters per byte, accepting upper- or lower-case letters.
 */
package app.crypto;

public class HexDecoder {
	public static byte[] decodeHex(String value) {
		// An odd trailing character is ignored; e.g. "ABC" yields the single byte 0xAB.
		int length = value.length() / 2;
		byte[] bytes = new byte[length];
		for (int index = 0; index < length; index++) {
			char first = value.charAt(index * 2);
			char second = value.charAt(index * 2 + 1);
			int high = first >= '0' && first <= '9' ? first - '0'
					: (first >= 'A' && first <= 'F' ? 10 + (first - 'A') : first >= 'a' && first <= 'f' ? 10 + (first - 'a') : first);
			int low = second >= '0' && second <= '9' ? second - '0'
					: (second >= 'A' && second <= 'F' ? 10 + (second - 'A') : second >= 'a' && second <= 'f' ? 10 + (second - 'a') : second);
			// E.g. 'f','0' gives 15 << 4 + 0 = 240, stored as byte -16.
			bytes[index] = (byte) ((high << 4) + low);
		}
		return bytes;
	}
}
