// Replacement for IBM's ASN.1 library (com.ibm.asn1), written from the calls the Security library makes.
package com.ibm.asn1;

/**
 * A value that writes itself to an encoder and reads itself from a decoder.
 */
public interface ASN1Type {
    void encode(ASN1Encoder enc) throws ASN1Exception;

    void decode(ASN1Decoder dec) throws ASN1Exception;
}
