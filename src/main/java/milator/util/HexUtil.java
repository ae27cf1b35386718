/*
 * Formats a byte array as hex text, high nibble first; an empty array gives an empty string.
 */
package milator.util;

public class HexUtil {
	/** Lower-case hex digits, two a byte. */
	public static String toHex(byte[] bytes) {
		StringBuffer buf = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Masking after the shift drops sign extension: byte -1 (0xFF) gives "ff".
			buf.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16));
			buf.append(Character.forDigit(bytes[i] & 0xF, 16));
		}
		return buf.toString();
	}
}
