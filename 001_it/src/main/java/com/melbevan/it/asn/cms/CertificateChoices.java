/*
 * Models a CHOICE between an X.509 Certificate and an ExtendedCertificate. choiceId records which
 * alternative is present, and only the matching field is used. encode and decode pass tag_list to
 * the encoder's and decoder's choice handling, then switch on choiceId to process the chosen
 * field. The extended certificate is carried under implicit tag [0].
 */
package com.melbevan.it.asn.cms;

import com.melbevan.it.asn.x509.Certificate;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1Tag;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class CertificateChoices
	implements CMS
{
	/**
	 * Must equal one of the two constants below. Any other value, including the default 0, matches
	 * no case, so copy, encode and print skip the body and both fields stay null.
	 */
	public int choiceId;
	public static final int CERTIFICATE_CID = 16;
	public static final int EXTENDEDCERTIFICATE_CID = Integer.MIN_VALUE;
	/**
	 * The alternatives given to encodeChoice and decodeChoice; the result of decodeChoice becomes
	 * choiceId and is matched against these same values.
	 */
	int[] tag_list = {CERTIFICATE_CID, EXTENDEDCERTIFICATE_CID};

	public Certificate certificate = null;
	public ExtendedCertificate extendedCertificate = null;

	public CertificateChoices()
	{}
	public CertificateChoices(CertificateChoices other)
	{
		// Copies only the alternative selected by choiceId, through that type's copy constructor.
		choiceId = other.choiceId;
		switch (choiceId)
		{
		case EXTENDEDCERTIFICATE_CID:
			extendedCertificate = new ExtendedCertificate(other.extendedCertificate);
			break;
		case CERTIFICATE_CID:
			certificate = new Certificate(other.certificate);
			break;
		}
	}
	public void encode(ASN1Encoder enc)
		throws ASN1Exception
	{
		enc.encodeChoice(choiceId, tag_list);
		switch (choiceId)
		{
		case EXTENDEDCERTIFICATE_CID:
			enc.nextIsImplicit(ASN1Tag.makeTag(2, 0));
			extendedCertificate.encode(enc);
			break;
		case CERTIFICATE_CID:
			certificate.encode(enc);
			break;
		}
	}
	public void decode(ASN1Decoder dec)
		throws ASN1Exception
	{
		choiceId = dec.decodeChoice(tag_list);
		switch (choiceId)
		{
		case EXTENDEDCERTIFICATE_CID:
			extendedCertificate = new ExtendedCertificate();
			// Set right before decode so the [0] tag is accepted in place of the extended
			// certificate's own tag, mirroring encode.
			dec.nextIsImplicit(ASN1Tag.makeTag(2, 0));
			extendedCertificate.decode(dec);
			break;
		case CERTIFICATE_CID:
			certificate = new Certificate();
			certificate.decode(dec);
			break;
		}
	}
	public void print(PrintStream os, int indent)
	{
		os.println("{ -- CHOICE --");
		switch (choiceId)
		{
		case EXTENDEDCERTIFICATE_CID:
			for (int ii=0; ii<indent+2; ii++)
				os.print(' ');
			os.print("extendedCertificate = ");
			extendedCertificate.print(os, indent+2);
			break;
		case CERTIFICATE_CID:
			for (int ii=0; ii<indent+2; ii++)
				os.print(' ');
			os.print("certificate = ");
			certificate.print(os, indent+2);
			break;
		}
		for (int ii=0; ii<indent; ii++)
			os.print(' ');
		os.print("}");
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
