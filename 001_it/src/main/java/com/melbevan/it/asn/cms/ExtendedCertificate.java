/*
 * Maps a signed extended certificate between object form and ASN.1 as three fields: the signed
 * info kept as raw encoded bytes, the signature algorithm, and the signature bits. encode and
 * decode handle the three fields in one order inside a single SEQUENCE. The info is not decoded
 * any further here, so print shows it as hex.
 */
package com.melbevan.it.asn.cms;

import com.melbevan.it.asn.x509.AlgorithmIdentifier;
import com.ibm.asn1.ASN1Any;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.util.BitString;
import com.ibm.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

//
// ExtendedCertificate Class (PKCS #6): SEQUENCE { extendedCertificateInfo, signatureAlgorithm,
// signature BIT STRING }; the info is kept encoded.
//
public class ExtendedCertificate implements CMS {
	
	public ASN1Any extendedCertificateInfo;
	public AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
	public BitString signature;
	
	public ExtendedCertificate() {
		super();
	}
	
	/**
	 * The info is cloned; the BitString is shared.
	 */
	public ExtendedCertificate(ExtendedCertificate other) {
		super();
		// clone gives the copy its own ASN1Any object; other must already hold its info, since
		// calling clone on a null field throws NullPointerException.
		this.extendedCertificateInfo = (ASN1Any)other.extendedCertificateInfo.clone();
		this.signatureAlgorithm = new AlgorithmIdentifier(other.signatureAlgorithm);
		this.signature = other.signature;
	}
	
	public void encode(ASN1Encoder enc)
	throws ASN1Exception {
		int seq_nr = enc.encodeSequence();
		enc.encodeAny(extendedCertificateInfo);
		signatureAlgorithm.encode(enc);
		enc.encodeBitString(signature);
		enc.endOf(seq_nr);
	}
	
	public void decode(ASN1Decoder dec)
	throws ASN1Exception {
		int seq_nr = dec.decodeSequence();
		// decodeAny takes the whole info element, tag and length included, so encodeAny can write
		// it back unchanged.
		extendedCertificateInfo = dec.decodeAny();
		signatureAlgorithm.decode(dec);
		signature = dec.decodeBitString();
		dec.endOf(seq_nr);
	}
	
	public void print(PrintStream os, int indent) {
		os.println("{ -- SEQUENCE --");
		for (int ii=0; ii<(indent+2); ii++)
			os.print(' ');
		os.print("extendedCertificateInfo = ");
		ASN1Any info = extendedCertificateInfo;
		// Hex.toString gets the data array with begin and length, so only this element's bytes are
		// shown and not the rest of the buffer they sit in.
		os.print(Hex.toString(info.data, info.begin, info.length));
		os.println(',');
		for (int ii=0; ii<(indent+2); ii++)
			os.print(' ');
		os.print("signatureAlgorithm = ");
		signatureAlgorithm.print(os, indent+2);
		os.println(',');
		for (int ii=0; ii<(indent+2); ii++)
			os.print(' ');
		os.print("signature = ");
		os.print(signature.toString());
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
