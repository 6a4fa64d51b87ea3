/*
 * Holds one of four ASN.1 character-string alternatives and moves it to and from an ASN1Encoder or
 * ASN1Decoder. choiceId picks the alternative, and the field of the same name carries the text.
 * encode writes the choice tag and then the matching string. decode reads the tag back into
 * choiceId before filling that one field. print and toString render only the selected field.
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
// CHOICE DirectoryString
//******************************************************


public class DirectoryString implements ASN1Type
{
/**
 * Each value is the ASN.1 universal tag number of its string type: UTF8String 12, PrintableString
 * 19, T61String 20 and IA5String 22. The same value is what choiceId holds.
 */
public static final int UTF8_CID = 12;
public static final int PRINTABLE_CID = 19;
public static final int IA5_CID = 22;
public static final int T61_CID = 20;
/**
 * The tags that encodeChoice and decodeChoice work with, listed in declaration order rather than
 * tag order.
 */
int[] tag_list = {
	UTF8_CID,PRINTABLE_CID,IA5_CID,T61_CID};

/**
 * encode and print read only the field that matches choiceId; the other three are ignored.
 */
public int choiceId;
public String utf8 = null;
public String printable = null;
public String ia5 = null;
public String t61 = null;

// Default constructor
public DirectoryString() {
}

// Copy constructor
public DirectoryString(DirectoryString arg) {
// If choiceId is not one of the four constants, it is copied over but every string stays null.
choiceId = arg.choiceId;
switch (choiceId) {
case PRINTABLE_CID:
	printable = new String(arg.printable);
	break;
case T61_CID:
	t61 = new String(arg.t61);
	break;
case IA5_CID:
	ia5 = new String(arg.ia5);
	break;
case UTF8_CID:
	utf8 = new String(arg.utf8);
	break;
}
}


public void encode(ASN1Encoder enc)
	throws ASN1Exception
{
	enc.encodeChoice(choiceId, tag_list);
	switch (choiceId) {
	case PRINTABLE_CID:
		enc.encodePrintableString(printable);
		break;
	case T61_CID:
		enc.encodeT61String(t61);
		break;
	case IA5_CID:
		enc.encodeIA5String(ia5);
		break;
	case UTF8_CID:
		// The codec has no UTF8String call: the UTF-8 text of encodeGeneralString goes out under
		// the UTF8String tag, and decode reads it back with decodeGeneralString to match.
		enc.nextIsImplicit(UTF8_CID);
		enc.encodeGeneralString(utf8);
		break;
	}
}

public void decode(ASN1Decoder dec)
	throws ASN1Exception
{
	// The result is switched on against the four constants, so only the matching field is filled;
	// the others keep whatever they held before.
	choiceId = dec.decodeChoice(tag_list);
	switch (choiceId) {
	case PRINTABLE_CID:
		printable = new String();
		printable = dec.decodePrintableString();
		break;
	case T61_CID:
		t61 = new String();
		t61 = dec.decodeT61String();
		break;
	case IA5_CID:
		ia5 = new String();
		ia5 = dec.decodeIA5String();
		break;
	case UTF8_CID:
		utf8 = new String();
		dec.nextIsImplicit(UTF8_CID);
		utf8 = dec.decodeGeneralString();
		break;
	}
}
/**
 * If the selected field is null, toString throws NullPointerException. If choiceId is outside the
 * four constants, only the braces are printed.
 */
public void print(PrintStream os, int indent)
{
	int ii;
	os.println("{ -- CHOICE --");
	switch (choiceId) {
	case PRINTABLE_CID:
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("printable = ");
	os.print(printable.toString());
		break;
	case T61_CID:
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("t61 = ");
	os.print(t61.toString());
		break;
	case IA5_CID:
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("ia5 = ");
	os.print(ia5.toString());
		break;
	case UTF8_CID:
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("utf8 = ");
	os.print(utf8.toString());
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
