// Replacement for IBM's utility library (com.ibm.util.x500name), written from the calls the Security
// library makes; it hands on to javax.security.auth.x500.X500Principal.
package com.ibm.util.x500name;

import com.ibm.asn1.ASN1Exception;

import javax.security.auth.x500.X500Principal;

/**
 * A distinguished name read from its DER encoding. Two names are equal when they match as
 * distinguished names (case and spacing of the values aside).
 */
public class X500Name {
    private final X500Principal principal;

    public X500Name(byte[] der) throws ASN1Exception {
        try {
            principal = new X500Principal(der);
        } catch (IllegalArgumentException e) {
            throw new ASN1Exception("Not a distinguished name: " + e.getMessage(), e);
        }
    }

    public boolean equals(Object o) {
        return o instanceof X500Name && ((X500Name) o).principal.equals(principal);
    }

    public int hashCode() {
        return principal.hashCode();
    }

    /** The name as text, most significant part last ("CN=..., O=..., C=..."). */
    public String toString() {
        return principal.toString();
    }
}
