// Replacement for IBM's ASN.1 library (com.ibm.asn1), written from the calls the Security library makes.
package com.ibm.asn1;

/**
 * Distinguished encoding: definite minimal lengths (as BEREncoder) and SET OF elements sorted
 * by their encodings.
 */
public class DEREncoder extends BEREncoder {
    public DEREncoder() {
    }

    protected boolean sortSets() {
        return true;
    }
}
