/*
 * Builds an ASN.1 SEQUENCE of a version, optional originator information, recipient records, an
 * encrypted content record and optional unprotected attributes, in that order. The two optional
 * members are told apart by their implicit context tags: [0] for the originator information and
 * [1] for the attributes. A null field means the member is absent in encode, decode and print
 * alike. Each member converts itself through its own encode, decode and print, so this class only
 * sequences the calls and handles the optional tags.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class EnvelopedData
  extends java.lang.Object
  implements CMS
{
  public CMSVersion version = new CMSVersion();
  /**
   * Null unless set by a caller or found while decoding.
   */
  public OriginatorInfo originatorInfo = null;
  public RecipientInfos recipientInfos = new RecipientInfos();
  public EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo();
  public UnauthAttributes unprotectedAttrs = null;

  public EnvelopedData()
  {
    super();
  }

  public EnvelopedData(EnvelopedData other)
  {
    super();
    version = new CMSVersion(other.version);
    // Optional members are copied only when present; required ones are rebuilt through their copy
    // constructors.
    if(other.originatorInfo != null) originatorInfo = new OriginatorInfo(other.originatorInfo);
    recipientInfos = new RecipientInfos(other.recipientInfos);
    encryptedContentInfo = new EncryptedContentInfo(other.encryptedContentInfo);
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
    if(originatorInfo != null)
    {
      // optional originatorInfo is [0] IMPLICIT (tag class 2 = context-specific)
      enc.nextIsImplicit(ASN1Tag.makeTag(2, 0));
      originatorInfo.encode(enc);
    }
    recipientInfos.encode(enc);
    encryptedContentInfo.encode(enc);
    if(unprotectedAttrs != null)
    {
      // optional unprotectedAttrs is [1] IMPLICIT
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
    // Each optional member is checked by tag at the one point where it may occur: tag [0] only
    // right after the version, and tag [1] only after the encrypted content. Reordering these
    // steps would test the wrong element.
    if(!dec.nextIsOptional(ASN1Tag.makeTag(2, 0)))
    {
      originatorInfo = new OriginatorInfo();
      dec.nextIsImplicit(ASN1Tag.makeTag(2, 0));
      originatorInfo.decode(dec);
    }
    recipientInfos.decode(dec);
    encryptedContentInfo.decode(dec);
    if(!dec.nextIsOptional(ASN1Tag.makeTag(2, 1)))
    {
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
    if(originatorInfo != null)
    {
      for(int loop1 = 0; loop1 < indent + 2; loop1++) os.print(' ');
      os.print("originatorInfo = ");
      originatorInfo.print(os, indent + 2);
      os.println(',');
    }
    for(int loop1 = 0; loop1 < indent + 2; loop1++) os.print(' ');
    os.print("recipientInfos = ");
    recipientInfos.print(os, indent + 2);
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
    // Like the other print methods, this ends on the closing brace with no newline, leaving the
    // separator to the caller.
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
