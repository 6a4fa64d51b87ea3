/*
 * Pairs a content type identifier with optional raw content bytes and maps them to an ASN.1
 * SEQUENCE; when the content is present, it sits inside an explicit [0] tag. A null eContent means
 * absent: encode then writes only the identifier and print omits the line. decode leaves the field
 * unchanged when the tag is not next.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1OID;
import com.ibm.asn1.ASN1Tag;
import com.ibm.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class EncapsulatedContentInfo
  extends java.lang.Object
  implements CMS
{
  public ASN1OID eContentType;
  /**
   * Starts as null, so a freshly built instance encodes without content until bytes are assigned.
   */
  public byte [ ] eContent = null;

  public EncapsulatedContentInfo()
  {
    super();
  }

  public EncapsulatedContentInfo(EncapsulatedContentInfo other)
  {
    super();
    eContentType = other.eContentType;
    // A null source content stays null in the copy, and a present one is duplicated so the two
    // arrays are independent.
    if(other.eContent != null)
    {
      eContent = new byte[other.eContent.length];
      System.arraycopy(other.eContent, 0, eContent, 0, other.eContent.length);
    }
  }

  public void encode(ASN1Encoder enc)
    throws ASN1Exception
  {
    int level1 = enc.encodeSequence();
    enc.encodeObjectIdentifier(eContentType);
    if(eContent != null)
    {
      // optional eContent is [0] EXPLICIT (tag class 2 = context-specific)
      int level2 = enc.encodeExplicit(ASN1Tag.makeTag(2, 0));
      enc.encodeOctetString(eContent);
      enc.endOf(level2);
    }
    enc.endOf(level1);
  }

  public void decode(ASN1Decoder dec)
    throws ASN1Exception
  {
    int level1 = dec.decodeSequence();
    eContentType = dec.decodeObjectIdentifier();
    // The content is read only when nextIsOptional returns false for tag [0]; otherwise the
    // SEQUENCE is closed right after the identifier.
    if(!dec.nextIsOptional(ASN1Tag.makeTag(2, 0)))
    {
      int level2 = dec.decodeExplicit(ASN1Tag.makeTag(2, 0));
      eContent = dec.decodeOctetString();
      dec.endOf(level2);
    }
    dec.endOf(level1);
  }

  public void print(PrintStream os, int indent)
  {
    os.println("{ -- SEQUENCE --");
    for(int loop1 = 0; loop1 < indent + 2; loop1++) os.print(' ');
    os.print("eContentType = ");
    os.print(eContentType.toString());
    os.println(',');
    if(eContent != null)
    {
      for(int loop1 = 0; loop1 < indent + 2; loop1++) os.print(' ');
      os.print("eContent = ");
      os.print(Hex.toString(eContent));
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
