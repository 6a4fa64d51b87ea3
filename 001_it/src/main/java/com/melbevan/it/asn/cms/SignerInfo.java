/*
 * Models one signer's entry: version, signer identifier, digest algorithm, optional signed
 * attributes, signature algorithm, signature bytes and optional unsigned attributes. encode and
 * decode process these in one fixed order over a shared encoder or decoder, and each nested object
 * handles its own part. The two optional attribute sets are null when absent and use implicit
 * context-specific tags [0] and [1]. print renders each field that is set as indented text, with
 * the signature shown in hex.
 */
package com.melbevan.it.asn.cms;

import com.melbevan.it.asn.x509.AlgorithmIdentifier;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;
import com.ibm.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

//
// SignerInfo Class
//
public class SignerInfo implements CMS {
	
	public CMSVersion version = new CMSVersion();
	public SignerIdentifier sid = new SignerIdentifier();
	public AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier();
	public SignedAttributes signedAttrs = null;
	public AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
	/**
	 * The copy constructor reads its length, so it must be set before copying. decode fills it.
	 */
	public byte[] signature;
	public UnauthAttributes unsignedAttrs = null;
	
	public SignerInfo() {
		super();
	}
	
	/**
	 * Makes its own copy of the signature bytes and copies every other field through that field's
	 * own copy constructor. SignedAttributes' copy constructor still shares its Attribute objects
	 * with the source.
	 */
	public SignerInfo(SignerInfo other) {
		super();
		this.version = new CMSVersion(other.version);
		this.sid = new SignerIdentifier(other.sid);
		this.digestAlgorithm = new AlgorithmIdentifier(other.digestAlgorithm);
		if (other.signedAttrs != null)
			this.signedAttrs = new SignedAttributes(other.signedAttrs);
		this.signatureAlgorithm = new AlgorithmIdentifier(other.signatureAlgorithm);
		this.signature = new byte[other.signature.length];
		System.arraycopy(other.signature,0,signature,0,other.signature.length);
		if (other.unsignedAttrs != null)
			this.unsignedAttrs = new UnauthAttributes(other.unsignedAttrs);
	}
	
	public void encode(ASN1Encoder enc)
	throws ASN1Exception {
		int seq_nr = enc.encodeSequence();
		version.encode(enc);
		sid.encode(enc);
		digestAlgorithm.encode(enc);
		// Signed attributes sit between digestAlgorithm and signatureAlgorithm. The nextIsImplicit
		// call with makeTag(2, 0) must come directly before the set so that the set is tagged [0].
		if (signedAttrs != null) {
			enc.nextIsImplicit(ASN1Tag.makeTag(2, 0));
			signedAttrs.encode(enc);
		}
		signatureAlgorithm.encode(enc);
		enc.encodeOctetString(signature);
		if (unsignedAttrs != null) {
			enc.nextIsImplicit(ASN1Tag.makeTag(2, 1));
			unsignedAttrs.encode(enc);
		}
		enc.endOf(seq_nr);
	}
	
	public void decode(ASN1Decoder dec)
	throws ASN1Exception {
		int seq_nr = dec.decodeSequence();
		version.decode(dec);
		sid.decode(dec);
		digestAlgorithm.decode(dec);
		// A false result from nextIsOptional is treated as [0] being present, so the set is
		// allocated and decoded. Otherwise signedAttrs keeps its current value.
		if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 0))) {
			signedAttrs = new SignedAttributes();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 0));
			signedAttrs.decode(dec);
		}
		signatureAlgorithm.decode(dec);
		signature = dec.decodeOctetString();
		// The same check with [1] applies to the unsigned attributes, which are the last field
		// before the sequence ends.
		if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 1))) {
			unsignedAttrs = new UnauthAttributes();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 1));
			unsignedAttrs.decode(dec);
		}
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
		os.print("sid = ");
		sid.print(os, indent+2);
		os.println(',');
		for (int ii=0; ii<(indent+2); ii++)
			os.print(' ');
		os.print("digestAlgorithm = ");
		digestAlgorithm.print(os, indent+2);
		os.println(',');
		if (signedAttrs != null) {
			for (int ii=0; ii<(indent+2); ii++)
				os.print(' ');
			os.print("signedAttrs = ");
			signedAttrs.print(os, indent+2);
			os.println(',');
		}
		for (int ii=0; ii<(indent+2); ii++)
			os.print(' ');
		os.print("signatureAlgorithm = ");
		signatureAlgorithm.print(os, indent+2);
		os.println(',');
		for (int ii=0; ii<(indent+2); ii++)
			os.print(' ');
		os.print("signature = ");
		os.print(Hex.toString(signature));
		os.println(',');
		// When unsignedAttrs is null, the signature line, which ends in a comma, is the last line
		// before the closing brace.
		if (unsignedAttrs != null) {
			for (int ii=0; ii<(indent+2); ii++)
				os.print(' ');
			os.print("unsignedAttrs = ");
			unsignedAttrs.print(os, indent+2);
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
