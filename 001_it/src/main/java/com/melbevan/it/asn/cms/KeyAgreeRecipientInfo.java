/*
 * Models a key-agreement recipient entry as an ASN.1 SEQUENCE of version, originator, optional
 * user keying material, key-encryption algorithm and recipient encrypted keys. encode and decode
 * walk these in that order; the originator is always wrapped in explicit context tag [0], and ukm,
 * when present, in explicit tag [1]. Sub-objects encode and decode themselves while this class
 * writes the wrappers, and print and toString produce an indented text dump of the same fields.
 */
package com.melbevan.it.asn.cms;

import com.melbevan.it.asn.x509.AlgorithmIdentifier;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;
import com.ibm.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class KeyAgreeRecipientInfo implements CMS
{

   public KeyAgreeRecipientInfo ()
   {}

   /**
    * Copy constructor
    */
   public KeyAgreeRecipientInfo (KeyAgreeRecipientInfo arg)
   {
      // Only ukm may be null here, so only it is checked before its bytes are copied into a new
      // array.
      version = new CMSVersion (arg.version);
      originator = new OriginatorIdentifierOrKey (arg.originator);
      if (arg.ukm != null)
      {
         ukm = new byte [ arg.ukm.length];
         System.arraycopy (arg.ukm, 0, ukm, 0, arg.ukm.length);
      }
      keyEncryptionAlgorithm = new AlgorithmIdentifier (arg.keyEncryptionAlgorithm);
      recipientEncryptedKeys = new RecipientEncryptedKeys (arg.recipientEncryptedKeys);
   }


   public CMSVersion version = new CMSVersion ();
   public OriginatorIdentifierOrKey originator = new OriginatorIdentifierOrKey ();
   /**
    * ukm is the only optional member: null means it is left out of both the encoding and the
    * printout.
    */
   public byte [] ukm = null;
   public AlgorithmIdentifier keyEncryptionAlgorithm = new AlgorithmIdentifier ();
   public RecipientEncryptedKeys recipientEncryptedKeys = new RecipientEncryptedKeys ();


   public void encode (ASN1Encoder enc)
      throws ASN1Exception
   {
      int seq_nr = enc.encodeSequence ();
      version.encode (enc);
      // context-specific tags [0] and [1], explicit
      int ex_id_originator1 = enc.encodeExplicit (ASN1Tag.makeTag (2, 0));
      originator.encode (enc);
      // endOf receives the id returned by encodeExplicit, closing the [0] wrapper before the next
      // field is written.
      enc.endOf (ex_id_originator1);
      if (ukm != null)
      {
         int ex_id_ukm1 = enc.encodeExplicit (ASN1Tag.makeTag (2, 1));
         enc.encodeOctetString (ukm);
         enc.endOf (ex_id_ukm1);
      }
      keyEncryptionAlgorithm.encode (enc);
      recipientEncryptedKeys.encode (enc);
      enc.endOf (seq_nr);
   }

   public void decode (ASN1Decoder dec)
      throws ASN1Exception
   {
      int seq_nr = dec.decodeSequence ();
      version.decode (dec);
      int ex_id_originator1 = dec.decodeExplicit (ASN1Tag.makeTag (2, 0));
      originator.decode (dec);
      dec.endOf (ex_id_originator1);
      // nextIsOptional returns true when the next element is not tagged [1]; the decoder then
      // moves straight on to the algorithm identifier, and on a freshly built object ukm stays
      // null.
      if (! dec.nextIsOptional (ASN1Tag.makeTag (2, 1)))
      {
         int ex_id_ukm1 = dec.decodeExplicit (ASN1Tag.makeTag (2, 1));
         ukm = dec.decodeOctetString ();
         dec.endOf (ex_id_ukm1);
      }
      // These two fields carry no wrapper and are read in the same order encode wrote them.
      keyEncryptionAlgorithm.decode (dec);
      recipientEncryptedKeys.decode (dec);
      dec.endOf (seq_nr);
   }

   /**
    * Field lines start at indent+2 and nested values also get indent+2, so a nested closing brace
    * lines up under its field name; at indent 0 the field lines begin with two spaces and the
    * outer brace closes at column zero.
    */
   public void print (PrintStream os, int indent)
   {
      int ii;
      os.println ("{ -- SEQUENCE --");
      for (ii = 0; ii < indent + 2; ii++)
         os.print (' ');
      os.print ("version = ");
      version.print (os, indent + 2);
      os.println (',');
      for (ii = 0; ii < indent + 2; ii++)
         os.print (' ');
      os.print ("originator = ");
      originator.print (os, indent + 2);
      os.println (',');
      if (ukm != null)
      {
         for (ii = 0; ii < indent + 2; ii++)
            os.print (' ');
         os.print ("ukm = ");
         os.print (Hex.toString (ukm));
         os.println (',');
      }
      for (ii = 0; ii < indent + 2; ii++)
         os.print (' ');
      os.print ("keyEncryptionAlgorithm = ");
      keyEncryptionAlgorithm.print (os, indent + 2);
      os.println (',');
      for (ii = 0; ii < indent + 2; ii++)
         os.print (' ');
      os.print ("recipientEncryptedKeys = ");
      recipientEncryptedKeys.print (os, indent + 2);
      os.println ();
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
