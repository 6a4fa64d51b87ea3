package com.melbevan.it.smime;

import java.io.InputStream;
import java.util.Enumeration;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;

/**
 * ITMultipart - IT Multipart Utility Class.  The class enhances the 
 * standard multipart class with logic to track signed parts.
 * 
 */
public class ITMultipart extends MimeMultipart
{
	/**
	 * Starts with CRLF and is added through addHeaderLine, so it lands after the parent's last
	 * header line.
	 */
	final static String INFO_HEADER = "\r\nThis is a multi-part message in MIME format.";

	/**
	 * Default constructor
	 */
	public ITMultipart()
	{
		super();
	}

	/**
	 * Constructor 
	 * 
	 * @param contentType
	 */
	public ITMultipart( String  contentType )
	{
		super( contentType );
	}

	/**
	 * Constructor 
	 * 
	 * @param ds
	 * @throws MessagingException
	 */
	public ITMultipart( DataSource ds )
		throws MessagingException 
	{
		super( ds );
	}

	/**
	 * Update the mime headers
	 *
	 * @throws MessagingException 
	 */
	protected void updateHeaders()
		throws MessagingException
	{
		// Let MimeMultipart set its own headers first so the info line is checked against the
		// final header list.
		super.updateHeaders();

		// If we are not attached to a part, then there is no need to 
		// write a warning...
		if( parent != null )
		{
			// Add the info header at the end of the header
			MimePart p = (MimePart) parent;

			// Scan for an exact match so repeated updateHeaders calls do not add the line again.
			Enumeration e = p.getAllHeaderLines();
			boolean found = false;
			while( e.hasMoreElements() )
			{
				String line = (String) e.nextElement();
				found = INFO_HEADER.equals( line );
				if( found )
				{
					break;
				}
			}

			// Only add if it is not already there...
			if( !found ) 
			{
				p.addHeaderLine( INFO_HEADER );
			}
		}
	}

	/**
	 * Create MimeBodyPart from headers and content
	 * @throws MessagingException 
	 */
	protected MimeBodyPart createMimeBodyPart( 
		InternetHeaders headers, 
		byte[] content )
		throws MessagingException
	{
		return MimeUtils.createMimeBodyPart( headers, content ); 
	} 
  
	/**
	 * Create MimeBodyPart 
	 * 
	 * @throws MessagingException
	 */
	protected MimeBodyPart createMimeBodyPart( InputStream in )
		throws MessagingException
	{
		return MimeUtils.createMimeBodyPart( in );
	} 
}
