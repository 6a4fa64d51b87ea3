/*
 * Carries an object identifier plus an optional value of any ASN.1 type, written as a SEQUENCE
 * whose second element appears only when keyAttr is non-null. Decoding finds out whether that
 * element exists by asking the decoder whether the sequence has already ended after the
 * identifier. Printing shows the identifier and, if present, the value's raw bytes in hex.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Any;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1OID;

import java.io.PrintStream;

public class OtherKeyAttribute implements CMS {

    public ASN1OID keyAttrId;
    public ASN1Any keyAttr = null;

    public OtherKeyAttribute() {
    }

    public OtherKeyAttribute(OtherKeyAttribute arg) {
        // The identifier is shared by reference, while keyAttr is cloned so the copy does not hold
        // the source's ASN1Any object.
        keyAttrId = arg.keyAttrId;
        if (arg.keyAttr != null) {
            keyAttr = (ASN1Any) arg.keyAttr.clone();
        }
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int seq_nr = enc.encodeSequence();
        enc.encodeObjectIdentifier(keyAttrId);
        if (keyAttr != null) {
            enc.encodeAny(keyAttr);
        }
        enc.endOf(seq_nr);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int seq_nr = dec.decodeSequence();
        keyAttrId = dec.decodeObjectIdentifier();
        // endOf returns false while the sequence still has content, so an immediate true means the
        // optional value was left out; the second endOf then closes the sequence in both cases.
        if (!dec.endOf(seq_nr)) {
            keyAttr = dec.decodeAny();
        }
        dec.endOf(seq_nr);

    }

    public void print(PrintStream os, int indent) {
        os.println("{ -- SEQUENCE --");
        for (int ii = 0; ii < indent + 2; ii++) {
            os.print(' ');
        }
        os.print("keyAttrId = ");
        os.print(keyAttrId.toString());
        os.println(',');
        if (keyAttr != null) {
            for (int ii = 0; ii < indent + 2; ii++) {
                os.print(' ');
            }
            os.print("keyAttr = ");
            com.ibm.asn1.ASN1Any attr = keyAttr;

            // Prints only the slice of data that starts at begin and spans length bytes.
            os.print(com.ibm.util.Hex.toString(attr.data, attr.begin, attr.length));
            os.println();
        }
        for (int ii = 0; ii < indent; ii++) {
            os.print(' ');
        }
        os.print('}');
    }

    public void print(PrintStream os) {
        print(os, 0);
    }

    public String toString() {
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        java.io.PrintStream ps = new java.io.PrintStream(baos);
        print(ps);
        ps.close();
        return baos.toString();
    }
}
