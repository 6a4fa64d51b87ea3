/*
 * Represents an ASN.1 SET OF AttributeTypeAndDistinguishedValue by keying the inherited Hashtable
 * on each value itself. encode writes the values in the table's enumeration order between
 * encodeSetOf and endOf. decode reads entries until the decoder reports the end of the set. print
 * lists the entries in the same layout as RDNSequence.
 */
package com.melbevan.it.asn.x501;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Type;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

//******************************************************
// Generated class for 
// SET OF RelativeDistinguishedName
//******************************************************


public class RelativeDistinguishedName extends Hashtable implements ASN1Type
{

// Default constructor
public RelativeDistinguishedName() {
}

// Copy constructor
public RelativeDistinguishedName(RelativeDistinguishedName arg) {
	AttributeTypeAndDistinguishedValue tmp;
	Enumeration e = arg.elements();
	while (e.hasMoreElements()) {
		tmp =
			(AttributeTypeAndDistinguishedValue)
			e.nextElement();
		// Each value is both key and value, so entries that AttributeTypeAndDistinguishedValue's
		// equals and hashCode treat as equal collapse into one. The objects themselves are shared
		// with the source.
		put(tmp, tmp);
	}
}

public void encode(ASN1Encoder enc)
	throws ASN1Exception
{
	AttributeTypeAndDistinguishedValue tmp;
	int set_of_nr = enc.encodeSetOf();
	// Hashtable enumeration order depends on hash codes and table size. The encoded order
	// therefore need not match the order in which entries were decoded or added.
	Enumeration e = elements();
	while (e.hasMoreElements()) {
		tmp =
			(AttributeTypeAndDistinguishedValue)
			e.nextElement();
		tmp.encode(enc);
	}
	enc.endOf(set_of_nr);
}

public void decode(ASN1Decoder dec)
	throws ASN1Exception
{
	int set_of_nr = dec.decodeSetOf();
	while (!dec.endOf(set_of_nr)) {
		AttributeTypeAndDistinguishedValue tmp =
			new AttributeTypeAndDistinguishedValue();
		tmp.decode(dec);
		// A repeated value in the input replaces the earlier equal entry instead of adding a
		// second one. Entries that were already in the table stay.
		put(tmp, tmp);
	}
}
public void print(PrintStream os, int indent)
{
	int ii;
	boolean nonePrinted = true;
	AttributeTypeAndDistinguishedValue section;
	os.println("{ -- SET OF --");
	Enumeration e = elements();
	while (e.hasMoreElements()) {
		if (!nonePrinted) os.println(',');
		nonePrinted = false;
		for (ii=0;ii<indent+2;ii++) os.print(' ');
		section = (AttributeTypeAndDistinguishedValue)e.nextElement();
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
