/*
 * Pairs a KeyAgreeRecipientIdentifier with an encrypted key byte array as a SEQUENCE. The
 * identifier's own encoding comes first, then the key as an OCTET STRING, and decode reads them
 * back in that order. print nests the identifier's printout two spaces deeper than its own fields.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.io.PrintStream;

public class RecipientEncryptedKey implements CMS {

    /**
     * Built up front because decode calls rid.decode on this instance instead of creating one.
     */
    public KeyAgreeRecipientIdentifier rid = new KeyAgreeRecipientIdentifier();
    public byte[] encryptedKey;

    public RecipientEncryptedKey() {
    }

    public RecipientEncryptedKey(RecipientEncryptedKey arg) {
        rid = new KeyAgreeRecipientIdentifier(arg.rid);
        // A fresh array receives a byte copy, so the two objects never share key bytes. The source
        // must already have encryptedKey set, or NullPointerException is thrown.
        encryptedKey = new byte[arg.encryptedKey.length];
        System.arraycopy(arg.encryptedKey, 0, encryptedKey, 0, arg.encryptedKey.length);
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        int seq_nr = enc.encodeSequence();
        rid.encode(enc);
        enc.encodeOctetString(encryptedKey);
        enc.endOf(seq_nr);
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        int seq_nr = dec.decodeSequence();
        rid.decode(dec);
        encryptedKey = dec.decodeOctetString();
        dec.endOf(seq_nr);

    }

    public void print(PrintStream os, int indent) {
        os.println("{ -- SEQUENCE --");
        for (int ii = 0; ii < indent + 2; ii++) {
            os.print(' ');
        }
        os.print("rid = ");
        rid.print(os, indent + 2);
        os.println(',');
        for (int ii = 0; ii < indent + 2; ii++) {
            os.print(' ');
        }
        os.print("encryptedKey = ");
        os.print(com.ibm.util.Hex.toString(encryptedKey));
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
