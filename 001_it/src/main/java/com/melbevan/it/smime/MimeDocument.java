package com.melbevan.it.smime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;

/**
 * MimeDocument - top-level MIME body part that carries the
 * MIME-Version and X-Mailer headers.
 * 
 */
public class MimeDocument extends MimeBodyPart
{
	final static String MIME_VERSION_HEADER = "MIME-Version";
	final static String MIME_VERSION = "1.0";
	final static String MAILER_HEADER = "X-Mailer";
	final static String MAILER = "Example COE S/MIME V1.0";

	/**
	 * Default constructor
	 * @throws MessagingException 
	 */
	public MimeDocument() throws MessagingException
	{
		super();
		setHeader( MIME_VERSION_HEADER, MIME_VERSION );
		setHeader( MAILER_HEADER, MAILER );
	}

	/**
	 * Constructor
	 * @param mime
	 * @throws javax.mail.MessagingException
	 */
	public MimeDocument( MimeBodyPart mime )
		throws MessagingException
	{
		super();

		try
		{
			// Content is copied before the headers, so the headers of the source part, including
			// Content-Type, overwrite those set by setContent.
			setContent( mime.getContent(), mime.getContentType() );

			Enumeration e = mime.getAllHeaders();
			while( e.hasMoreElements() )
			{
				Header h = (Header) e.nextElement();
				setHeader( h.getName(), h.getValue() );
			}
		}
		catch( IOException exp )
		{
			throw new MessagingException( "Error loading part", exp );
		}

		// Set last so they win over any MIME-Version or X-Mailer copied from the source part.
		setHeader( MIME_VERSION_HEADER, MIME_VERSION );
		setHeader( MAILER_HEADER, MAILER );
	}

	/**
	 * This constructor parses the MimeDocument found on the 
	 * supplied input stream.
	 *
	 * @param in  - Input stream containing a MimeDocument
	 */
	public MimeDocument( InputStream in )  
		throws MessagingException 
	{
		super(in);
	}

	/**
	 * Constructor that takes an existing set of headers and
	 * the content bytes to initialize the parts of this MimeDocument.
	 *
	 * @param headers	The headers for this MimeDocument part
	 * @param content	The content of this MimeDocument part
	 *
	 * @throws MessagingException
	 */
	public MimeDocument( InternetHeaders headers, byte[] content ) throws MessagingException
	{
		super( headers, content );
	}

	/**
	 * Update mime headers involved 
	 * @throws javax.mail.MessagingException 
	 */
	public void saveChanges()
		throws MessagingException
	{
		// Only refreshes headers; the part is not written anywhere.
		updateHeaders();
	}
  
	public byte[] toBytes()
		throws MessagingException
	{
		// Headers are refreshed before writing so the bytes reflect the current content.
		updateHeaders();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			writeTo( out );
		}
		catch( IOException exp )
		{
			throw new MessagingException( "Error writing part", exp );
		}
		return out.toByteArray();
	}
}
