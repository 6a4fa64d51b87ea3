/*
 * Holds a content type identifier, the content encryption algorithm and optional encrypted bytes,
 * and maps them to an ASN.1 SEQUENCE in that order. Unlike the encapsulated form, the encrypted
 * bytes use an implicit [0] tag. That tag replaces the OCTET STRING tag instead of wrapping it, so
 * no extra level is opened or closed. A null encryptedContent marks the field absent for both
 * encode and print.
 */
package com.melbevan.it.asn.cms;

import com.melbevan.it.asn.x509.AlgorithmIdentifier;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1OID;
import com.ibm.asn1.ASN1Tag;
import com.ibm.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class EncryptedContentInfo
  extends java.lang.Object
  implements CMS
{
  public ASN1OID contentType;
  public AlgorithmIdentifier contentEncryptionAlgorithm = new AlgorithmIdentifier();
  public byte [ ] encryptedContent = null;

  public EncryptedContentInfo()
  {
    super();
  }

  public EncryptedContentInfo(EncryptedContentInfo other)
  {
    super();
    contentType = other.contentType;
    // The algorithm identifier is rebuilt through its copy constructor, while the content type
    // object is shared with the source.
    contentEncryptionAlgorithm = new AlgorithmIdentifier(other.contentEncryptionAlgorithm);
    if(other.encryptedContent != null)
    {
      encryptedContent = new byte[other.encryptedContent.length];
      System.arraycopy(other.encryptedContent, 0, encryptedContent, 0, other.encryptedContent.length);
    }
  }

  public void encode(ASN1Encoder enc)
    throws ASN1Exception
  {
    int level1 = enc.encodeSequence();
    enc.encodeObjectIdentifier(contentType);
    contentEncryptionAlgorithm.encode(enc);
    if(encryptedContent != null)
    {
      // optional encryptedContent is [0] IMPLICIT (tag class 2 = context-specific)
      enc.nextIsImplicit(ASN1Tag.makeTag(2, 0));
      // nextIsImplicit is called directly before the element it retags, both here and in decode,
      // with the same tag on each side.
      enc.encodeOctetString(encryptedContent);
    }
    enc.endOf(level1);
  }

  public void decode(ASN1Decoder dec)
    throws ASN1Exception
  {
    int level1 = dec.decodeSequence();
    contentType = dec.decodeObjectIdentifier();
    contentEncryptionAlgorithm.decode(dec);
    // decode mirrors encode: when nextIsOptional returns false for tag [0], the implicit tag is
    // announced before the OCTET STRING is read. Otherwise encryptedContent keeps its previous
    // value.
    if(!dec.nextIsOptional(ASN1Tag.makeTag(2, 0)))
    {
      dec.nextIsImplicit(ASN1Tag.makeTag(2, 0));
      encryptedContent = dec.decodeOctetString();
    }
    dec.endOf(level1);
  }

  public void print(PrintStream os, int indent)
  {
    os.println("{ -- SEQUENCE --");
    for(int loop1 = 0; loop1 < indent + 2; loop1++) os.print(' ');
    os.print("contentType = ");
    os.print(contentType.toString());
    os.println(',');
    for(int loop1 = 0; loop1 < indent + 2; loop1++) os.print(' ');
    os.print("contentEncryptionAlgorithm = ");
    contentEncryptionAlgorithm.print(os, indent + 2);
    os.println(',');
    if(encryptedContent != null)
    {
      for(int loop1 = 0; loop1 < indent + 2; loop1++) os.print(' ');
      os.print("encryptedContent = ");
      os.print(Hex.toString(encryptedContent));
      os.println();
    }
    for(int loop1 = 0; loop1 < indent; loop1++) os.print(' ');
    os.print('}');
  }

  public void print(PrintStream os)
  {
    print(os, 0);
  }

  public String toString()
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    PrintStream ps = new PrintStream(baos);

    print(ps);

    ps.close();
    return baos.toString();
  }
}
