// Replacement for IBM's utility library (com.ibm.util), written from the calls the Security library makes.
package com.ibm.util;

/**
 * BIT STRING value: the octets and how many bits of the last one are unused.
 */
public class BitString {
    private final byte[] value;
    private final int unusedBits;

    public BitString(byte[] value, int unusedBits) {
        this.value = value;
        this.unusedBits = unusedBits;
    }

    public byte[] getValue() {
        return value;
    }

    public int getUnusedBits() {
        return unusedBits;
    }

    /** The bit count and the octets in hexadecimal. */
    public String toString() {
        return (value.length * 8 - unusedBits) + " bits " + Hex.toString(value);
    }
}
