/*
 * Models a signed certificate as an ASN.1 SEQUENCE of a CertificateInfo, an AlgorithmIdentifier
 * and a signature BitString, or wraps certificate bytes that are already encoded. When bytes come
 * in through the byte[] constructor, encode writes them as they are. Otherwise it encodes the
 * three parsed parts in order. decode and print work only on the parsed parts.
 */
package com.melbevan.it.asn.x509;

import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Type;
import com.ibm.util.BitString;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

//******************************************************
// Generated class for 
// SEQUENCE Certificate
//******************************************************

public class Certificate implements ASN1Type
{
/**
 * Set only by the byte[] constructor. decode never fills it, and the copy constructor does not
 * carry it over.
 */
private byte[] cert;

public CertificateInfo certificateInfo = new CertificateInfo();
public AlgorithmIdentifier signatureAlgorithm =
	new AlgorithmIdentifier();
public BitString signature;

// Default constructor
public Certificate() {
}

public Certificate (byte[] cert){
	this.cert = cert;
}

// Copy constructor
public Certificate(Certificate arg) {
certificateInfo = new CertificateInfo(arg.certificateInfo);
signatureAlgorithm =
	new AlgorithmIdentifier(arg.signatureAlgorithm);
// The BitString is shared with the source rather than copied.
signature = arg.signature;
}

public void encode(ASN1Encoder enc)
	throws ASN1Exception
{	
	// With cert set, the parsed fields are ignored, so changes to them never reach the output. For
	// example, an object built from bytes and then decoded still encodes the original bytes.
	if (cert == null){
		int seq_nr = enc.encodeSequence();
		certificateInfo.encode(enc);
		signatureAlgorithm.encode(enc);
		enc.encodeBitString(signature);
		enc.endOf(seq_nr);
	}else enc.encodeAny(cert);
}

public void decode(ASN1Decoder dec)
	throws ASN1Exception
{
	int seq_nr = dec.decodeSequence();
	certificateInfo.decode(dec);
	signatureAlgorithm.decode(dec);
	signature = dec.decodeBitString();
	dec.endOf(seq_nr);
}
public void print(PrintStream os, int indent)
{
	int ii;
	os.println("{ -- SEQUENCE --");
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("certificateInfo = ");
	certificateInfo.print(os,indent+2);
	os.println(',');
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("signatureAlgorithm = ");
	signatureAlgorithm.print(os,indent+2);
	os.println(',');
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("signature = ");
	os.print(signature.toString());
	os.println();
	for (ii=0;ii<indent;ii++) os.print(' ');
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
