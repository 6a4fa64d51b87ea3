/*
 * Models an originator-information SEQUENCE holding an optional certificate set and an optional
 * set of revocation lists. encode writes each present member under implicit context tag [0] or
 * [1], and decode uses nextIsOptional to detect each tag before building and decoding that member.
 * With both members null the encoding is an empty SEQUENCE, and print shows only the braces.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class OriginatorInfo implements CMS
{

   public OriginatorInfo ()
   {}

   /**
    * Copy constructor
    */
   public OriginatorInfo (OriginatorInfo arg)
   {
      // Either member may be null, so each is copied through its copy constructor only when
      // present.
      if (arg.certs != null)
      {
         certs = new CertificateSet (arg.certs);
      }
      if (arg.crls != null)
      {
         crls = new CertificateRevocationLists (arg.crls);
      }
   }

   public CertificateSet certs = null;
   public CertificateRevocationLists crls = null;


   public void encode (ASN1Encoder enc)
      throws ASN1Exception
   {
      int seq_nr = enc.encodeSequence ();
      // context-specific tags [0] and [1], implicit
      if (certs != null)
      {
         // nextIsImplicit comes right before the member's encode so that the [0] tag replaces the
         // member's own outer tag; decode makes the same call before decoding.
         enc.nextIsImplicit (ASN1Tag.makeTag (2, 0));
         certs.encode (enc);
      }
      if (crls != null)
      {
         enc.nextIsImplicit (ASN1Tag.makeTag (2, 1));
         crls.encode (enc);
      }
      enc.endOf (seq_nr);
   }

   public void decode (ASN1Decoder dec)
      throws ASN1Exception
   {
      int seq_nr = dec.decodeSequence ();
      if (! dec.nextIsOptional (ASN1Tag.makeTag (2, 0)))
      {
         certs = new CertificateSet ();
         dec.nextIsImplicit (ASN1Tag.makeTag (2, 0));
         certs.decode (dec);
      }
      // The [1] check follows the [0] step because a present certs member has already been
      // consumed by then; when certs is missing, this test sees the first element directly.
      if (! dec.nextIsOptional (ASN1Tag.makeTag (2, 1)))
      {
         crls = new CertificateRevocationLists ();
         dec.nextIsImplicit (ASN1Tag.makeTag (2, 1));
         crls.decode (dec);
      }
      dec.endOf (seq_nr);
   }

   public void print (PrintStream os, int indent)
   {
      int ii;
      os.println ("{ -- SEQUENCE --");
      if (certs != null)
      {
         for (ii = 0; ii < indent + 2; ii++)
            os.print (' ');
         os.print ("certs = ");
         certs.print (os, indent + 2);
         os.println (',');
      }
      if (crls != null)
      {
         for (ii = 0; ii < indent + 2; ii++)
            os.print (' ');
         os.print ("crls = ");
         crls.print (os, indent + 2);
         os.println ();
      }
      for (ii = 0; ii < indent; ii++)
         os.print (' ');
      os.print ('}');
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
