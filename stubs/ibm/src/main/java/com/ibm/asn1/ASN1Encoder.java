// Replacement for IBM's ASN.1 library (com.ibm.asn1), written from the calls the Security library makes.
package com.ibm.asn1;

import com.ibm.util.BitString;

import java.math.BigInteger;
import java.util.Calendar;

/**
 * Writes ASN.1 values in order. encodeSequence, encodeSequenceOf, encodeSetOf and encodeExplicit
 * open a constructed element and return a handle that endOf closes; nextIsImplicit gives the next
 * element another tag.
 */
public interface ASN1Encoder {
    int encodeSequence() throws ASN1Exception;

    int encodeSequenceOf() throws ASN1Exception;

    int encodeSetOf() throws ASN1Exception;

    int encodeExplicit(int tag) throws ASN1Exception;

    void endOf(int handle) throws ASN1Exception;

    void nextIsImplicit(int tag);

    /** A CHOICE adds no bytes of its own; the id must be one of the tags. */
    void encodeChoice(int id, int[] tags) throws ASN1Exception;

    /** Whether fields equal to their DEFAULT are written (never, as DER wants). */
    boolean encodeDefault();

    void encodeInteger(BigInteger value) throws ASN1Exception;

    void encodeInteger(int value) throws ASN1Exception;

    void encodeOctetString(byte[] value) throws ASN1Exception;

    void encodeObjectIdentifier(ASN1OID value) throws ASN1Exception;

    void encodeBitString(BitString value) throws ASN1Exception;

    /** Writes an already encoded element as it is. */
    void encodeAny(ASN1Any value) throws ASN1Exception;

    void encodeAny(byte[] encoded) throws ASN1Exception;

    void encodeUTCTime(Calendar value) throws ASN1Exception;

    void encodeGeneralizedTime(Calendar value) throws ASN1Exception;

    void encodePrintableString(String value) throws ASN1Exception;

    void encodeT61String(String value) throws ASN1Exception;

    void encodeIA5String(String value) throws ASN1Exception;

    void encodeGeneralString(String value) throws ASN1Exception;
}
