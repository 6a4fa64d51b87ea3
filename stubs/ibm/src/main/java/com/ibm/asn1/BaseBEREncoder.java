// Replacement for IBM's ASN.1 library (com.ibm.asn1), written from the calls the Security library makes.
package com.ibm.asn1;

import java.io.ByteArrayOutputStream;

/**
 * Writes identifier and length octets: definite lengths in the fewest octets.
 */
public abstract class BaseBEREncoder implements ASN1Encoder {
    /** One whole element: identifier, length, contents. */
    protected static byte[] tlv(int tag, boolean constructed, byte[] contents) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(contents.length + 8);
        int number = ASN1Tag.number(tag);
        int first = (ASN1Tag.tagClass(tag) << 6) | (constructed ? 0x20 : 0);
        if (number < 31) {
            out.write(first | number);
        } else {
            out.write(first | 0x1F);
            int groups = (32 - Integer.numberOfLeadingZeros(number) + 6) / 7;
            for (int g = groups - 1; g >= 0; g--) {
                out.write(((number >>> (7 * g)) & 0x7F) | (g > 0 ? 0x80 : 0));
            }
        }
        int len = contents.length;
        if (len < 0x80) {
            out.write(len);
        } else {
            int octets = (32 - Integer.numberOfLeadingZeros(len) + 7) / 8;
            out.write(0x80 | octets);
            for (int i = octets - 1; i >= 0; i--) {
                out.write(len >>> (8 * i));
            }
        }
        out.write(contents, 0, contents.length);
        return out.toByteArray();
    }
}
