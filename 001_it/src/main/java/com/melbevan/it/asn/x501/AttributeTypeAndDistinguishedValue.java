/*
 * Maps one type and value pair of a distinguished name to and from an ASN.1 SEQUENCE, keeping the
 * value as raw encoded bytes. encode writes only the type and the value, so elements that decode
 * skips are not written back. print shows the value as hex.
 */
package com.melbevan.it.asn.x501;

import com.ibm.asn1.ASN1Any;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1OID;
import com.ibm.asn1.ASN1Type;
import com.ibm.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

//******************************************************
// SEQUENCE AttributeTypeAndDistinguishedValue
// { type OBJECT IDENTIFIER, value ANY }; the value is
// kept encoded, so a Name is written back byte for byte.
//******************************************************

public class AttributeTypeAndDistinguishedValue implements ASN1Type
{
public ASN1OID type;
public ASN1Any value;

// Default constructor
public AttributeTypeAndDistinguishedValue() {
}

public void encode(ASN1Encoder enc)
	throws ASN1Exception
{
	int seq_nr = enc.encodeSequence();
	enc.encodeObjectIdentifier(type);
	enc.encodeAny(value);
	enc.endOf(seq_nr);
}

public void decode(ASN1Decoder dec)
	throws ASN1Exception
{
	int seq_nr = dec.decodeSequence();
	type = dec.decodeObjectIdentifier();
	value = dec.decodeAny();
	// Anything after the value (X.501's primaryDistinguished, valuesWithContext) is not kept.
	while (!dec.endOf(seq_nr)) {
		// Each decodeAny reads one whole trailing element and drops it. The loop stops once endOf
		// reports the SEQUENCE closed, so any number of trailing elements, including none, is
		// accepted.
		dec.decodeAny();
	}
}
public void print(PrintStream os, int indent)
{
	int ii;
	os.println("{ -- SEQUENCE --");
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("type = ");
	os.print(type.toString());
	os.println(',');
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("value = ");
	// begin and length pick this value's bytes out of the data buffer.
	os.print(Hex.toString(value.data, value.begin, value.length));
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
