/*
 * Combines a version, an encrypted content record and optional unprotected attributes into an
 * ASN.1 SEQUENCE, writing and reading them in that order through each member's own encode and
 * decode. The attributes use an implicit [1] tag and are treated as absent whenever the field is
 * null.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class EncryptedData
  extends java.lang.Object
  implements CMS
{
  public CMSVersion version = new CMSVersion();
  public EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo();
  /**
   * Null means no attributes; decode creates an instance only when the tagged element is present.
   */
  public UnauthAttributes unprotectedAttrs = null;

  public EncryptedData()
  {
    super();
  }

  public EncryptedData(EncryptedData other)
  {
    super();
    version = new CMSVersion(other.version);
    encryptedContentInfo = new EncryptedContentInfo(other.encryptedContentInfo);
    // The attributes object is copied only when the source has one, so an absent set stays absent.
    if(other.unprotectedAttrs != null)
    {
      unprotectedAttrs = new UnauthAttributes(other.unprotectedAttrs);
    }
  }

  public void encode(ASN1Encoder enc)
    throws ASN1Exception
  {
    int level1 = enc.encodeSequence();
    version.encode(enc);
    encryptedContentInfo.encode(enc);
    if(unprotectedAttrs != null)
    {
      // optional unprotectedAttrs is [1] IMPLICIT (tag class 2 = context-specific)
      enc.nextIsImplicit(ASN1Tag.makeTag(2, 1));
      unprotectedAttrs.encode(enc);
    }
    enc.endOf(level1);
  }

  public void decode(ASN1Decoder dec)
    throws ASN1Exception
  {
    int level1 = dec.decodeSequence();
    version.decode(dec);
    encryptedContentInfo.decode(dec);
    if(!dec.nextIsOptional(ASN1Tag.makeTag(2, 1)))
    {
      // A fresh UnauthAttributes is made before decoding, so entries from an earlier decode into
      // this object are not merged in. When the tag is absent, the old field value stays.
      unprotectedAttrs = new UnauthAttributes();
      dec.nextIsImplicit(ASN1Tag.makeTag(2, 1));
      unprotectedAttrs.decode(dec);
    }
    dec.endOf(level1);
  }

  public void print(PrintStream os, int indent)
  {
    os.println("{ -- SEQUENCE --");
    for(int loop1 = 0; loop1 < indent + 2; loop1++) os.print(' ');
    os.print("version = ");
    version.print(os, indent + 2);
    os.println(',');
    for(int loop1 = 0; loop1 < indent + 2; loop1++) os.print(' ');
    os.print("encryptedContentInfo = ");
    encryptedContentInfo.print(os, indent + 2);
    os.println(',');
    if(unprotectedAttrs != null)
    {
      for(int loop1 = 0; loop1 < indent + 2; loop1++) os.print(' ');
      os.print("unprotectedAttrs = ");
      unprotectedAttrs.print(os, indent + 2);
      os.println();
    }
    for(int loop1 = 0; loop1 < indent; loop1++) os.print(' ');
    // The closing brace is printed without a trailing newline, so an enclosing print can add its
    // comma or newline after it.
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
