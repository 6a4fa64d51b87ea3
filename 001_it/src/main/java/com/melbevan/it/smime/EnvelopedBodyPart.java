/*
 * Wraps a MIME body part in an EnvelopedContent object and presents it as an S/MIME enveloped-data
 * attachment named smime.p7m. The entity constructor refreshes the entity's headers and
 * canonicalizes it to CRLF bytes. It then stores those bytes as this part's content and sets the
 * Content-Type and disposition. encrypt and decrypt both reach that same EnvelopedContent through
 * getContent, and decrypt parses the recovered bytes back into a typed body part.
 */
package com.melbevan.it.smime;

import com.melbevan.it.certificate.CertificateID;
import com.melbevan.it.cms.Algorithm;
import com.melbevan.it.cms.EnvelopedContent;
import com.melbevan.it.cms.EnvelopingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;

/**
 * S/MIME body part carrying enveloped (encrypted) content.
 * 
 */
public class EnvelopedBodyPart extends MimeBodyPart
{
	/**
	 * Header values are already folded, so each parameter starts on its own line after a CRLF and
	 * a tab.
	 */
	static final String ENVELOPED_MIME_TYPE =
		"application/pkcs7-mime;\r\n\tsmime-type=enveloped-data;\r\n\tname=\"smime.p7m\"";
	static final String ENVELOPED_MIME_TYPE_OLD_STYLE =
		"application/x-pkcs7-mime;\r\n\tsmime-type=enveloped-data;\r\n\tname=\"smime.p7m\"";
	static final String CONTENT_TYPE_HEADER = "Content-Type";
	final static String PKCS7_MIME_DISPOSITION = "attachment;\r\n\tfilename=\"smime.p7m\"";

	/**
	 * Constructor wrapping the canonicalized entity in enveloped content
	 *
	 * @throws MessagingException
	 */
	public EnvelopedBodyPart( MimeBodyPart entity ) throws MessagingException
	{
		super();
		// Headers are refreshed before canonicalizing so the captured bytes carry the entity's
		// current Content-Type and encoding headers.
		MimeUtils.updateHeaders( entity );
		byte[] entityBytes = MimeUtils.canonicalization( entity );    
		loadEnvelopedContent( entityBytes );
		this.loadHeaders();
	}

	public EnvelopedBodyPart( InputStream in )
		throws MessagingException
	{ 
		super( in );
	}

	public EnvelopedBodyPart(InternetHeaders headers,
		byte[] content)
		throws MessagingException
	{
		super(headers,content);
	}

	protected void loadEnvelopedContent( byte[] entity )
		throws MessagingException
	{
		EnvelopedContent enveloped = new EnvelopedContent();
		enveloped.setEntity( entity );
		setContent( enveloped, ENVELOPED_MIME_TYPE );
	}

	protected void loadHeaders()
		throws MessagingException
	{
		setHeader( CONTENT_TYPE_HEADER, ENVELOPED_MIME_TYPE );
		setDisposition( PKCS7_MIME_DISPOSITION );
	}

	/**
	 * Switch Header to Old Style Enveloped Header (x-pkcs7-mime), or back to the common one
	 *
	 * @throws MessagingException
	 */
	public void setOldStyle(boolean oldStyle) throws MessagingException
	{
		// Only Content-Type changes; the content object and the attachment disposition stay as the
		// constructor set them.
		setHeader( CONTENT_TYPE_HEADER, oldStyle ? ENVELOPED_MIME_TYPE_OLD_STYLE : ENVELOPED_MIME_TYPE );
	}

	public MimeBodyPart decrypt( PrivateKey key )
		throws EnvelopingException
	{
		MimeBodyPart mbp = null; 
		try
		{
			EnvelopedContent envelope = getEnvelopedContent();
			byte [] entity = envelope.decrypt( key );
			ByteArrayInputStream in = new ByteArrayInputStream( entity );
			// ByteArrayInputStream supports reset, which MimeUtils.getContentType needs so it can
			// read the headers and rewind. The Content-Type then picks the class: an inner
			// multipart/signed gives a plain MimeBodyPart, and enveloped-data gives another
			// EnvelopedBodyPart.
			mbp = MimeUtils.createMimeBodyPart( in );
		}
		catch( MessagingException exp )
		{
			throw new EnvelopingException( "MessaingException", exp );
		}
		return mbp;
	}

	public void encrypt( X509Certificate cert )
		throws EnvelopingException
	{
		try
		{
                    // Defaults to triple DES, and a failure while building the algorithm surfaces
                    // as EnvelopingException.
                    Algorithm algorithm = new Algorithm(Algorithm.TRIPLE_DES);
                    this.encrypt(cert, algorithm);
		}
                catch (InvalidAlgorithmParameterException exp)
                {
                    throw new EnvelopingException("Unable to construct algorithm", exp);
                }
	}
    
    public void encrypt(X509Certificate cert, Algorithm algorithm)
		throws EnvelopingException
	{
		try
		{
			EnvelopedContent content = getEnvelopedContent();
			content.encrypt( cert, algorithm );
		}
		catch( MessagingException exp )
		{
			throw new EnvelopingException( "Error enveloping", exp );
		}
	}
    
	public CertificateID getRecipientInfo()
		throws EnvelopingException, MessagingException
	{
		return getEnvelopedContent().getRecipientInfo();
	}

	private EnvelopedContent getEnvelopedContent() 
		throws MessagingException
	{
		EnvelopedContent enveloped = null;
		try
		{
			// If the content is any other type, this cast throws ClassCastException, which is not
			// wrapped in MessagingException.
			enveloped = (EnvelopedContent) getContent();
		}
		catch( IOException exp )
		{
			throw new MessagingException( "Error getting content", exp );
		}
		return enveloped;
	}
}
