// Replacement for IBM's ASN.1 library (com.ibm.asn1), written from the calls the Security library makes.
package com.ibm.asn1;

/**
 * An element in BER (or DER), as produced by an encoder or taken whole from a decoder.
 */
public class BERAny extends ASN1Any {
    /** Wraps one complete encoded element. */
    public BERAny(byte[] encoded) {
        this(encoded, 0, encoded.length);
    }

    public BERAny(byte[] data, int begin, int length) {
        super(data, begin, length);
    }

    public ASN1Decoder getDecoder() {
        return new BERDecoder(data, begin, length);
    }
}
