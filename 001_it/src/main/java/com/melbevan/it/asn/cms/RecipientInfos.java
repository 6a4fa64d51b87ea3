/*
 * Holds RecipientInfo objects in a Hashtable treated as an ASN.1 SET OF, storing each element as
 * both its own key and its value. Encoding and printing walk the table's elements. Decoding reads
 * RecipientInfo entries until the decoder reports the end of the set.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class RecipientInfos extends Hashtable implements CMS {

    public RecipientInfos() {
        super();
    }

    public RecipientInfos(RecipientInfos arg) {
        super();

        Enumeration e = arg.elements();
        while (e.hasMoreElements()) {
            RecipientInfo tmp = ((RecipientInfo) e.nextElement());
            // RecipientInfo defines no equals or hashCode, so keys compare by identity: each
            // distinct object stays in the table even when two have equal contents. The copy holds
            // the source's objects, not copies of them.
            put(tmp, tmp);
        }
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int set_of_nr = enc.encodeSetOf();
        Enumeration e = elements();
        // Hashtable enumeration order is not insertion order, so elements may be written in a
        // different order from the one in which they were added or decoded.
        while (e.hasMoreElements()) {
            ((RecipientInfo) e.nextElement()).encode(enc);
        }
        enc.endOf(set_of_nr);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int set_of_nr = dec.decodeSetOf();
        while (!dec.endOf(set_of_nr)) {
            RecipientInfo tmp = new RecipientInfo();
            tmp.decode(dec);
            put(tmp, tmp);
        }
    }

    public void print(PrintStream os, int indent) {
        boolean nonePrinted = true;

        os.println("{ -- SET OF --");
        Enumeration e = elements();
        while (e.hasMoreElements()) {
            if (!nonePrinted) {
                os.println(',');
            }
            nonePrinted = false;
            for (int ii = 0; ii < indent + 2; ii++) {
                os.print(' ');
            }
            ((RecipientInfo) e.nextElement()).print(os, indent + 2);
            if (!e.hasMoreElements()) {
                os.println();
            }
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
