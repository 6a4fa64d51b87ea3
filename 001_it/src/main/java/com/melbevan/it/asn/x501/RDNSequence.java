/*
 * Represents an ordered ASN.1 SEQUENCE OF RelativeDistinguishedName by storing the entries in the
 * inherited Vector. encode runs each element's own encode between encodeSequenceOf and endOf.
 * decode keeps building and appending elements until the decoder reports the end of that same
 * sequence.
 */
package com.melbevan.it.asn.x501;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Type;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

//******************************************************
// Generated class for 
// SEQUENCE OF RDNSequence
//******************************************************


public class RDNSequence extends Vector implements ASN1Type
{

// Default constructor
public RDNSequence() {
}

// Copy constructor
public RDNSequence(RDNSequence arg) {
	// Adds the source's element references, not copies, so a change to an RDN shows in both
	// sequences.
	RelativeDistinguishedName tmp;
	Enumeration e = arg.elements();
	while (e.hasMoreElements()) {
		tmp =
			(RelativeDistinguishedName)e.nextElement();
		addElement(tmp);
	}
}

public void encode(ASN1Encoder enc)
	throws ASN1Exception
{
	RelativeDistinguishedName tmp;
	// The returned number identifies this open sequence. It must be passed back to endOf after the
	// last element so that the nested encodes close inside it.
	int seq_of_nr = enc.encodeSequenceOf();
	Enumeration e = elements();
	while (e.hasMoreElements()) {
		tmp =
			(RelativeDistinguishedName)e.nextElement();
		tmp.encode(enc);
	}
	enc.endOf(seq_of_nr);
}

public void decode(ASN1Decoder dec)
	throws ASN1Exception
{
	int seq_of_nr = dec.decodeSequenceOf();
	// Elements are appended to whatever the Vector already holds. Decoding into a non-empty
	// sequence keeps the old entries in front of the new ones.
	while (!dec.endOf(seq_of_nr)) {
		RelativeDistinguishedName tmp = new RelativeDistinguishedName();
		tmp.decode(dec);
		addElement(tmp);
	}
}
/**
 * Entries are separated by a comma and a newline, and the last entry is followed by a newline. An
 * empty sequence prints only the header line and the closing brace.
 */
public void print(PrintStream os, int indent)
{
	int ii;
	boolean nonePrinted = true;
	RelativeDistinguishedName section;
	os.println("{ -- SEQUENCE OF --");
	Enumeration e = elements();
	while (e.hasMoreElements()) {
		if (!nonePrinted) os.println(',');
		nonePrinted = false;
		for (ii=0;ii<indent+2;ii++) os.print(' ');
		section = (RelativeDistinguishedName)e.nextElement();
		section.print(os,indent+2);
		if (!e.hasMoreElements()) os.println();
	}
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
