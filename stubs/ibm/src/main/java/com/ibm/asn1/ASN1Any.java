// Replacement for IBM's ASN.1 library (com.ibm.asn1), written from the calls the Security library makes.
package com.ibm.asn1;

/**
 * An encoded element (tag, length and contents) kept as bytes: data[begin .. begin + length).
 * Decoded values share the decoder's buffer.
 */
public abstract class ASN1Any implements Cloneable {
    public byte[] data;
    public int begin;
    public int length;

    protected ASN1Any(byte[] data, int begin, int length) {
        this.data = data;
        this.begin = begin;
        this.length = length;
    }

    /** A decoder over this element alone. */
    public abstract ASN1Decoder getDecoder();

    /** A copy holding its own bytes. */
    public Object clone() {
        try {
            ASN1Any copy = (ASN1Any) super.clone();
            copy.data = new byte[length];
            System.arraycopy(data, begin, copy.data, 0, length);
            copy.begin = 0;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
