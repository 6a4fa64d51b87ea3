// Replacement for IBM's ASN.1 library (com.ibm.asn1), written from the calls the Security library makes.
package com.ibm.asn1;

import com.ibm.util.BitString;

import java.math.BigInteger;
import java.util.Calendar;

/**
 * Reads ASN.1 values in order. decodeSequence, decodeSequenceOf, decodeSetOf and decodeExplicit
 * enter a constructed element and return a handle; endOf(handle) is true (and leaves the
 * element) once it has no more contents. nextIsOptional / nextIsDefault are true when the next
 * element does not carry the tag, or the enclosing element has ended; they read nothing.
 */
public interface ASN1Decoder {
    int decodeSequence() throws ASN1Exception;

    int decodeSequenceOf() throws ASN1Exception;

    int decodeSetOf() throws ASN1Exception;

    int decodeExplicit(int tag) throws ASN1Exception;

    boolean endOf(int handle) throws ASN1Exception;

    void nextIsImplicit(int tag);

    boolean nextIsOptional(int tag) throws ASN1Exception;

    boolean nextIsDefault(int tag) throws ASN1Exception;

    /** The entry of tags that the next element carries. */
    int decodeChoice(int[] tags) throws ASN1Exception;

    BigInteger decodeInteger() throws ASN1Exception;

    byte[] decodeOctetString() throws ASN1Exception;

    ASN1OID decodeObjectIdentifier() throws ASN1Exception;

    BitString decodeBitString() throws ASN1Exception;

    /** The next element whole, tag and length included. */
    ASN1Any decodeAny() throws ASN1Exception;

    Calendar decodeUTCTime() throws ASN1Exception;

    Calendar decodeGeneralizedTime() throws ASN1Exception;

    String decodePrintableString() throws ASN1Exception;

    String decodeT61String() throws ASN1Exception;

    String decodeIA5String() throws ASN1Exception;

    String decodeGeneralString() throws ASN1Exception;
}
