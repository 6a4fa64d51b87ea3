/*
 * Models a CMS AuthenticatedData SEQUENCE as public fields in encoding order, where null marks an
 * absent optional field. encode writes the fields in that fixed order and puts its implicit
 * context tag, [0] to [3], in front of each optional field that is present. decode reads the
 * fields back in the same order and creates an optional field only when its tag comes next. print
 * renders the same order as an indented, labelled tree, and toString captures that output.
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

public class AuthenticatedData
	implements CMS
{
	public CMSVersion version = new CMSVersion();
	/**
	 * Optional fields such as this one stay null unless set or found in the input, and encode and
	 * print omit them while null.
	 */
	public OriginatorInfo originatorInfo = null;
	public RecipientInfos recipientInfos = new RecipientInfos();
	public AlgorithmIdentifier macAlgorithm = new AlgorithmIdentifier();
	public AlgorithmIdentifier digestAlgorithm = null;
	public EncapsulatedContentInfo encapContentInfo = new EncapsulatedContentInfo();
	public AuthAttributes authenticatedAttributes = null;
	/**
	 * Raw MAC bytes; the copy constructor reads their length, so this must be non-null before
	 * copying.
	 */
	public byte[] mac;
	public UnauthAttributes unauthenticatedAttributes = null;

	public AuthenticatedData()
	{}
	/**
	 * Makes a deep copy field by field through each type's own copy constructor. Optional fields
	 * are copied only when present, and mac goes into a fresh array.
	 */
	public AuthenticatedData(AuthenticatedData other)
	{
		version = new CMSVersion(other.version);
		if (other.originatorInfo != null)
			originatorInfo = new OriginatorInfo(other.originatorInfo);
		recipientInfos = new RecipientInfos(other.recipientInfos);
		macAlgorithm = new AlgorithmIdentifier(other.macAlgorithm);
		if (other.digestAlgorithm != null)
			digestAlgorithm = new AlgorithmIdentifier(other.digestAlgorithm);
		encapContentInfo = new EncapsulatedContentInfo(other.encapContentInfo);
		if (other.authenticatedAttributes != null)
			authenticatedAttributes = new AuthAttributes(other.authenticatedAttributes);
		mac = new byte[other.mac.length];
		System.arraycopy(other.mac, 0, mac, 0, other.mac.length);
		if (other.unauthenticatedAttributes != null)
			unauthenticatedAttributes = new UnauthAttributes(other.unauthenticatedAttributes);
	}
	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		int seq_nr = enc.encodeSequence();
		version.encode(enc);
		if (originatorInfo != null)
		{
			// nextIsImplicit must come right before the field's encode so the context tag replaces
			// that field's own outer tag; [2] and [3] below follow the same rule.
			enc.nextIsImplicit(ASN1Tag.makeTag(2, 0));
			originatorInfo.encode(enc);
		}
		recipientInfos.encode(enc);
		macAlgorithm.encode(enc);
		if (digestAlgorithm != null)
		{
			// [1] is implicit: the tag replaces the AlgorithmIdentifier's own SEQUENCE tag.
			enc.nextIsImplicit(ASN1Tag.makeTag(2, 1));
			digestAlgorithm.encode(enc);
		}
		encapContentInfo.encode(enc);
		if (authenticatedAttributes != null)
		{
			enc.nextIsImplicit(ASN1Tag.makeTag(2, 2));
			authenticatedAttributes.encode(enc);
		}
		enc.encodeOctetString(mac);
		if (unauthenticatedAttributes != null)
		{
			enc.nextIsImplicit(ASN1Tag.makeTag(2, 3));
			unauthenticatedAttributes.encode(enc);
		}
		enc.endOf(seq_nr);
	}
	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		int seq_nr = dec.decodeSequence();
		version.decode(dec);
		// nextIsOptional returns false when the next element carries tag [0], so the field is
		// present and gets decoded; otherwise decoding moves straight on to recipientInfos.
		if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 0)))
		{
			originatorInfo = new OriginatorInfo();
			// Mirrors encode, so the [0] tag is accepted in place of the field's own tag.
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 0));
			originatorInfo.decode(dec);
		}
		recipientInfos.decode(dec);
		macAlgorithm.decode(dec);
		if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 1)))
		{
			digestAlgorithm = new AlgorithmIdentifier();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 1));
			digestAlgorithm.decode(dec);
		}
		encapContentInfo.decode(dec);
		if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 2)))
		{
			authenticatedAttributes = new AuthAttributes();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 2));
			authenticatedAttributes.decode(dec);
		}
		// mac sits between the optional [2] and [3] fields, so moving this read would put the
		// optional-tag checks around it out of step.
		mac = dec.decodeOctetString();
		if (!dec.nextIsOptional(ASN1Tag.makeTag(2, 3)))
		{
			unauthenticatedAttributes = new UnauthAttributes();
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 3));
			unauthenticatedAttributes.decode(dec);
		}
		dec.endOf(seq_nr);
	}
	public void print(PrintStream os, int indent)
	{
		// Each field line is indented by indent+2 and passes indent+2 on for its own nested
		// output; the closing brace goes back to indent.
		os.println("{ -- SEQUENCE --");
		for (int ii=0; ii<indent+2; ii++)
			os.print(' ');
		os.print("version = ");
		version.print(os, indent+2);
		os.println(',');
		if (originatorInfo != null)
		{
			for (int ii=0; ii<indent+2; ii++)
				os.print(' ');
			os.print("originatorInfo = ");
			originatorInfo.print(os, indent+2);
		os.println(',');
		}
		for (int ii=0; ii<indent+2; ii++)
			os.print(' ');
		os.print("recipientInfos = ");
		recipientInfos.print(os, indent+2);
		os.println(',');
		for (int ii=0; ii<indent+2; ii++)
			os.print(' ');
		os.print("macAlgorithm = ");
		macAlgorithm.print(os, indent+2);
		os.println(',');
		if (digestAlgorithm != null)
		{
			for (int ii=0; ii<indent+2; ii++)
				os.print(' ');
			os.print("digestAlgorithm = ");
			digestAlgorithm.print(os, indent+2);
		os.println(',');
		}
		for (int ii=0; ii<indent+2; ii++)
			os.print(' ');
		os.print("encapContentInfo = ");
		encapContentInfo.print(os, indent+2);
		os.println(',');
		if (authenticatedAttributes != null)
		{
			for (int ii=0; ii<indent+2; ii++)
				os.print(' ');
			os.print("authenticatedAttributes = ");
			authenticatedAttributes.print(os, indent+2);
		os.println(',');
		}
		for (int ii=0; ii<indent+2; ii++)
			os.print(' ');
		os.print("mac = ");
		os.print(Hex.toString(mac));
		os.println(',');
		if (unauthenticatedAttributes != null)
		{
			for (int ii=0; ii<indent+2; ii++)
				os.print(' ');
			os.print("unauthenticatedAttributes = ");
			unauthenticatedAttributes.print(os, indent+2);
		os.println();
		}
		for (int ii=0; ii<indent; ii++)
			os.print(' ');
		os.print('}');
	}
	public void print(PrintStream os)
	{
		print(os, 0);
	}
	public String toString()
	{
		// Closing the PrintStream flushes print's output into the buffer before it is turned into
		// a String with the platform default charset.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		print(ps);
		ps.close();
		return baos.toString();
	}
}
