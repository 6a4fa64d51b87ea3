/*
 * Holds a certificate's extensions as a Vector of ASN1Any elements and maps it to and from an
 * ASN.1 SEQUENCE OF. Nothing inside an extension is decoded here. decode appends each raw element,
 * encode writes them back in list order, and print shows each one as hex.
 */
package com.melbevan.it.asn.x509;

import com.ibm.asn1.ASN1Any;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Type;
import com.ibm.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

//******************************************************
// SEQUENCE OF Extension; each Extension is kept encoded
// (ASN1Any), so it is written back byte for byte.
//******************************************************

public class Extensions extends Vector implements ASN1Type
{

// Default constructor
public Extensions() {
}

// Copy constructor
public Extensions(Extensions arg) {
	Enumeration e = arg.elements();
	while (e.hasMoreElements()) {
		// Each element is cloned, so the copy gets its own ASN1Any objects; the cast throws
		// ClassCastException if arg holds anything else.
		addElement(((ASN1Any)e.nextElement()).clone());
	}
}

public void encode(ASN1Encoder enc)
	throws ASN1Exception
{
	int seq_of_nr = enc.encodeSequenceOf();
	Enumeration e = elements();
	while (e.hasMoreElements()) {
		enc.encodeAny((ASN1Any)e.nextElement());
	}
	enc.endOf(seq_of_nr);
}

public void decode(ASN1Decoder dec)
	throws ASN1Exception
{
	int seq_of_nr = dec.decodeSequenceOf();
	// An empty SEQUENCE OF adds nothing, and decode appends to any elements already present.
	while (!dec.endOf(seq_of_nr)) {
		addElement(dec.decodeAny());
	}
}
public void print(PrintStream os, int indent)
{
	int ii;
	boolean nonePrinted = true;
	os.println("{ -- SEQUENCE OF --");
	Enumeration e = elements();
	while (e.hasMoreElements()) {
		if (!nonePrinted) os.println(',');
		nonePrinted = false;
		for (ii=0;ii<indent+2;ii++) os.print(' ');
		ASN1Any ext = (ASN1Any)e.nextElement();
		os.print(Hex.toString(ext.data, ext.begin, ext.length));
		// The newline after the last element puts the closing brace on its own line. An empty list
		// prints the brace straight after the header line.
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
