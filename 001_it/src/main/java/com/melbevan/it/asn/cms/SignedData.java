/*
 * Models a CMS SignedData SEQUENCE made of a version, digest algorithms, encapsulated content,
 * optional certificates and CRLs, and signer infos. encode and decode walk those fields in one
 * fixed order, and each field object reads or writes its own part of the shared encoder or decoder
 * stream. The two optional fields are null when absent and carry implicit context-specific tags
 * [0] and [1]. print shows only the fields that are set.
 */
package com.melbevan.it.asn.cms;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

//
// SignedData Class
//
public class SignedData implements CMS {
	
	public CMSVersion version = new CMSVersion();
	public DigestAlgorithmIdentifiers digestAlgorithms = new DigestAlgorithmIdentifiers();
	public EncapsulatedContentInfo encapContentInfo = new EncapsulatedContentInfo();
	/**
	 * Null means the [0] field is left out on encode. decode sets it only when that field is
	 * present.
	 */
	public CertificateSet certificates = null;
	public CertificateRevocationLists crls = null;
	
	public SignerInfos signerInfos = new SignerInfos();
	
	public SignedData() {
		super();
	}
	
	/**
	 * Copies each field through its own copy constructor, and the optional fields stay null when
	 * the source has none.
	 */
	public SignedData(SignedData other) {
		super();
		this.version = new CMSVersion(other.version);
		this.digestAlgorithms = new DigestAlgorithmIdentifiers(other.digestAlgorithms);
		this.encapContentInfo = new EncapsulatedContentInfo(other.encapContentInfo);
		if (other.certificates != null)
			this.certificates = new CertificateSet(other.certificates);
		if (other.crls != null)
			this.crls = new CertificateRevocationLists(other.crls);
		this.signerInfos = new SignerInfos(other.signerInfos);
	}
	
	public void encode(ASN1Encoder enc)
	throws ASN1Exception {
		// Fields must be written in this order, and the sequence is closed with the number that
		// encodeSequence returned.
		int seq_nr = enc.encodeSequence();
		version.encode(enc);
		digestAlgorithms.encode(enc);
		encapContentInfo.encode(enc);
		if (certificates != null) {
			// makeTag(2, 0) is the context-specific tag [0]. It applies to the element written
			// next, so it must come directly before certificates.encode.
			enc.nextIsImplicit(ASN1Tag.makeTag(2, 0));
			certificates.encode(enc);
		}
		if (crls != null) {
			enc.nextIsImplicit(ASN1Tag.makeTag(2, 1));
			crls.encode(enc);
		}
		signerInfos.encode(enc);
		enc.endOf(seq_nr);
	}
	
	public void decode(ASN1Decoder dec)
	throws ASN1Exception {
		int seq_nr = dec.decodeSequence();
		version.decode(dec);
		digestAlgorithms.decode(dec);
		encapContentInfo.decode(dec);
		// A false result from nextIsOptional is taken to mean that [0] comes next, so the field is
		// allocated and decoded. Otherwise certificates keeps its current value.
		if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 0))) {
			certificates = new CertificateSet();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 0));
			certificates.decode(dec);
		}
		if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 1))) {
			crls = new CertificateRevocationLists();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 1));
			crls.decode(dec);
		}
		signerInfos.decode(dec);
		dec.endOf(seq_nr);
	}
	
	public void print(PrintStream os, int indent) {
		os.println("{ -- SEQUENCE --");
		for (int ii=0; ii<(indent+2); ii++)
			os.print(' ');
		os.print("version = ");
		version.print(os, indent+2);
		os.println(',');
		for (int ii=0; ii<(indent+2); ii++)
			os.print(' ');
		os.print("digestAlgorithms = ");
		digestAlgorithms.print(os, indent+2);
		os.println(',');
		for (int ii=0; ii<(indent+2); ii++)
			os.print(' ');
		os.print("encapContentInfo = ");
		encapContentInfo.print(os, indent+2);
		os.println(',');
		if (certificates != null) {
			for (int ii=0; ii<(indent+2); ii++)
				os.print(' ');
			os.print("certificates = ");
			certificates.print(os, indent+2);
			os.println(',');
		}
		if (crls != null) {
			for (int ii=0; ii<(indent+2); ii++)
				os.print(' ');
			os.print("crls = ");
			crls.print(os, indent+2);
			os.println(',');
		}
		for (int ii=0; ii<(indent+2); ii++)
			os.print(' ');
		os.print("signerInfos = ");
		signerInfos.print(os, indent+2);
		// signerInfos is the last field, so it ends with a newline instead of a comma before the
		// closing brace.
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
