/*
 * Represents a two-way CHOICE between an issuer-and-serial-number identifier and a recipient key
 * identifier, with choiceId recording which alternative is filled. encode, decode, print and the
 * copy constructor all switch on choiceId and touch only the field of the selected alternative.
 * The recipient key identifier is written under context tag [0] implicitly, while the issuer
 * alternative is written with its own tag.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class KeyAgreeRecipientIdentifier implements CMS
{

   public KeyAgreeRecipientIdentifier ()
   {}

   /**
    * Copy constructor
    */
   public KeyAgreeRecipientIdentifier (KeyAgreeRecipientIdentifier arg)
   {
      choiceId = arg.choiceId;
      switch (choiceId)
      {
         case ISSUERANDSERIALNUMBER_CID:
            issuerAndSerialNumber = new IssuerAndSerialNumber (arg.issuerAndSerialNumber);
            break;
         case RKEYID_CID:
            rKeyId = new RecipientKeyIdentifier (arg.rKeyId);
            break;
      }
   }

   /**
    * tag_list hands both ids to encodeChoice and decodeChoice in one order; 16 matches the
    * universal SEQUENCE tag number, and RKEYID_CID is a different value for the tagged
    * alternative. A choiceId that is neither makes every switch in this class do nothing.
    */
   public static final int ISSUERANDSERIALNUMBER_CID = 16;
   public static final int RKEYID_CID = Integer.MIN_VALUE;
   int [] tag_list = new int[] {ISSUERANDSERIALNUMBER_CID, RKEYID_CID};
   public int choiceId;

   public IssuerAndSerialNumber issuerAndSerialNumber = null;
   public RecipientKeyIdentifier rKeyId = null;


   public void encode (ASN1Encoder enc)
      throws ASN1Exception
   {
      enc.encodeChoice (choiceId, tag_list);
      switch (choiceId)
      {
         case ISSUERANDSERIALNUMBER_CID:
            issuerAndSerialNumber.encode (enc);
            break;
         case RKEYID_CID:
            // context-specific tag [0], implicit
            enc.nextIsImplicit (ASN1Tag.makeTag (2, 0));
            rKeyId.encode (enc);
            break;
      }
   }

   public void decode (ASN1Decoder dec)
      throws ASN1Exception
   {
      // The returned id picks which field is created, and it is created just before its own
      // decode, so on a fresh object only the chosen field ends up non-null.
      choiceId = dec.decodeChoice (tag_list);
      switch (choiceId)
      {
         case ISSUERANDSERIALNUMBER_CID:
            issuerAndSerialNumber = new IssuerAndSerialNumber ();
            issuerAndSerialNumber.decode (dec);
            break;
         case RKEYID_CID:
            {
               rKeyId = new RecipientKeyIdentifier ();
               // The implicit [0] tag is set before rKeyId.decode, mirroring encode, so the
               // decoder expects that tag in place of the component's own outer tag.
               dec.nextIsImplicit (ASN1Tag.makeTag (2, 0));
               rKeyId.decode (dec);
            }
            break;
      }
   }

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
         case RKEYID_CID:
            for (ii = 0; ii < indent + 2; ii++)
               os.print (' ');
            os.print ("rKeyId = ");
            rKeyId.print (os, indent + 2);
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
