/*
 * Models a two-way CHOICE that identifies a signer either by an IssuerAndSerialNumber or by raw
 * key-identifier bytes. choiceId selects the branch, and encode, decode, print and the copy
 * constructor all switch on it. Each of them touches only the field of the chosen branch and
 * leaves the other field as it is. The key identifier is carried as an OCTET STRING under implicit
 * context tag [0].
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;
import com.ibm.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

//
// SignerIdentifier Class
//
public class SignerIdentifier implements CMS {
	
	public static final int ISSUERANDSERIALNUMBER_CID = 16;
	public static final int SUBJECTKEYIDENTIFIER_CID = Integer.MIN_VALUE;
	public int choiceId;
	/**
	 * Passed to encodeChoice and decodeChoice as the list of branch ids, and the result of
	 * decodeChoice becomes choiceId.
	 */
	int[] tag_list = {ISSUERANDSERIALNUMBER_CID, SUBJECTKEYIDENTIFIER_CID};
	public IssuerAndSerialNumber issuerAndSerialNumber = null;
	public byte[] subjectKeyIdentifier = null;
	
	public SignerIdentifier() {
		super();
	}
	
	/**
	 * The chosen field of the source must be non-null, because its bytes are copied or its copy
	 * constructor is called. A choiceId that matches neither case leaves both fields null.
	 */
	public SignerIdentifier(SignerIdentifier other) {
		super();
		this.choiceId = other.choiceId;
		switch (choiceId) {
			case SUBJECTKEYIDENTIFIER_CID: subjectKeyIdentifier = new byte[other.subjectKeyIdentifier.length];
			System.arraycopy(other.subjectKeyIdentifier,0,subjectKeyIdentifier,0,other.subjectKeyIdentifier.length);
			break;
			case ISSUERANDSERIALNUMBER_CID: this.issuerAndSerialNumber = new IssuerAndSerialNumber(other.issuerAndSerialNumber);
			break;
		}
	}
	
	public void encode(ASN1Encoder enc)
	throws ASN1Exception {
		enc.encodeChoice(choiceId, tag_list);
		switch (choiceId) {
			case SUBJECTKEYIDENTIFIER_CID:  {
				// The key identifier is an OCTET STRING under implicit context tag 0.
				enc.nextIsImplicit(ASN1Tag.makeTag(2, 0));
				enc.encodeOctetString(subjectKeyIdentifier);
			}
			break;
			case ISSUERANDSERIALNUMBER_CID: issuerAndSerialNumber.encode(enc);
			break;
		}
	}
	
	public void decode(ASN1Decoder dec)
	throws ASN1Exception {
		choiceId = dec.decodeChoice(tag_list);
		switch (choiceId) {
			case SUBJECTKEYIDENTIFIER_CID:  {
				dec.nextIsImplicit(ASN1Tag.makeTag(2, 0));
				subjectKeyIdentifier = dec.decodeOctetString();
			}
			break;
			// A new IssuerAndSerialNumber is created on each decode instead of reusing the
			// previous one.
			case ISSUERANDSERIALNUMBER_CID:
			issuerAndSerialNumber = new IssuerAndSerialNumber();
			issuerAndSerialNumber.decode(dec);
			break;
		}
	}
	
	public void print(PrintStream os, int indent) {
		os.println("{ -- CHOICE --");
		switch (this.choiceId) {
			case SignerIdentifier.SUBJECTKEYIDENTIFIER_CID:
			for (int ii=0; ii<(indent+2); ii++)
				os.print(' ');
			os.print("subjectKeyIdentifier = ");
			os.print(Hex.toString(subjectKeyIdentifier));
			break;
			case SignerIdentifier.ISSUERANDSERIALNUMBER_CID:
			for (int ii=0; ii<(indent+2); ii++)
				os.print(' ');
			os.print("issuerAndSerialNumber = ");
			issuerAndSerialNumber.print(os, indent+2);
			break;
		}
		// No newline is printed after the branch, so the closing brace follows the field on the
		// same line.
		for (int ii=0; ii<indent; ii++)
			os.print(' ');
		os.print("}");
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
