/*
 * Holds an ordered list of SMIMECapability objects as a Vector and maps it to and from an ASN.1
 * SEQUENCE OF. encode writes the elements in list order. decode appends each decoded entry to
 * whatever the list already holds, so a reused instance keeps its old entries.
 */
package com.melbevan.it.asn.smime;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

//
// SMIMECapabilities Class: SEQUENCE OF SMIMECapability, in order of preference
//
public class SMIMECapabilities extends Vector implements SMIME {
	
	public SMIMECapabilities() {
		super();
	}
	
	public void encode(ASN1Encoder enc)
	throws ASN1Exception {
		int seq_of_nr = enc.encodeSequenceOf();
		Enumeration elements = this.elements();
		while (elements.hasMoreElements()) {
			// The cast throws ClassCastException if anything other than an SMIMECapability was
			// added to the Vector.
			SMIMECapability item = (SMIMECapability)elements.nextElement();
			item.encode(enc);
		}
		enc.endOf(seq_of_nr);
	}
	
	public void decode(ASN1Decoder dec)
	throws ASN1Exception {
		int seq_of_nr = dec.decodeSequenceOf();
		// Here endOf tests for the end of the SEQUENCE OF. While it returns false another
		// capability follows, so an empty sequence leaves the list unchanged.
		while (!dec.endOf(seq_of_nr)) {
			SMIMECapability comp = new SMIMECapability();
			comp.decode(dec);
			this.add(comp);
		}
	}
	
	public void print(PrintStream os, int indent) {
		boolean none_printed = true;
		os.println("{ -- SEQUENCE OF --");
		Enumeration elements = this.elements();
		while (elements.hasMoreElements()) {
			if (!none_printed)
				os.println(',');
			none_printed = false;
			for (int ii=0; ii<(indent+2); ii++)
				os.print(' ');
			SMIMECapability comp = (SMIMECapability)elements.nextElement();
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
