package com.melbevan.it.util;

/**
 * Text helpers.
 */
public class TextUtil {
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private TextUtil() {}

	/**
	 * Returns the bytes as hexadecimal text, two upper-case digits a byte, with no separators.
	 * @param data bytes to show
	 * @return hex text
	 */
	public static String toHex(byte[] data) {
		// data must not be null. An empty array gives an empty string.
		StringBuffer sb = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// Masking after the shift drops the sign bits of a negative byte. For example,
			// (byte)0xAB gives A and then B.
			sb.append(HEX_DIGITS[(data[i] >> 4) & 0xF]);
			sb.append(HEX_DIGITS[data[i] & 0xF]);
		}
		return sb.toString();
	}
}
