/*
 * Keeps a SET OF X.509 CertificateList values in a Hashtable that maps each list to itself, so
 * equal lists, by their equals and hashCode, are held once. decode reads CertificateList elements
 * until the SET OF ends and stores each one. encode and print go through the table in hash order
 * rather than input order, so re-encoding may order the elements differently from the input.
 */
package com.melbevan.it.asn.cms;

import com.melbevan.it.asn.x509.CertificateList;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class CertificateRevocationLists
	extends Hashtable
	implements CMS
{
	public CertificateRevocationLists()
	{
		super();
	}

	public CertificateRevocationLists(CertificateRevocationLists other)
	{
		// Shares the CertificateList objects with the source instead of copying them.
		for (Enumeration e = other.elements(); e.hasMoreElements();)
		{
			CertificateList item = (CertificateList)e.nextElement();
			put(item, item);
		}
	}
	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		int set_of_nr = enc.encodeSetOf();
		for (Enumeration e = elements(); e.hasMoreElements();)
		{
			CertificateList item = (CertificateList)e.nextElement();
			item.encode(enc);
		}
		enc.endOf(set_of_nr);
	}
	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		int set_of_nr = dec.decodeSetOf();
		// Stops when endOf reports that the SET OF is finished; an empty SET OF leaves the table
		// empty.
		while (!dec.endOf(set_of_nr))
		{
			CertificateList item = new CertificateList();
			item.decode(dec);
			put(item, item);
		}
	}
	public void print(PrintStream os, int indent)
	{
		// Prints the header line, then each element on its own indented line with commas between,
		// then the closing brace at indent. With no elements, only the header and the brace are
		// printed.
		boolean nonePrinted = true;
		os.println("{ -- SET OF --");
		for (Enumeration e = elements(); e.hasMoreElements();)
		{
			if (!nonePrinted)
				os.println(',');
			nonePrinted = false;

			for (int ii=0; ii<indent+2; ii++)
				os.print(' ');
			CertificateList element = (CertificateList)e.nextElement();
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
