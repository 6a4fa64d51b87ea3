/*
 * Maps one capability, an OID with optional raw parameters, to and from an ASN.1 SEQUENCE. A null
 * parameters field stands for absence in every method. decode does not set the field when the
 * SEQUENCE ends right after the OID, and print then shows only the ID.
 */
package com.melbevan.it.asn.smime;

import com.ibm.asn1.ASN1Any;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1OID;
import com.ibm.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

//
// SMIMECapability Class: SEQUENCE { capabilityID OBJECT IDENTIFIER, parameters ANY OPTIONAL }
//
public class SMIMECapability implements SMIME {
	
	public ASN1OID capabilityID;
	/**
	 * Null means the parameters are absent, and encode then leaves them out.
	 */
	public ASN1Any parameters = null;
	
	public SMIMECapability() {
		super();
	}
	
	public void encode(ASN1Encoder enc)
	throws ASN1Exception {
		int seq_nr = enc.encodeSequence();
		enc.encodeObjectIdentifier(capabilityID);
		if (parameters != null)
			enc.encodeAny(parameters);
		enc.endOf(seq_nr);
	}
	
	public void decode(ASN1Decoder dec)
	throws ASN1Exception {
		int seq_nr = dec.decodeSequence();
		capabilityID = dec.decodeObjectIdentifier();
		// endOf serves as both test and close. If the sequence ends after the OID, this call
		// closes it. Otherwise the parameters are read as one raw element and endOf is called
		// again to close the SEQUENCE.
		if (!dec.endOf(seq_nr)) {
			parameters = dec.decodeAny();
			dec.endOf(seq_nr);
		}
	}
	
	public void print(PrintStream os, int indent) {
		os.println("{ -- SEQUENCE --");
		for (int ii=0; ii<(indent+2); ii++)
			os.print(' ');
		os.print("capabilityID = ");
		os.print(capabilityID.toString());
		if (parameters != null) {
			os.println(',');
			for (int ii=0; ii<(indent+2); ii++)
				os.print(' ');
			os.print("parameters = ");
			os.print(Hex.toString(parameters.data, parameters.begin, parameters.length));
		}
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
