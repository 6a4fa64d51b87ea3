/*
 * Holds the to-be-signed body of an X.509 certificate and encodes or decodes it as an ASN.1
 * SEQUENCE in a fixed field order, which encode and decode must keep in step. Nested parts
 * delegate to their own encode, decode and print. The optional version, unique identifiers and
 * extensions are wrapped in tags built by ASN1Tag.makeTag: explicit tags for version and
 * extensions, implicit tags for the two BitStrings. Fields start with defaults, so a fresh object
 * can be decoded into directly.
 */
package com.melbevan.it.asn.x509;

import com.melbevan.it.asn.x501.Name;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;
import com.ibm.asn1.ASN1Type;
import com.ibm.util.BitString;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;

//******************************************************
// Generated class for 
// SEQUENCE CertificateInfo
//******************************************************


public class CertificateInfo implements ASN1Type{

/**
 * Starts at V1, so a decoded body with no tag-0 element reads as version 1.
 */
public Version version = new Version(Version.V1);
/**
 * Has no default; print throws NullPointerException if it is still null.
 */
public BigInteger serialNumber;
public AlgorithmIdentifier signature = new AlgorithmIdentifier();
public Name issuer = new Name();
public Validity validity = new Validity();
public Name subject = new Name();
public SubjectPublicKeyInfo subjectPublicKeyInfo = new SubjectPublicKeyInfo();
/**
 * Null means absent. encode skips null optional fields, and decode sets them only when their
 * tagged element is present.
 */
public BitString issuerUniqueIdentifier = null;
public BitString subjectUniqueIdentifier = null;
public Extensions extensions = null;

// Default constructor
public CertificateInfo() {
}

// Copy constructor
public CertificateInfo(CertificateInfo arg) {
// Nested structures are rebuilt through their copy constructors, while serialNumber and the two
// BitStrings are shared references.
version = new Version(arg.version);
serialNumber = arg.serialNumber;
signature = new AlgorithmIdentifier(arg.signature);
issuer = new Name(arg.issuer);
validity = new Validity(arg.validity);
subject = new Name(arg.subject);
subjectPublicKeyInfo =
	new SubjectPublicKeyInfo(arg.subjectPublicKeyInfo);
if (arg.issuerUniqueIdentifier != null) {
	issuerUniqueIdentifier = arg.issuerUniqueIdentifier;
}
if (arg.subjectUniqueIdentifier != null) {
	subjectUniqueIdentifier = arg.subjectUniqueIdentifier;
}
if (arg.extensions != null) {
	extensions = new Extensions(arg.extensions);
}
}

public void encode(ASN1Encoder enc)
	throws ASN1Exception
{
	int seq_nr = enc.encodeSequence();
	// Version is a DEFAULT element and is left out when it equals V1, unless the encoder asks for
	// defaults. For example, V1 produces no tag-0 element, while any other version is written
	// inside explicit tag 0.
	if (enc.encodeDefault() ||
	!version.equals(new Version(Version.V1)))
	{
		int ex_id_version1 =
			enc.encodeExplicit(ASN1Tag.makeTag(2, 0));
			version.encode(enc);
			enc.endOf(ex_id_version1);
	}
	enc.encodeInteger(serialNumber);
	signature.encode(enc);
	issuer.encode(enc);
	validity.encode(enc);
	subject.encode(enc);
	subjectPublicKeyInfo.encode(enc);
	if (issuerUniqueIdentifier != null) {
		// The implicit tag replaces the BitString's own tag with tag number 1 (2 for the subject
		// identifier). decode must therefore call nextIsImplicit with the same tag before
		// decodeBitString.
		enc.nextIsImplicit(ASN1Tag.makeTag(2, 1));
		enc.encodeBitString(issuerUniqueIdentifier);
	}
	if (subjectUniqueIdentifier != null) {
		enc.nextIsImplicit(ASN1Tag.makeTag(2, 2));
		enc.encodeBitString(subjectUniqueIdentifier);
	}
	if (extensions != null) {
		// Extensions sit inside an explicit tag-3 wrapper, whose number must be closed with endOf
		// after the inner encode.
		int ex_id_extensions1 =
			enc.encodeExplicit(ASN1Tag.makeTag(2, 3));
			extensions.encode(enc);
			enc.endOf(ex_id_extensions1);
	}
	enc.endOf(seq_nr);
}

public void decode(ASN1Decoder dec)
	throws ASN1Exception
{
	int seq_nr = dec.decodeSequence();
	// If nextIsDefault returns true, the tag-0 element is missing and version keeps its current
	// value, which is V1 only on a fresh object.
	if (!dec.nextIsDefault(ASN1Tag.makeTag(2, 0))) {
		int ex_id_version1 =
			dec.decodeExplicit(ASN1Tag.makeTag(2, 0));
			version.decode(dec);
			dec.endOf(ex_id_version1);
	}
	serialNumber = dec.decodeInteger();
	signature.decode(dec);
	issuer.decode(dec);
	validity.decode(dec);
	subject.decode(dec);
	subjectPublicKeyInfo.decode(dec);
	// Each optional element is probed by its tag, in the same order that encode writes them. A
	// field whose element is absent keeps whatever it held before decode.
	if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 1))) {
		dec.nextIsImplicit(ASN1Tag.makeTag(2, 1));
		issuerUniqueIdentifier = dec.decodeBitString();
	}
	if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 2))) {
		dec.nextIsImplicit(ASN1Tag.makeTag(2, 2));
		subjectUniqueIdentifier = dec.decodeBitString();
	}
	if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 3))) {
		// A new Extensions is created only when the tag-3 element is present, so on a fresh object
		// extensions otherwise stays null.
		extensions = new Extensions();
		int ex_id_extensions1 =
			dec.decodeExplicit(ASN1Tag.makeTag(2, 3));
			extensions.decode(dec);
			dec.endOf(ex_id_extensions1);
	}
	dec.endOf(seq_nr);
	}

public void print(PrintStream os, int indent)
{
	int ii;
	os.println("{ -- SEQUENCE --");
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	// version is printed even when encode would leave it out as the default.
	os.print("version = ");
	version.print(os,indent+2);
	os.println(',');
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("serialNumber = ");
	os.print(serialNumber.toString());
	os.println(',');
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("signature = ");
	signature.print(os,indent+2);
	os.println(',');
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("issuer = ");
	issuer.print(os,indent+2);
	os.println(',');
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("validity = ");
	validity.print(os,indent+2);
	os.println(',');
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("subject = ");
	subject.print(os,indent+2);
	os.println(',');
	for (ii=0;ii<indent+2;ii++) os.print(' ');
	os.print("subjectPublicKeyInfo = ");
	subjectPublicKeyInfo.print(os,indent+2);
	os.println(',');
	// The optional fields are printed only when they are non-null.
	if (issuerUniqueIdentifier != null) {
		for (ii=0;ii<indent+2;ii++) os.print(' ');
		os.print("issuerUniqueIdentifier = ");
		os.print(issuerUniqueIdentifier.toString());
		os.println(',');
	}
	if (subjectUniqueIdentifier != null) {
		for (ii=0;ii<indent+2;ii++) os.print(' ');
		os.print("subjectUniqueIdentifier = ");
		os.print(subjectUniqueIdentifier.toString());
		os.println(',');
	}
	if (extensions != null) {
		for (ii=0;ii<indent+2;ii++) os.print(' ');
		os.print("extensions = ");
		extensions.print(os,indent+2);
		os.println();
	}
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
