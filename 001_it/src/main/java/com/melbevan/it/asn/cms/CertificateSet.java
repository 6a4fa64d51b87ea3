/*
 * Stores a SET OF CertificateChoices in a Hashtable keyed by each element itself, which gives set
 * behaviour: adding an element equal to a stored one replaces it. decode builds each
 * CertificateChoices from the stream until the SET OF closes. encode writes the elements, and
 * print lists them, in the table's enumeration order.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class CertificateSet
	extends Hashtable
	implements CMS
{
	public CertificateSet()
	{
		super();
	}

	public CertificateSet(CertificateSet other)
	{
		// The new set holds the same CertificateChoices objects as the source, not copies.
		for (Enumeration e = other.elements(); e.hasMoreElements();)
		{
			CertificateChoices item = (CertificateChoices)e.nextElement();
			put(item, item);
		}
	}
	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		int set_of_nr = enc.encodeSetOf();
		for (Enumeration e = elements(); e.hasMoreElements();)
		{
			CertificateChoices item = (CertificateChoices)e.nextElement();
			item.encode(enc);
		}
		// Closes the SET OF opened by encodeSetOf, using the number that call returned.
		enc.endOf(set_of_nr);
	}
	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		int set_of_nr = dec.decodeSetOf();
		while (!dec.endOf(set_of_nr))
		{
			CertificateChoices item = new CertificateChoices();
			item.decode(dec);
			put(item, item);
		}
	}
	public void print(PrintStream os, int indent)
	{
		// Tracks whether an element has been printed, so the comma separator goes before every
		// element after the first.
		boolean nonePrinted = true;
		os.println("{ -- SET OF --");
		for (Enumeration e = elements(); e.hasMoreElements();)
		{
			if (!nonePrinted)
				os.println(',');
			nonePrinted = false;

			for (int ii=0; ii<indent+2; ii++)
				os.print(' ');
			CertificateChoices element = (CertificateChoices)e.nextElement();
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
