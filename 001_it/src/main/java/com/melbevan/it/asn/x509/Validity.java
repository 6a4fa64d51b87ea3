/*
 * Maps a validity period, two Time values, to and from an ASN.1 SEQUENCE. Both Time objects are
 * created with the instance and filled in place by decode, so neither decode nor the copy
 * constructor leaves a field null.
 */
package com.melbevan.it.asn.x509;

import com.melbevan.it.asn.cms.Time;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Type;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

//******************************************************
// SEQUENCE Validity { notBefore Time, notAfter Time }
//******************************************************

public class Validity implements ASN1Type
{
public Time notBefore = new Time();
public Time notAfter = new Time();

// Default constructor
public Validity() {
}

// Copy constructor
public Validity(Validity arg) {
// Each Time is rebuilt through Time's copy constructor, so the two Validity objects do not share a
// Time object.
notBefore = new Time(arg.notBefore);
notAfter = new Time(arg.notAfter);
}

public void encode(ASN1Encoder enc)
	throws ASN1Exception
{
	int seq_nr = enc.encodeSequence();
	notBefore.encode(enc);
	notAfter.encode(enc);
	enc.endOf(seq_nr);
}

public void decode(ASN1Decoder dec)
	throws ASN1Exception
{
	int seq_nr = dec.decodeSequence();
	// notBefore is read first to match the order in which encode writes.
	notBefore.decode(dec);
	notAfter.decode(dec);
	dec.endOf(seq_nr);
}
public void print(PrintStream os, int indent)
{
	int ii;
	os.println("{ -- SEQUENCE --");
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("notBefore = ");
	notBefore.print(os,indent+2);
	os.println(',');
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("notAfter = ");
	notAfter.print(os,indent+2);
	os.println();
	for (ii=0;ii<indent;ii++) os.print(' ');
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
