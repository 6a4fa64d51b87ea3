/*
 * Holds a SET OF SignerInfo entries in a Hashtable that maps each entry to itself, and moves them
 * to and from ASN.1. encode and print walk elements() in the table's own order, which need not
 * match the order in which decode added them.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

//
// SignerInfos Class
//
public class SignerInfos extends Hashtable implements CMS {
	
	public SignerInfos() {
		super();
	}
	
	public SignerInfos(SignerInfos other) {
		super();
		Enumeration others = other.elements();
		while (others.hasMoreElements()) {
			SignerInfo item = (SignerInfo)others.nextElement();
			// SignerInfo defines no equals or hashCode of its own, so keys compare by identity and
			// every distinct object is kept. The copy shares the SignerInfo objects with the
			// source.
			this.put(item, item);
		}
	}
	
	public void encode(ASN1Encoder enc)
	throws ASN1Exception {
		int set_of_nr = enc.encodeSetOf();
		Enumeration elements = this.elements();
		while(elements.hasMoreElements()) {
			SignerInfo item = (SignerInfo)elements.nextElement();
			item.encode(enc);
		}
		enc.endOf(set_of_nr);
	}
	
	public void decode(ASN1Decoder dec)
	throws ASN1Exception {
		int set_of_nr = dec.decodeSetOf();
		// Entries are added to what the table already holds until endOf reports that the set is
		// finished.
		while (!dec.endOf(set_of_nr)) {
			SignerInfo comp = new SignerInfo();
			comp.decode(dec);
			this.put(comp, comp);
		}
	}
	
	public void print(PrintStream os, int indent) {
		boolean none_printed = true;
		os.println("{ -- SET OF --");
		Enumeration elements = this.elements();
		while (elements.hasMoreElements()) {
			if (!none_printed)
				os.println(',');
			none_printed = false;
			for (int ii=0; ii<(indent+2); ii++)
				os.print(' ');
			SignerInfo comp = (SignerInfo)elements.nextElement();
			comp.print(os, indent+2);
			if (!elements.hasMoreElements())
				os.println();
		}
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
