// Replacement for IBM's ASN.1 library (com.ibm.asn1), written from the calls the Security library makes.
package com.ibm.asn1;

/**
 * Thrown when a value cannot be encoded or the input is not the expected ASN.1.
 */
public class ASN1Exception extends Exception {
    public ASN1Exception(String message) {
        super(message);
    }

    public ASN1Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
