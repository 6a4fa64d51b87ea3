/*
 * Represents a three-way CHOICE identifying an originator by issuer and serial number, by subject
 * key identifier bytes, or by an originator public key. choiceId selects the alternative, and
 * every method switches on it, reading or writing only that alternative's field. The
 * key-identifier bytes are wrapped in explicit context tag [0] and the public key in explicit tag
 * [1], while the issuer alternative gets no wrapper from this class. encode and decode must keep
 * the same tag for each alternative.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;
import com.ibm.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class OriginatorIdentifierOrKey implements CMS
{

   public OriginatorIdentifierOrKey ()
   {}

   /**
    * Copy constructor
    */
   public OriginatorIdentifierOrKey (OriginatorIdentifierOrKey arg)
   {
      // Only the field of the selected alternative is copied, and the others stay null in the new
      // object; key-identifier bytes go into a fresh array.
      choiceId = arg.choiceId;
      switch (choiceId)
      {
         case ISSUERANDSERIALNUMBER_CID:
            issuerAndSerialNumber = new IssuerAndSerialNumber (arg.issuerAndSerialNumber);
            break;
         case SUBJECTKEYIDENTIFIER_CID:
            subjectKeyIdentifier = new byte [ arg.subjectKeyIdentifier.length];
            System.arraycopy (arg.subjectKeyIdentifier, 0, subjectKeyIdentifier, 0, arg.subjectKeyIdentifier.length);
            break;
         case ORIGINATORKEY_CID:
            originatorKey = new OriginatorPublicKey (arg.originatorKey);
            break;
      }
   }

   /**
    * tag_list hands all three ids to encodeChoice and decodeChoice in one order; 16 matches the
    * universal SEQUENCE tag number, and the other two ids differ from it and from each other.
    */
   public static final int ISSUERANDSERIALNUMBER_CID = 16;
   public static final int SUBJECTKEYIDENTIFIER_CID = Integer.MIN_VALUE;
   public static final int ORIGINATORKEY_CID = Integer.MIN_VALUE + 1;
   int [] tag_list = new int[] {ISSUERANDSERIALNUMBER_CID, SUBJECTKEYIDENTIFIER_CID, ORIGINATORKEY_CID};
   public int choiceId;

   public IssuerAndSerialNumber issuerAndSerialNumber = null;
   public byte [] subjectKeyIdentifier = null;
   public OriginatorPublicKey originatorKey = null;


   public void encode (ASN1Encoder enc)
      throws ASN1Exception
   {
      enc.encodeChoice (choiceId, tag_list);
      switch (choiceId)
      {
         // The tagged alternatives are listed first here, but every case ends in break, so the
         // order of the cases does not change the output.
         case SUBJECTKEYIDENTIFIER_CID:
            {
               // context-specific tag [0], explicit
               int ex_id_subjectKeyIdentifier1 = enc.encodeExplicit (ASN1Tag.makeTag (2, 0));
               enc.encodeOctetString (subjectKeyIdentifier);
               enc.endOf (ex_id_subjectKeyIdentifier1);
            }
            break;
         case ORIGINATORKEY_CID:
            {
               // context-specific tag [1], explicit
               int ex_id_originatorKey1 = enc.encodeExplicit (ASN1Tag.makeTag (2, 1));
               originatorKey.encode (enc);
               enc.endOf (ex_id_originatorKey1);
            }
            break;
         case ISSUERANDSERIALNUMBER_CID:
            issuerAndSerialNumber.encode (enc);
            break;
      }
   }

   public void decode (ASN1Decoder dec)
      throws ASN1Exception
   {
      // The returned id picks the branch; an id that is none of the three leaves every field as it
      // was.
      choiceId = dec.decodeChoice (tag_list);
      switch (choiceId)
      {
         case SUBJECTKEYIDENTIFIER_CID:
            {
               int ex_id_subjectKeyIdentifier1 = dec.decodeExplicit (ASN1Tag.makeTag (2, 0));
               subjectKeyIdentifier = dec.decodeOctetString ();
               dec.endOf (ex_id_subjectKeyIdentifier1);
            }
            break;
         case ORIGINATORKEY_CID:
            {
               // Unlike the byte-array case, this alternative needs an object to decode into, so
               // one is made here; the explicit [1] wrapper is then opened and closed around its
               // decode, just as encode did.
               originatorKey = new OriginatorPublicKey ();
               int ex_id_originatorKey1 = dec.decodeExplicit (ASN1Tag.makeTag (2, 1));
               originatorKey.decode (dec);
               dec.endOf (ex_id_originatorKey1);
            }
            break;
         case ISSUERANDSERIALNUMBER_CID:
            issuerAndSerialNumber = new IssuerAndSerialNumber ();
            issuerAndSerialNumber.decode (dec);
            break;
      }
   }

   /**
    * Prints only the selected alternative: bytes through Hex.toString, objects through their own
    * print at indent+2; a choiceId outside the three prints only the braces.
    */
   public void print (PrintStream os, int indent)
   {
      int ii;
      os.println ("{ -- CHOICE --");
      switch (choiceId)
      {
         case ISSUERANDSERIALNUMBER_CID:
            for (ii = 0; ii < indent + 2; ii++)
               os.print (' ');
            os.print ("issuerAndSerialNumber = ");
            issuerAndSerialNumber.print (os, indent + 2);
            break;
         case SUBJECTKEYIDENTIFIER_CID:
            for (ii = 0; ii < indent + 2; ii++)
               os.print (' ');
            os.print ("subjectKeyIdentifier = ");
            os.print (Hex.toString (subjectKeyIdentifier));
            break;
         case ORIGINATORKEY_CID:
            for (ii = 0; ii < indent + 2; ii++)
               os.print (' ');
            os.print ("originatorKey = ");
            originatorKey.print (os, indent + 2);
            break;
      }
      os.println ();
      for (ii = 0; ii < indent; ii++)
         os.print (' ');
      os.print ("}");
   }

   public void print (PrintStream os)
   {
      print (os, 0);
   }

   public String toString()
   {
      ByteArrayOutputStream baos = new ByteArrayOutputStream ();
      PrintStream ps = new PrintStream (baos);
      print (ps);
      ps.close();
      return baos.toString();
   }

}
