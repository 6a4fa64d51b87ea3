/*
 * Holds a SET OF Attribute values in a Hashtable that maps each attribute to itself, which gives
 * set behaviour. Putting an attribute equal to one already present, by its equals and hashCode,
 * replaces it. encode and print walk the table's enumeration, which is not insertion order, and
 * decode builds each Attribute from the stream and stores it.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class AuthAttributes
	extends Hashtable
	implements CMS
{
	public AuthAttributes()
	{
		super();
	}

	public AuthAttributes(AuthAttributes other)
	{
		// The copy shares the Attribute objects with the source rather than copying them.
		for (Enumeration e = other.elements(); e.hasMoreElements();)
		{
			Attribute item = (Attribute)e.nextElement();
			put(item, item);
		}
	}
	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		int set_of_nr = enc.encodeSetOf();
		for (Enumeration e = elements(); e.hasMoreElements();)
		{
			Attribute item = (Attribute)e.nextElement();
			item.encode(enc);
		}
		enc.endOf(set_of_nr);
	}
	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		int set_of_nr = dec.decodeSetOf();
		// Each pass decodes one complete Attribute; a duplicate of an earlier one collapses into a
		// single entry, so re-encoding can give fewer elements than were read.
		while (!dec.endOf(set_of_nr))
		{
			Attribute item = new Attribute();
			item.decode(dec);
			put(item, item);
		}
	}
	public void print(PrintStream os, int indent)
	{
		boolean nonePrinted = true;
		os.println("{ -- SET OF --");
		for (Enumeration e = elements(); e.hasMoreElements();)
		{
			if (!nonePrinted)
				os.println(',');
			nonePrinted = false;

			for (int ii=0; ii<indent+2; ii++)
				os.print(' ');
			Attribute element = (Attribute)e.nextElement();
			element.print(os, indent+2);
			if (!e.hasMoreElements())
				os.println();
		}
		for (int ii=0; ii<indent; ii++)
			os.print(' ');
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
