/*
 * Holds a subject key identifier plus an optional date and an optional OtherKeyAttribute, encoded
 * as a SEQUENCE in which each optional field is written only when non-null. Decoding reads the
 * identifier, then checks the next tag before each optional field, so a missing date or attribute
 * leaves that field null. print follows the same order and shows only the fields that are present.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.io.PrintStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class RecipientKeyIdentifier implements CMS {

    public byte[] subjectKeyIdentifier;
    public Calendar date = null;
    public OtherKeyAttribute other = null;

    public RecipientKeyIdentifier() {
    }

    public RecipientKeyIdentifier(RecipientKeyIdentifier arg) {
        // subjectKeyIdentifier is required: a null value in the source throws
        // NullPointerException. The Calendar is cloned, and the attribute is rebuilt through
        // OtherKeyAttribute's copy constructor, which clones its value but shares its identifier.
        subjectKeyIdentifier = new byte[arg.subjectKeyIdentifier.length];
        System.arraycopy(arg.subjectKeyIdentifier, 0, subjectKeyIdentifier, 0, arg.subjectKeyIdentifier.length);
        if (arg.date != null) {
            date = (Calendar) arg.date.clone();
        }
        if (arg.other != null) {
            other = new OtherKeyAttribute(arg.other);
        }
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int seq_nr = enc.encodeSequence();
        enc.encodeOctetString(subjectKeyIdentifier);
        if (date != null) {
            enc.encodeGeneralizedTime(date);
        }
        if (other != null) {
            other.encode(enc);
        }
        enc.endOf(seq_nr);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int seq_nr = dec.decodeSequence();
        subjectKeyIdentifier = dec.decodeOctetString();
        // nextIsOptional is given the tag built from (0, 24). A false result means the date is
        // present and decodeGeneralizedTime reads it; true leaves date null.
        if (!dec.nextIsOptional(ASN1Tag.makeTag(0, 24))) {
            date = new GregorianCalendar();
            date = dec.decodeGeneralizedTime();
        }
        // The same test, with the tag built from (0, 16), decides whether an OtherKeyAttribute
        // follows. The date must be checked first to keep the encoded field order.
        if (!dec.nextIsOptional(ASN1Tag.makeTag(0, 16))) {
            other = new OtherKeyAttribute();
            other.decode(dec);
        }
        dec.endOf(seq_nr);

    }

    public void print(PrintStream os, int indent) {
        os.println("{ -- SEQUENCE --");
        for (int ii = 0; ii < indent + 2; ii++) {
            os.print(' ');
        }
        os.print("subjectKeyIdentifier = ");
        os.print(com.ibm.util.Hex.toString(subjectKeyIdentifier));
        // The comma is printed even when no optional field follows.
        os.println(',');
        if (date != null) {
            for (int ii = 0; ii < indent + 2; ii++) {
                os.print(' ');
            }
            os.print("date = ");
            // Date.toString renders the moment in the JVM's default time zone.
            os.print(date.getTime().toString());
            os.println(',');
        }
        if (other != null) {
            for (int ii = 0; ii < indent + 2; ii++) {
                os.print(' ');
            }
            os.print("other = ");
            other.print(os, indent + 2);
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
