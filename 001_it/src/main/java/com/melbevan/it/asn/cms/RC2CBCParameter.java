/*
 * Stores a version integer and a byte array named iv, encoded as a two-element SEQUENCE of INTEGER
 * then OCTET STRING. decode reads the two elements back in that same order. print renders the
 * version in decimal and the array through Hex.toString, and toString returns that text.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.io.PrintStream;

public class RC2CBCParameter implements CMS {

    public java.math.BigInteger rc2ParameterVersion;
    public byte[] iv;

    public RC2CBCParameter() {
    }

    public RC2CBCParameter(RC2CBCParameter arg) {
        rc2ParameterVersion = arg.rc2ParameterVersion;
        // The iv bytes go into a new array, so later changes to one object's bytes do not reach
        // the other. A null iv in the source throws NullPointerException here. The BigInteger is
        // shared, which suffices because BigInteger values cannot change.
        iv = new byte[arg.iv.length];
        System.arraycopy(arg.iv, 0, iv, 0, arg.iv.length);
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int seq_nr = enc.encodeSequence();
        enc.encodeInteger(rc2ParameterVersion);
        enc.encodeOctetString(iv);
        enc.endOf(seq_nr);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int seq_nr = dec.decodeSequence();
        rc2ParameterVersion = dec.decodeInteger();
        iv = dec.decodeOctetString();
        dec.endOf(seq_nr);

    }

    public void print(PrintStream os, int indent) {
        os.println("{ -- SEQUENCE --");
        for (int ii = 0; ii < indent + 2; ii++) {
            os.print(' ');
        }
        os.print("rc2ParameterVersion = ");
        // Throws NullPointerException if no version was set or decoded.
        os.print(rc2ParameterVersion.toString());
        os.println(',');
        for (int ii = 0; ii < indent + 2; ii++) {
            os.print(' ');
        }
        os.print("iv = ");
        os.print(com.ibm.util.Hex.toString(iv));
        os.println();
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
