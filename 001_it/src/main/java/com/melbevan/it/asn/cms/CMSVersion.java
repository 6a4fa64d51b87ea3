/*
 * Wraps the INTEGER version number of a CMS structure as a BigInteger. It encodes and decodes the
 * value directly as an ASN.1 INTEGER and prints its decimal form. V0 to V4 are ready-made values
 * to pass to the constructor.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;

public class CMSVersion
	implements CMS
{
	/**
	 * Null until set by a constructor or by decode; encode and print need it set.
	 */
	public BigInteger value;
	 public static final BigInteger V0 = BigInteger.valueOf((long)0);
	 public static final BigInteger V1 = BigInteger.valueOf((long)1);
	 public static final BigInteger V2 = BigInteger.valueOf((long)2);
	 public static final BigInteger V3 = BigInteger.valueOf((long)3);
	 public static final BigInteger V4 = BigInteger.valueOf((long)4);

	public CMSVersion()
	{}
	public CMSVersion(BigInteger arg)
	{
		value = arg;
	}
	public CMSVersion(CMSVersion other)
	{
		// Sharing the BigInteger is enough for an independent copy because BigInteger is
		// immutable.
		value = other.value;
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
	public void print(PrintStream os, int indent)
	{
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
