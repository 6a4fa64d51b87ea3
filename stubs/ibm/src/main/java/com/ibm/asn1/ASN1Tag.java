// Replacement for IBM's ASN.1 library (com.ibm.asn1), written from the calls the Security library makes.
package com.ibm.asn1;

/**
 * A tag is one int: the class (0 universal, 1 application, 2 context, 3 private) in the top two
 * bits and the tag number below, so a universal tag is its own number.
 */
public final class ASN1Tag {
    private ASN1Tag() {
    }

    public static int makeTag(int tagClass, int number) {
        return (tagClass << 30) | number;
    }

    static int tagClass(int tag) {
        return tag >>> 30;
    }

    static int number(int tag) {
        return tag & 0x3FFFFFFF;
    }

    static String toString(int tag) {
        String[] classes = {"UNIVERSAL ", "APPLICATION ", "", "PRIVATE "};
        return "[" + classes[tagClass(tag)] + number(tag) + "]";
    }
}
