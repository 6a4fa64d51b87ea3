/*
 * Holds a SET OF Attribute values in a Hashtable that maps each Attribute to itself, and moves
 * them to and from ASN.1. encode and print follow the table's enumeration order, which need not
 * match the decode order. print separates entries with commas in the same way as the other SET OF
 * types here.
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
// UnauthAttributes Class
//
public class UnauthAttributes extends Hashtable implements CMS {
	
	public UnauthAttributes() {
		super();
	}
	
	/**
	 * The copy is shallow, because it puts the source's own Attribute objects into the new table.
	 */
	public UnauthAttributes(UnauthAttributes other) {
		super();
		Enumeration others = other.elements();
		while (others.hasMoreElements()) {
			Attribute item = (Attribute)others.nextElement();
			this.put(item, item);
		}
	}
	
	public void encode(ASN1Encoder enc)
	throws ASN1Exception {
		int set_of_nr = enc.encodeSetOf();
		Enumeration elements = this.elements();
		while(elements.hasMoreElements()) {
			Attribute item = (Attribute)elements.nextElement();
			item.encode(enc);
		}
		enc.endOf(set_of_nr);
	}
	
	public void decode(ASN1Decoder dec)
	throws ASN1Exception {
		int set_of_nr = dec.decodeSetOf();
		// Decoded entries are added to the existing contents. Under Hashtable rules, a new entry
		// whose key equals one already present replaces it.
		while (!dec.endOf(set_of_nr)) {
			Attribute comp = new Attribute();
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
			Attribute comp = (Attribute)elements.nextElement();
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
