/*
 * Represents a two-way CHOICE between an IssuerAndSerialNumber and a subject key identifier byte
 * array; choiceId names the arm in use, and only that arm's field is set. encode and decode pass
 * tag_list to the encoder's and decoder's choice calls, then handle the selected arm. Copying,
 * encoding, decoding and printing all switch on choiceId, so it must agree with the field that
 * holds data.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.io.PrintStream;

public class RecipientIdentifier implements CMS {

    public static final int ISSUERANDSERIALNUMBER_CID = 16;
    public static final int SUBJECTKEYIDENTIFIER_CID = Integer.MIN_VALUE;

    /**
     * Lists the two choice constants in the order handed to encodeChoice and decodeChoice; decode
     * stores whichever value decodeChoice returns in choiceId.
     */
    int[] tag_list = {ISSUERANDSERIALNUMBER_CID, SUBJECTKEYIDENTIFIER_CID};
    /**
     * A new instance holds 0, which matches neither constant. Until a constant is assigned, the
     * copy constructor copies nothing, encode writes only the choice call and print shows empty
     * braces.
     */
    public int choiceId;
    public IssuerAndSerialNumber issuerAndSerialNumber = null;
    public byte[] subjectKeyIdentifier = null;

    public RecipientIdentifier() {
    }

    public RecipientIdentifier(RecipientIdentifier arg) {
        choiceId = arg.choiceId;
        switch (choiceId) {
            case ISSUERANDSERIALNUMBER_CID:
                issuerAndSerialNumber = new IssuerAndSerialNumber(arg.issuerAndSerialNumber);
                break;
            case SUBJECTKEYIDENTIFIER_CID:
                // The source's subjectKeyIdentifier must be non-null here; its bytes are copied
                // into a new array, so the two objects do not share it.
                subjectKeyIdentifier = new byte[arg.subjectKeyIdentifier.length];
                System.arraycopy(arg.subjectKeyIdentifier, 0, subjectKeyIdentifier, 0, arg.subjectKeyIdentifier.length);
                break;
        }
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        enc.encodeChoice(choiceId, tag_list);
        switch (choiceId) {
            case ISSUERANDSERIALNUMBER_CID:
                issuerAndSerialNumber.encode(enc);
                break;
            case SUBJECTKEYIDENTIFIER_CID:
                // This arm carries implicit context tag 0 in place of the OCTET STRING tag, which
                // decode has to expect in exactly the same way.
                enc.nextIsImplicit(ASN1Tag.makeTag(2, 0));
                enc.encodeOctetString(subjectKeyIdentifier);
                break;
            default:
        }
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        choiceId = dec.decodeChoice(tag_list);
        switch (choiceId) {
            case ISSUERANDSERIALNUMBER_CID:
                // A new IssuerAndSerialNumber is made on each decode of this arm because the field
                // starts out null.
                issuerAndSerialNumber = new IssuerAndSerialNumber();
                issuerAndSerialNumber.decode(dec);
                break;
            case SUBJECTKEYIDENTIFIER_CID:
                dec.nextIsImplicit(ASN1Tag.makeTag(2, 0));
                subjectKeyIdentifier = dec.decodeOctetString();
                break;
            default:
        }
    }

    public void print(PrintStream os, int indent) {
        os.println("{ -- CHOICE --");
        switch (choiceId) {
            case ISSUERANDSERIALNUMBER_CID:
                for (int ii = 0; ii < indent + 2; ii++) {
                    os.print(' ');
                }
                os.print("issuerAndSerialNumber = ");
                issuerAndSerialNumber.print(os, indent + 2);
                break;
            case SUBJECTKEYIDENTIFIER_CID:
                for (int ii = 0; ii < indent + 2; ii++) {
                    os.print(' ');
                }
                os.print("subjectKeyIdentifier = ");
                os.print(com.ibm.util.Hex.toString(subjectKeyIdentifier));
                break;
        }
        for (int ii = 0; ii < indent; ii++) {
            os.print(' ');
        }
        os.print("}");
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
