package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;
import com.ibm.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * ASN.1 SEQUENCE of an octet-string key identifier, then an optional GeneralizedTime date and an
 * optional OtherKeyAttribute. An optional field left null is left out of both the encoding and the
 * printout.
 */
public class KEKIdentifier implements CMS
{

   public KEKIdentifier ()
   {}

   /**
    * Copy constructor
    */
   public KEKIdentifier (KEKIdentifier arg)
   {
      // Deep copy. arg.keyIdentifier must be non-null, or this line throws NullPointerException.
      keyIdentifier = new byte [ arg.keyIdentifier.length];
      System.arraycopy (arg.keyIdentifier, 0, keyIdentifier, 0, arg.keyIdentifier.length);
      if (arg.date != null)
      {
         // Cloned so the copy and arg do not share one mutable Calendar.
         date = (Calendar)arg.date.clone();
      }
      if (arg.other != null)
      {
         other = new OtherKeyAttribute (arg.other);
      }
   }

   /**
    * Identifies the KEK.  This relies on the recipient having a pre-existing
    * association with the KEK.  The distribution of the KEY is outside the
    * scope of this specification.
    */
   public byte [] keyIdentifier;

   /**
    * The date that can represent the time of generation of the key
    * value or the calendar time associated with the key.
    */
   public Calendar date = null;

   /**
    * Any other information that may be useful in identifying the KEK
    */
   public OtherKeyAttribute other = null;


   public void encode (ASN1Encoder enc)
      throws ASN1Exception
   {
      int seq_nr = enc.encodeSequence ();
      enc.encodeOctetString (keyIdentifier);
      // The date is written before other because decode tests for the GeneralizedTime tag first.
      if (date != null)
      {
         enc.encodeGeneralizedTime (date);
      }
      if (other != null)
      {
         other.encode (enc);
      }
      enc.endOf (seq_nr);
   }

   /**
    * An optional field missing from the input is not reset, so an instance decoded twice keeps the
    * date or other from the earlier decode.
    */
   public void decode (ASN1Decoder dec)
      throws ASN1Exception
   {
      int seq_nr = dec.decodeSequence ();
      keyIdentifier = dec.decodeOctetString ();
      // universal tag 24: GeneralizedTime
      if (! dec.nextIsOptional (ASN1Tag.makeTag (0, 24)))
      {
         date = new GregorianCalendar ();
         date = dec.decodeGeneralizedTime ();
      }
      // universal tag 16: SEQUENCE
      if (! dec.nextIsOptional (ASN1Tag.makeTag (0, 16)))
      {
         other = new OtherKeyAttribute ();
         other.decode (dec);
      }
      dec.endOf (seq_nr);
   }

   public void print (PrintStream os, int indent)
   {
      int ii;
      os.println ("{ -- SEQUENCE --");
      for (ii = 0; ii < indent + 2; ii++)
         os.print (' ');
      os.print ("keyIdentifier = ");
      os.print (Hex.toString (keyIdentifier));
      os.println (',');
      if (date != null)
      {
         for (ii = 0; ii < indent + 2; ii++)
            os.print (' ');
         os.print ("date = ");
         os.print (date.getTime().toString());
         os.println (',');
      }
      if (other != null)
      {
         for (ii = 0; ii < indent + 2; ii++)
            os.print (' ');
         os.print ("other = ");
         other.print (os, indent + 2);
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
