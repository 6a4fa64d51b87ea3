// Replacement for IBM's ASN.1 library (com.ibm.asn1), written from the calls the Security library makes.
package com.ibm.asn1;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * OBJECT IDENTIFIER. Equal when the dotted forms are equal; a named constant also names decoded
 * identifiers with the same value when they are printed.
 */
public class ASN1OID {
    private static final Map<String, String> NAMES = new ConcurrentHashMap<>();

    private final String name;
    private final String dotted;

    public ASN1OID(String name, String dotted) {
        this.dotted = dotted;
        contents(dotted); // rejects a malformed value early
        if (name != null) {
            NAMES.putIfAbsent(dotted, name);
        }
        this.name = name;
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        enc.encodeObjectIdentifier(this);
    }

    /** Content octets: the first two arcs as 40 * a + b, every arc in base 128. */
    static byte[] contents(String dotted) {
        String[] parts = dotted.split("\\.");
        if (parts.length < 2) {
            throw new IllegalArgumentException("Not an object identifier: " + dotted);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BigInteger first = new BigInteger(parts[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(parts[1]));
        writeArc(out, first);
        for (int i = 2; i < parts.length; i++) {
            writeArc(out, new BigInteger(parts[i]));
        }
        return out.toByteArray();
    }

    private static void writeArc(ByteArrayOutputStream out, BigInteger arc) {
        int groups = Math.max(1, (arc.bitLength() + 6) / 7);
        for (int g = groups - 1; g >= 0; g--) {
            int bits = arc.shiftRight(7 * g).intValue() & 0x7F;
            out.write(g > 0 ? bits | 0x80 : bits);
        }
    }

    static ASN1OID fromContents(byte[] c) throws ASN1Exception {
        StringBuilder sb = new StringBuilder();
        BigInteger arc = BigInteger.ZERO;
        boolean first = true;
        for (int i = 0; i < c.length; i++) {
            arc = arc.shiftLeft(7).or(BigInteger.valueOf(c[i] & 0x7F));
            if ((c[i] & 0x80) != 0) {
                if (i == c.length - 1) {
                    throw new ASN1Exception("Truncated object identifier");
                }
                continue;
            }
            if (first) {
                int a = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
                sb.append(a).append('.').append(arc.subtract(BigInteger.valueOf(40L * a)));
                first = false;
            } else {
                sb.append('.').append(arc);
            }
            arc = BigInteger.ZERO;
        }
        if (first) {
            throw new ASN1Exception("Empty object identifier");
        }
        String dotted = sb.toString();
        return new ASN1OID(NAMES.get(dotted), dotted);
    }

    String dotted() {
        return dotted;
    }

    public boolean equals(Object o) {
        return o instanceof ASN1OID && ((ASN1OID) o).dotted.equals(dotted);
    }

    public int hashCode() {
        return dotted.hashCode();
    }

    public String toString() {
        return name == null ? dotted : name + " (" + dotted + ")";
    }
}
