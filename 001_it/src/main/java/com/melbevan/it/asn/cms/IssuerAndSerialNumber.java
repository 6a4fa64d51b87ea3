/*
 * Identifies an item by the issuer's name and a serial number, encoded as an ASN.1 SEQUENCE of the
 * name followed by an INTEGER. encode and decode keep that order, and print dumps the name through
 * its own print and the number in decimal.
 */
package com.melbevan.it.asn.cms;

import com.melbevan.it.asn.x501.Name;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;

public class IssuerAndSerialNumber
  extends java.lang.Object
  implements CMS
{
  public Name issuer = new Name();
  public BigInteger serialNumber;

  public IssuerAndSerialNumber()
  {
    super();
  }

  public IssuerAndSerialNumber(IssuerAndSerialNumber other)
  {
    super();
    // The name is rebuilt through its copy constructor. The BigInteger is shared, which leaves the
    // copy unaffected because BigInteger values cannot change.
    issuer = new Name(other.issuer);
    serialNumber = other.serialNumber;
  }

  public void encode(ASN1Encoder enc)
    throws ASN1Exception
  {
    int level1 = enc.encodeSequence();
    issuer.encode(enc);
    enc.encodeInteger(serialNumber);
    enc.endOf(level1);
  }

  public void decode(ASN1Decoder dec)
    throws ASN1Exception
  {
    int level1 = dec.decodeSequence();
    issuer.decode(dec);
    // The serial number is taken as a BigInteger, so values of any length are kept exactly.
    serialNumber = dec.decodeInteger();
    dec.endOf(level1);
  }

  public void print(PrintStream os, int indent)
  {
    os.println("{ -- SEQUENCE --");
    for(int loop1 = 0; loop1 < indent + 2; loop1++) os.print(' ');
    os.print("issuer = ");
    issuer.print(os, indent + 2);
    os.println(',');
    for(int loop1 = 0; loop1 < indent + 2; loop1++) os.print(' ');
    os.print("serialNumber = ");
    os.print(serialNumber.toString());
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
