/*
 * Maps a certificate revocation list between object form and ASN.1 at the outer level only. The
 * signed part stays as raw encoded bytes, the signature algorithm is decoded into an
 * AlgorithmIdentifier, and the signature is decoded into a BitString. encode and decode handle the
 * three fields in the same order inside one SEQUENCE.
 */
package com.melbevan.it.asn.x509;

import com.ibm.asn1.ASN1Any;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Type;
import com.ibm.util.BitString;
import com.ibm.util.Hex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

//******************************************************
// SEQUENCE CertificateList (a CRL) { tbsCertList,
// signatureAlgorithm, signature BIT STRING }; the
// tbsCertList is kept encoded.
//******************************************************

public class CertificateList implements ASN1Type
{
public ASN1Any tbsCertList;
/**
 * Created up front because decode fills this object in place instead of assigning a new one.
 */
public AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier();
public BitString signature;

// Default constructor
public CertificateList() {
}

public void encode(ASN1Encoder enc)
	throws ASN1Exception
{
	int seq_nr = enc.encodeSequence();
	enc.encodeAny(tbsCertList);
	signatureAlgorithm.encode(enc);
	enc.encodeBitString(signature);
	enc.endOf(seq_nr);
}

public void decode(ASN1Decoder dec)
	throws ASN1Exception
{
	int seq_nr = dec.decodeSequence();
	// tbsCertList is left undecoded so that encode writes back the exact bytes the signature
	// covers.
	tbsCertList = dec.decodeAny();
	signatureAlgorithm.decode(dec);
	signature = dec.decodeBitString();
	dec.endOf(seq_nr);
}
public void print(PrintStream os, int indent)
{
	int ii;
	os.println("{ -- SEQUENCE --");
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("tbsCertList = ");
	os.print(Hex.toString(tbsCertList.data, tbsCertList.begin, tbsCertList.length));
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
