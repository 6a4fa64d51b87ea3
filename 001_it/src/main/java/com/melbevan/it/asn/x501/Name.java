/*
 * Wraps an RDNSequence as the only alternative of an ASN.1 CHOICE, so a name goes through the same
 * choice steps as the other generated types. encode and decode hand the work to RDNSequence after
 * the choice step, and print nests its output two spaces deeper.
 */
package com.melbevan.it.asn.x501;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Type;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

//******************************************************
// Generated class for 
// CHOICE Name
//******************************************************


public class Name implements ASN1Type
{
public static final int RDNSEQUENCE_CID = 16;
/**
 * The list has one entry, tag 16 (the universal SEQUENCE tag), so the choice can only resolve to
 * rdnSequence.
 */
int[] tag_list = {
	RDNSEQUENCE_CID};

public int choiceId;
/**
 * This stays null until decode runs or a caller sets it. With choiceId 16 and no sequence, encode
 * and print throw NullPointerException.
 */
public RDNSequence rdnSequence = null;

// Default constructor
public Name() {
}

// Copy constructor
public Name(Name arg) {
choiceId = arg.choiceId;
switch (choiceId) {
case RDNSEQUENCE_CID:
	// The new sequence is a separate list, but it holds the same RelativeDistinguishedName objects
	// as the source, so its entries are shared.
	rdnSequence = new RDNSequence(arg.rdnSequence);
	break;
}
}


public void encode(ASN1Encoder enc)
	throws ASN1Exception
{
	enc.encodeChoice(choiceId, tag_list);
	switch (choiceId) {
	case RDNSEQUENCE_CID:
		rdnSequence.encode(enc);
		break;
	}
}

public void decode(ASN1Decoder dec)
	throws ASN1Exception
{
	choiceId = dec.decodeChoice(tag_list);
	switch (choiceId) {
	case RDNSEQUENCE_CID:
		rdnSequence = new RDNSequence();
		rdnSequence.decode(dec);
		break;
	}
}
public void print(PrintStream os, int indent)
{
	int ii;
	os.println("{ -- CHOICE --");
	switch (choiceId) {
	case RDNSEQUENCE_CID:
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("rdnSequence = ");
	rdnSequence.print(os,indent+2);
		break;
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
