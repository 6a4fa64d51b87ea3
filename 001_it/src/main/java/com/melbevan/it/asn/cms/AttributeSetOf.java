/*
 * Holds an ASN.1 SET OF whose elements stay as undecoded ASN1Any values. encode writes each stored
 * encoding back unchanged inside a SET OF, and decode collects each element without interpreting
 * it. Elements keep insertion order because the set is a Vector, and print shows each one as hex
 * of its raw bytes.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Any;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

public class AttributeSetOf
	extends Vector
	implements CMS
{
	public AttributeSetOf()
	{
		super();
	}

	public AttributeSetOf(AttributeSetOf other)
	{
		// Adds the same ASN1Any objects, so the copy and the source share their elements.
		for (Enumeration e = other.elements(); e.hasMoreElements();)
		{
			ASN1Any item = (ASN1Any)e.nextElement();
			add(item);
		}
	}
	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		int set_of_nr = enc.encodeSetOf();
		for (Enumeration e = elements(); e.hasMoreElements();)
		{
			ASN1Any item = (ASN1Any)e.nextElement();
			enc.encodeAny(item);
		}
		enc.endOf(set_of_nr);
	}
	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		int set_of_nr = dec.decodeSetOf();
		// endOf returns true once the SET OF opened by decodeSetOf is used up; an empty set adds
		// nothing.
		while (!dec.endOf(set_of_nr))
		{
			ASN1Any item = dec.decodeAny();
			add(item);
		}
	}
	public void print(PrintStream os, int indent)
	{
		boolean nonePrinted = true;
		os.println("{ -- SET OF --");
		for (Enumeration e = elements(); e.hasMoreElements();)
		{
			// A comma line comes before every element but the first, and the last element ends
			// with a newline, so three elements print as three indented lines joined by commas.
			if (!nonePrinted)
				os.println(',');
			nonePrinted = false;

			for (int ii=0; ii<indent+2; ii++)
				os.print(' ');
			ASN1Any element = (ASN1Any)e.nextElement();
			// Only the slice from begin for length bytes of the element's data buffer belongs to
			// this element.
			os.print(Hex.toString(element.data, element.begin, element.length));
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
