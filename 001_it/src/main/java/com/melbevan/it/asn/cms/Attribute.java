/*
 * Holds one attribute, a type OID plus its values, and moves it between this object form and an
 * ASN.1 encoder or decoder. encode and decode handle the two fields in the same order inside one
 * SEQUENCE, so a change to one order needs the same change to the other. print writes an indented
 * text form, and toString captures that text into a string.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1OID;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

//
// Attribute Class: SEQUENCE { attrType OBJECT IDENTIFIER, attrValues SET OF ANY }
//
public class Attribute implements CMS {
	
	public ASN1OID attrType;
	/**
	 * The values stay encoded, so a decoded attribute is written back byte for byte.
	 */
	public AttributeSetOf attrValues = new AttributeSetOf();
	
	public Attribute() {
		super();
	}
	
	public void encode(ASN1Encoder enc)
	throws ASN1Exception {
		// The number from encodeSequence goes back to endOf, so the encoder closes this SEQUENCE
		// only after both fields are written.
		int seq_nr = enc.encodeSequence();
		enc.encodeObjectIdentifier(attrType);
		attrValues.encode(enc);
		enc.endOf(seq_nr);
	}
	
	public void decode(ASN1Decoder dec)
	throws ASN1Exception {
		int seq_nr = dec.decodeSequence();
		attrType = dec.decodeObjectIdentifier();
		attrValues.decode(dec);
		dec.endOf(seq_nr);
	}
	
	public void print(PrintStream os, int indent) {
		os.println("{ -- SEQUENCE --");
		for (int ii=0; ii<(indent+2); ii++)
			os.print(' ');
		os.print("attrType = ");
		os.print(attrType.toString());
		os.println(',');
		for (int ii=0; ii<(indent+2); ii++)
			os.print(' ');
		os.print("attrValues = ");
		attrValues.print(os, indent+2);
		os.println();
		for (int ii=0; ii<indent; ii++)
			os.print(' ');
		os.print('}');
	}
	
	public void print(PrintStream os) {
		print(os, 0);
	}
	
	public String toString() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		print(ps);
		ps.close();		
		return baos.toString();
	}
	
}
