/*
 * Represents a detached S/MIME signature as a SignedBodyPart whose content is a SignedContent in
 * PKCS7_SIGNATURE mode, typed application/pkcs7-signature and named smime.p7s. Because the
 * signature is held apart from what it signs, validation takes the signed entity as an argument.
 * It loads that entity's bytes into the SignedContent and then checks them against the
 * certificate.
 */
package com.melbevan.it.smime;

import com.melbevan.it.cms.SignedContent;
import com.melbevan.it.cms.SigningException;

import java.io.InputStream;
import java.security.cert.X509Certificate;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;

/**
 * The purpose of this class is to provide some level of encapsulation
 * to the chief parts of the Signature processing framework.
 * 
 */
class SignatureBodyPart extends SignedBodyPart
{
	final static String PKCS7_SIGNATURE_TYPE = 
		"application/pkcs7-signature;\r\n"+
		"\tsmime-type=signed-data;\r\n"+
		"\tname=\"smime.p7s\"";

	final static String PKCS7_SIGNATURE_TYPE_OLD_STYLE = 
		"application/x-pkcs7-signature;\r\n"+
		"\tsmime-type=signed-data;\r\n"+
		"\tname=\"smime.p7s\"";

	final static String PKCS7_SIGNATURE_DISPOSITION = "attachment;\r\n"+
		"\tfilename=\"smime.p7s\"";

	/**
	 * Constructor for the signature of the supplied entity
	 *
	 * @throws MessagingException
	 */
	public SignatureBodyPart(MimeBodyPart entity)
		throws MessagingException
	{
		super(entity);
	}

	public SignatureBodyPart(InputStream in)
		throws MessagingException
	{
		super(in);
	}
	public SignatureBodyPart(InternetHeaders headers,
		byte[] content)
		throws MessagingException
	{
		super(headers, content);
	}

	protected void loadSignedContent(byte[] entity)
		throws MessagingException
	{
		SignedContent signedContent = new SignedContent( SignedContent.PKCS7_SIGNATURE );
		signedContent.setEntity( entity );
		setContent( signedContent, PKCS7_SIGNATURE_TYPE);
	}

	protected void loadHeaders()
		throws MessagingException
	{
		setHeader(CONTENT_TYPE_HEADER, PKCS7_SIGNATURE_TYPE);
		setDisposition( PKCS7_SIGNATURE_DISPOSITION );
	}
	/**
	 * Switch Header to Old Style Signature Header (x-pkcs7-signature), or back to the common one
	 *
	 * @throws MessagingException
	 */
	public void setOldStyle(boolean oldStyle) throws MessagingException
	{
		// Swaps only Content-Type between the pkcs7 and x-pkcs7 forms, and the disposition is left
		// untouched.
		setHeader(CONTENT_TYPE_HEADER, oldStyle ? PKCS7_SIGNATURE_TYPE_OLD_STYLE : PKCS7_SIGNATURE_TYPE);
	}

	public void validate(X509Certificate cert)
		throws SigningException
	{
		String msg = "SignatureBodyPart.validate(X509Certificate) not supported.\r\n\t";
		msg += "Use SignatureBodyPart.validate(X509Certificate,MimeBodyPart)";
		// Always fails, because a detached signature has no entity of its own to check.
		throw new SigningException( msg );
	}

	public void validate(X509Certificate cert,
	MimeBodyPart entity)
		throws SigningException
	{
		SignedContent signedContent = null;

		try
		{
			signedContent = getSignedContent();

			byte[] byteEntity;

			// Quoted-printable entities are rebuilt from their header lines, a blank CRLF line and
			// the undecoded raw body, so the bytes match the encoded form. Other entities are
			// written with writeTo and no CRLF translation.
			if ("quoted-printable".equals(entity.getEncoding())) 
			{
				byteEntity = MimeUtils.getOriginalQuotedPrintableBytes(entity);
			}               
			else 
			{
				byteEntity = MimeUtils.toByteArray(entity); 
			}

			// This replaces the entity held by the SignedContent, so the entity from the most
			// recent call stays stored.
			signedContent.setEntity( byteEntity );
		}
		catch( MessagingException exp )
		{
			throw new SigningException( "Error retrieving SignedContent", exp );
		}

		// Sits outside the try, so exceptions from the check itself reach the caller without the
		// "Error retrieving SignedContent" wrapper.
		signedContent.validate( cert );
	}
}
