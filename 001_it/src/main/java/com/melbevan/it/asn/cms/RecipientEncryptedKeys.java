/*
 * Keeps RecipientEncryptedKey objects in a Vector and writes them as an ASN.1 SEQUENCE OF in
 * Vector order. Decoding reads elements until the decoder reports the end of the sequence,
 * decoding each into a new RecipientEncryptedKey and appending it. Printing lists the elements in
 * the same order, comma-separated and nested two spaces deeper.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

public class RecipientEncryptedKeys extends Vector implements CMS {

    public RecipientEncryptedKeys() {
        super();
    }

    public RecipientEncryptedKeys(RecipientEncryptedKeys arg) {
        super();

        Enumeration e = arg.elements();
        while (e.hasMoreElements()) {
            // Adds the source's element objects themselves, not copies, so both lists point to the
            // same keys. Any element of another type causes ClassCastException.
            addElement(((RecipientEncryptedKey) e.nextElement()));
        }
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int seq_of_nr = enc.encodeSequenceOf();
        Enumeration e = elements();
        while (e.hasMoreElements()) {
            ((RecipientEncryptedKey) e.nextElement()).encode(enc);
        }
        enc.endOf(seq_of_nr);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int seq_of_nr = dec.decodeSequenceOf();
        // Elements are appended after whatever the list already holds. The endOf check that stops
        // the loop is the last call on the sequence; no further endOf follows it.
        while (!dec.endOf(seq_of_nr)) {
            RecipientEncryptedKey tmp = new RecipientEncryptedKey();
            tmp.decode(dec);
            addElement(tmp);
        }
    }

    public void print(PrintStream os, int indent) {
        boolean nonePrinted = true;

        os.println("{ -- SEQUENCE OF --");
        Enumeration e = elements();
        while (e.hasMoreElements()) {
            if (!nonePrinted) {
                os.println(',');
            }
            nonePrinted = false;
            for (int ii = 0; ii < indent + 2; ii++) {
                os.print(' ');
            }
            ((RecipientEncryptedKey) e.nextElement()).print(os, indent + 2);
            // With two elements at indent 0, the output is the header line, two spaces, the first
            // element, a comma line, two spaces, the second element, a newline and then the
            // closing brace. An empty list prints just the header and the closing brace.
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
