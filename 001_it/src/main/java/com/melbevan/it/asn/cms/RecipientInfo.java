/*
 * Represents a three-way CHOICE between KeyTransRecipientInfo, KeyAgreeRecipientInfo and
 * KEKRecipientInfo; choiceId records the chosen arm, and only that arm's field is set. The ktri
 * arm is written directly after encodeChoice. kari and kekri are each wrapped in an explicit tag,
 * opened before the inner value and closed with endOf after it. decode mirrors that wrapping arm
 * by arm, so the tags used in encode and decode must stay equal.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.io.PrintStream;

public class RecipientInfo implements CMS {

    public static final int KTRI_CID = 16;
    /**
     * KARI_CID equals Integer.MIN_VALUE + 1 and KEKRI_CID equals Integer.MIN_VALUE + 2. Both are
     * compared only by value against what decodeChoice returns.
     */
    public static final int KARI_CID = -2147483647;
    public static final int KEKRI_CID = -2147483646;

    /**
     * Holds the three constants in the order handed to the choice calls; decode keeps whatever
     * value the decoder returns.
     */
    int[] tag_list = {KTRI_CID, KARI_CID, KEKRI_CID};
    /**
     * Starts at 0, which matches no arm. Until it is set, the copy constructor copies nothing,
     * encode makes only the choice call and print shows empty braces.
     */
    public int choiceId;
    public KeyTransRecipientInfo ktri = null;
    public KeyAgreeRecipientInfo kari = null;
    public KEKRecipientInfo kekri = null;

    public RecipientInfo() {
    }

    public RecipientInfo(RecipientInfo arg) {
        choiceId = arg.choiceId;
        switch (choiceId) {
            case KTRI_CID:
                // Each arm goes through that type's copy constructor, and the source must have the
                // field for its choiceId set.
                ktri = new KeyTransRecipientInfo(arg.ktri);
                break;
            case KARI_CID:
                kari = new KeyAgreeRecipientInfo(arg.kari);
                break;
            case KEKRI_CID:
                kekri = new KEKRecipientInfo(arg.kekri);
                break;
        }
    }

    public void encode(ASN1Encoder enc) throws ASN1Exception {
        enc.encodeChoice(choiceId, tag_list);
        switch (choiceId) {
            case KTRI_CID:
                ktri.encode(enc);
                break;
            case KARI_CID:
                // The number returned by encodeExplicit identifies the open tag and goes back to
                // endOf once kari is written. Writing kari outside that pair would leave out the
                // wrapper that decodeExplicit looks for on the way back in.
                int ex_id_kari1 = enc.encodeExplicit(ASN1Tag.makeTag(2, 1));
                kari.encode(enc);
                enc.endOf(ex_id_kari1);
                break;
            case KEKRI_CID:
                int ex_id_kekri1 = enc.encodeExplicit(ASN1Tag.makeTag(2, 2));
                kekri.encode(enc);
                enc.endOf(ex_id_kekri1);
                break;
            default:
        }
    }

    public void decode(ASN1Decoder dec) throws ASN1Exception {
        choiceId = dec.decodeChoice(tag_list);
        switch (choiceId) {
            case KTRI_CID:
                ktri = new KeyTransRecipientInfo();
                ktri.decode(dec);
                break;
            case KARI_CID:
                kari = new KeyAgreeRecipientInfo();
                // Tag (2, 1) here must be the one encode opens for kari; the kekri arm likewise
                // pairs (2, 2) on both sides.
                int ex_id_kari1 = dec.decodeExplicit(ASN1Tag.makeTag(2, 1));
                kari.decode(dec);
                dec.endOf(ex_id_kari1);
                break;
            case KEKRI_CID:
                kekri = new KEKRecipientInfo();
                int ex_id_kekri1 = dec.decodeExplicit(ASN1Tag.makeTag(2, 2));
                kekri.decode(dec);
                dec.endOf(ex_id_kekri1);
                break;
            default:
        }
    }

    public void print(PrintStream os, int indent) {
        os.println("{ -- CHOICE --");
        switch (choiceId) {
            case KTRI_CID:
                for (int ii = 0; ii < indent + 2; ii++) {
                    os.print(' ');
                }
                os.print("ktri = ");
                ktri.print(os, indent + 2);
                break;
            case KARI_CID:
                for (int ii = 0; ii < indent + 2; ii++) {
                    os.print(' ');
                }
                os.print("kari = ");
                kari.print(os, indent + 2);
                break;
            case KEKRI_CID:
                for (int ii = 0; ii < indent + 2; ii++) {
                    os.print(' ');
                }
                os.print("kekri = ");
                kekri.print(os, indent + 2);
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
