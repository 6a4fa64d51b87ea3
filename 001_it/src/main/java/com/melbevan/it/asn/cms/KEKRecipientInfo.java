/*
 * Holds a recipient entry made of a version, a KEK identifier, a key-encryption algorithm and the
 * encrypted key bytes, and converts it to and from an ASN.1 SEQUENCE through the library encoder
 * and decoder. encode and decode visit the four fields in the same fixed order, each delegating to
 * the field's own encode or decode, so the two methods must be changed together. print writes an
 * indented text form and toString captures that text in memory.
 */
package com.melbevan.it.asn.cms;

import com.melbevan.it.asn.x509.AlgorithmIdentifier;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class KEKRecipientInfo implements CMS
{

   public KEKRecipientInfo ()
   {}

   /**
    * Copy constructor
    */
   public KEKRecipientInfo (KEKRecipientInfo arg)
   {
      // Each nested field is rebuilt through its own copy constructor, and the key bytes are
      // copied into a new array, so writing to this object's encryptedKey leaves the bytes of arg
      // unchanged.
      version = new CMSVersion (arg.version);
      kekid = new KEKIdentifier (arg.kekid);
      keyEncryptionAlgorithm = new AlgorithmIdentifier (arg.keyEncryptionAlgorithm);
      encryptedKey = new byte [ arg.encryptedKey.length];
      System.arraycopy (arg.encryptedKey, 0, encryptedKey, 0, arg.encryptedKey.length);
   }

   /**
    * The three object fields start as empty instances so decode can fill them in place;
    * encryptedKey starts null and is set only by decode or by the caller.
    */
   public CMSVersion version = new CMSVersion ();
   public KEKIdentifier kekid = new KEKIdentifier ();
   public AlgorithmIdentifier keyEncryptionAlgorithm = new AlgorithmIdentifier ();
   public byte [] encryptedKey;


   public void encode (ASN1Encoder enc)
      throws ASN1Exception
   {
      int seq_nr = enc.encodeSequence ();
      version.encode (enc);
      kekid.encode (enc);
      keyEncryptionAlgorithm.encode (enc);
      enc.encodeOctetString (encryptedKey);
      enc.endOf (seq_nr);
   }

   public void decode (ASN1Decoder dec)
      throws ASN1Exception
   {
      int seq_nr = dec.decodeSequence ();
      version.decode (dec);
      kekid.decode (dec);
      keyEncryptionAlgorithm.decode (dec);
      encryptedKey = dec.decodeOctetString ();
      dec.endOf (seq_nr);
   }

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
      os.print ("kekid = ");
      kekid.print (os, indent + 2);
      os.println (',');
      for (ii = 0; ii < indent + 2; ii++)
         os.print (' ');
      os.print ("keyEncryptionAlgorithm = ");
      keyEncryptionAlgorithm.print (os, indent + 2);
      os.println (',');
      for (ii = 0; ii < indent + 2; ii++)
         os.print (' ');
      os.print ("encryptedKey = ");
      os.print (Hex.toString (encryptedKey));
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
