/*
 * Maps a public key and its algorithm to and from an ASN.1 SEQUENCE, with the algorithm as a
 * nested AlgorithmIdentifier and the key as a BitString. encode and decode take the two fields in
 * the same order. print nests the algorithm's own print two spaces deeper.
 */
package com.melbevan.it.asn.x509;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Type;
import com.ibm.util.BitString;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

//******************************************************
// SEQUENCE SubjectPublicKeyInfo { algorithm, subjectPublicKey BIT STRING }
//******************************************************

public class SubjectPublicKeyInfo implements ASN1Type
{
/**
 * Initialized here because decode fills this object in place rather than replacing it.
 */
public AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
public BitString subjectPublicKey;

// Default constructor
public SubjectPublicKeyInfo() {
}

// Copy constructor
public SubjectPublicKeyInfo(SubjectPublicKeyInfo arg) {
// The algorithm gets its own AlgorithmIdentifier through that class's copy constructor.
algorithm = new AlgorithmIdentifier(arg.algorithm);
// The BitString is shared with arg, not copied.
subjectPublicKey = arg.subjectPublicKey;
}

public void encode(ASN1Encoder enc)
	throws ASN1Exception
{
	int seq_nr = enc.encodeSequence();
	algorithm.encode(enc);
	enc.encodeBitString(subjectPublicKey);
	enc.endOf(seq_nr);
}

public void decode(ASN1Decoder dec)
	throws ASN1Exception
{
	int seq_nr = dec.decodeSequence();
	algorithm.decode(dec);
	subjectPublicKey = dec.decodeBitString();
	dec.endOf(seq_nr);
}
public void print(PrintStream os, int indent)
{
	int ii;
	os.println("{ -- SEQUENCE --");
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("algorithm = ");
	algorithm.print(os,indent+2);
	os.println(',');
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("subjectPublicKey = ");
	// subjectPublicKey must be set before printing, because a null key throws NullPointerException
	// here.
	os.print(subjectPublicKey.toString());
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
