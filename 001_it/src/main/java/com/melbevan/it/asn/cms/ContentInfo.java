/*
 * Holds a content-type object identifier paired with an opaque encoded value, and converts the
 * pair to and from an ASN.1 SEQUENCE whose second element is wrapped in an explicit context tag
 * [0]. encode and decode walk the two fields in the same order, so the two must stay in step.
 * print renders a readable dump, and toString captures that dump as a string.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Any;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1OID;
import com.ibm.asn1.ASN1Tag;
import com.ibm.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ContentInfo
  extends java.lang.Object
  implements CMS
{
  public ASN1OID contentType;
  public ASN1Any content;

  public ContentInfo()
  {
    super();
  }

  public ContentInfo(ContentInfo other)
  {
    super();
    contentType = other.contentType;
    // The copy clones the encoded content but shares the identifier object with the source.
    content = (ASN1Any)other.content.clone();
  }

  public void encode(ASN1Encoder enc)
    throws ASN1Exception
  {
    int level1 = enc.encodeSequence();
    enc.encodeObjectIdentifier(contentType);
    // content is [0] EXPLICIT (tag class 2 = context-specific)
    int level2 = enc.encodeExplicit(ASN1Tag.makeTag(2, 0));
    enc.encodeAny(content);
    enc.endOf(level2);
    enc.endOf(level1);
  }

  public void decode(ASN1Decoder dec)
    throws ASN1Exception
  {
    int level1 = dec.decodeSequence();
    contentType = dec.decodeObjectIdentifier();
    int level2 = dec.decodeExplicit(ASN1Tag.makeTag(2, 0));
    content = dec.decodeAny();
    dec.endOf(level2);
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
    os.print("content = ");
    ASN1Any any = content;
    // Only the slice of the shared buffer starting at begin and running for length bytes belongs
    // to this value, so the dump is limited to that slice.
    os.print(Hex.toString(any.data, any.begin, any.length));
    os.println();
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
