/*
 * Holds an algorithm identifier and a bit-string key as one ASN.1 SEQUENCE. The two fields are
 * written and read in the same fixed order, algorithm first, between the sequence start and its
 * matching endOf. print renders the same structure as indented text, and toString captures that
 * text in memory.
 */
package com.melbevan.it.asn.cms;

import com.melbevan.it.asn.x509.AlgorithmIdentifier;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.io.PrintStream;

public class OriginatorPublicKey implements CMS {

    /**
     * Created up front because decode fills this object in place rather than assigning a new one.
     */
    public AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
    public com.ibm.util.BitString publicKey;

    public OriginatorPublicKey() {
    }

    public OriginatorPublicKey(OriginatorPublicKey arg) {
        algorithm = new AlgorithmIdentifier(arg.algorithm);
        // Plain assignment, so the copy and the source share one BitString object.
        publicKey = arg.publicKey;
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int seq_nr = enc.encodeSequence();
        algorithm.encode(enc);
        enc.encodeBitString(publicKey);
        enc.endOf(seq_nr);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int seq_nr = dec.decodeSequence();
        algorithm.decode(dec);
        publicKey = dec.decodeBitString();
        dec.endOf(seq_nr);

    }

    public void print(PrintStream os, int indent) {
        os.println("{ -- SEQUENCE --");
        for (int ii = 0; ii < indent + 2; ii++) {
            os.print(' ');
        }
        os.print("algorithm = ");
        algorithm.print(os, indent + 2);
        os.println(',');
        for (int ii = 0; ii < indent + 2; ii++) {
            os.print(' ');
        }
        os.print("publicKey = ");
        // A null publicKey throws NullPointerException here, so print needs a key that was set or
        // decoded.
        os.print(publicKey.toString());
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
