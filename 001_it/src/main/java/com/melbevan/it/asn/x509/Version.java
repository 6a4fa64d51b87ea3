/*
 * Wraps the certificate version number as a BigInteger and maps it to and from a bare ASN.1
 * INTEGER, with no SEQUENCE around it. The constants V1 to V3 give the numbers to compare against,
 * and equals and hashCode work on that number alone.
 */
package com.melbevan.it.asn.x509;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Type;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;

//******************************************************
// INTEGER Version: v1(0), v2(1), v3(2)
//******************************************************

public class Version implements ASN1Type
{
public BigInteger value;
public static final BigInteger V1 = BigInteger.valueOf(0);
public static final BigInteger V2 = BigInteger.valueOf(1);
public static final BigInteger V3 = BigInteger.valueOf(2);

// Default constructor
public Version() {
}

public Version(BigInteger arg) {
value = arg;
}

// Copy constructor
public Version(Version arg) {
value = arg.value;
}

public void encode(ASN1Encoder enc)
	throws ASN1Exception
{
	enc.encodeInteger(value);
}

public void decode(ASN1Decoder dec)
	throws ASN1Exception
{
	value = dec.decodeInteger();
}

/**
 * Equal when the numbers are equal (CertificateInfo leaves out a V1 version this way).
 */
public boolean equals(Object obj)
{
	// A Version with a null value equals nothing, not even itself, and hashCode gives 0 for it.
	return obj instanceof Version && value != null && value.equals(((Version)obj).value);
}

public int hashCode()
{
	return value == null ? 0 : value.hashCode();
}

public void print(PrintStream os, int indent)
{
	// indent is ignored because an INTEGER prints on a single line.
	os.print(value.toString());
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
