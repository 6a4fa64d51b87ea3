// Replacement for IBM's utility library (com.ibm.util), written from the calls the Security library makes.
package com.ibm.util;

/**
 * Bytes as hexadecimal text, two upper-case digits a byte.
 */
public final class Hex {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private Hex() {
    }

    public static String toString(byte[] data) {
        return toString(data, 0, data.length);
    }

    public static String toString(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            sb.append(DIGITS[(data[i] >> 4) & 0xF]).append(DIGITS[data[i] & 0xF]);
        }
        return sb.toString();
    }
}
