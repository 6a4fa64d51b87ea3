/*
 * Groups a version, a digest algorithm identifier, an encapsulated content record and the digest
 * bytes, and maps them to one ASN.1 SEQUENCE in that fixed order. encode and decode delegate to
 * each member's own encode or decode on the shared encoder or decoder, so the field order in both
 * must match. The fields start as empty member objects, which decode fills in place. print nests
 * each member's dump two spaces deeper.
 */
package com.melbevan.it.asn.cms;

import com.melbevan.it.asn.x509.AlgorithmIdentifier;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class DigestedData
  extends java.lang.Object
  implements CMS
{
  public CMSVersion version = new CMSVersion();
  public AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier();
  public EncapsulatedContentInfo encapContentInfo = new EncapsulatedContentInfo();
  public byte [ ] digest;

  public DigestedData()
  {
    super();
  }

  public DigestedData(DigestedData other)
  {
    super();
    // Members are rebuilt through their own copy constructors, and the digest array is duplicated,
    // so writing into the copy's digest leaves the source's untouched.
    version = new CMSVersion(other.version);
    digestAlgorithm = new AlgorithmIdentifier(other.digestAlgorithm);
    encapContentInfo = new EncapsulatedContentInfo(other.encapContentInfo);
    digest = new byte[other.digest.length];
    System.arraycopy(other.digest, 0, digest, 0, other.digest.length);
  }

  public void encode(ASN1Encoder enc)
    throws ASN1Exception
  {
    int level1 = enc.encodeSequence();
    version.encode(enc);
    digestAlgorithm.encode(enc);
    encapContentInfo.encode(enc);
    enc.encodeOctetString(digest);
    enc.endOf(level1);
  }

  public void decode(ASN1Decoder dec)
    throws ASN1Exception
  {
    int level1 = dec.decodeSequence();
    version.decode(dec);
    digestAlgorithm.decode(dec);
    encapContentInfo.decode(dec);
    // The digest array is replaced with a freshly decoded one rather than filled in place.
    digest = dec.decodeOctetString();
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
    os.print("digestAlgorithm = ");
    digestAlgorithm.print(os, indent + 2);
    os.println(',');
    for(int loop1 = 0; loop1 < indent + 2; loop1++) os.print(' ');
    os.print("encapContentInfo = ");
    encapContentInfo.print(os, indent + 2);
    os.println(',');
    for(int loop1 = 0; loop1 < indent + 2; loop1++) os.print(' ');
    os.print("digest = ");
    os.print(Hex.toString(digest));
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
