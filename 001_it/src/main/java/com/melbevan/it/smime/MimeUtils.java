package com.melbevan.it.smime;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;
import com.sun.mail.util.CRLFOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.activation.CommandInfo;
import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

/**
 * MimeUtils - Useful utilities.
 * 
 */
public class MimeUtils
{
    private static final String CLASS_NAME = MimeUtils.class.getName();
    private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);


	/**
	 * Default Constructor
	 */
	private MimeUtils()
	{
	}

	/**
	 * Perform canonicalization
	 *
	 * @throws MessagingException
	 */
	public static byte[] canonicalization( MimeBodyPart part )
		throws MessagingException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Line endings are normalized to CRLF as they are written, so signing and enveloping
			// see canonical bytes.
			CRLFOutputStream crlfOut = new CRLFOutputStream( out );

			part.writeTo( crlfOut );
			// Only the underlying buffer is flushed; CRLFOutputStream holds no pending bytes after
			// writeTo returns.
			out.flush();
			byte[] entity = out.toByteArray();
			out.close();
			return entity;
		}
		catch( IOException exp )
		{
			throw new MessagingException( "Unable to perform canonicalization", exp );
		}
	}

	/**
	 * Convert to byte array (no crlf translation)
	 * 
	 * @param part
	 * @return
	 * @throws javax.mail.MessagingException
	 */
	public static byte[] toByteArray( MimeBodyPart part )
		throws MessagingException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			part.writeTo( out );
			return out.toByteArray();
		}
		catch( IOException exp )
		{
			throw new MessagingException( "Unable to convert to byte array", exp );
		}
	}

	/**
	 * Create a MimeBodyPart based on the supplied stream
	 *
	 * @param in
	 * @return 
	 * @throws MessagingException
	 */
	public static MimeBodyPart createMimeBodyPart(InputStream in )
		throws MessagingException
	{ 
		MimeBodyPart part = null;
		// The stream must support mark/reset: getContentType reads the headers and then resets, so
		// the chosen constructor parses from the start.
		String type = MimeUtils.getContentType( in );

		// Checks run in this order: a multipart type is a plain MimeBodyPart even if it also
		// mentions pkcs7 text.
		if( isMultipart( type ) )
		{
			part = new MimeBodyPart( in );
		}
		else if( isSignature( type) )
		{
			part = new SignatureBodyPart( in );
		}
		else if( isSigned( type) )
		{
			part = new SignedBodyPart( in );
		}
		else if( isEnveloped( type) )
		{
			part = new EnvelopedBodyPart( in );
		}

		// Anything not recognised, including a plain text type, becomes a plain MimeBodyPart.
		if( part == null)
		{
			part = new MimeBodyPart( in );
		}
		return part ;
	}

	/**
	 * Create a MimeBodyPart based on the supplied headers and content
	 *
	 * @param headers
	 * @param content
	 * @return 
	 * @throws MessagingException
	 */
	public static MimeBodyPart createMimeBodyPart( InternetHeaders headers, byte[] content )
		throws MessagingException
	{
		MimeBodyPart part = null;
		// A part without a Content-Type header is text/plain (RFC 2045).
		String[] types = headers.getHeader( "Content-Type" );
		String type = types == null ? "text/plain" : types[0];

		if( isMultipart( type ) )
		{
			part = new MimeBodyPart( headers, content );
		}
		else if( isSignature( type) )
		{
			part = new SignatureBodyPart( headers, content );
		}
		else if( isSigned( type) )
		{
			part = new SignedBodyPart( headers, content );
		}
		else if( isEnveloped( type) )
		{
			part = new EnvelopedBodyPart( headers, content );
		}

		if( part == null)
		{
			part = new MimeBodyPart( headers, content );
		}
		return part;
	}

	/**
	 * Get Content Type from the inputstream
	 *
	 * @param in
	 * @return
	 * @throws MessagingException
	 */
	public static String getContentType( InputStream in )
		throws MessagingException
	{
		try
		{
			InternetHeaders headers = readHeaders( in );
			// reset returns to the last mark, so the caller must mark the stream before the
			// headers are read.
			in.reset();
			String[] type = headers.getHeader( "Content-Type" );
			// Returns only the first Content-Type; a missing header means text/plain (RFC 2045).
			return type == null ? "text/plain" : type[0];
		}
		catch( IOException exp )
		{
			throw new MessagingException( "Unable to reset input stream", exp );
		}
	}

	/**
	 * Reads the headers through a stream that hides mark support: javax.mail's header reader
	 * marks the stream it reads itself, which would move the caller's mark.
	 */
	private static InternetHeaders readHeaders( InputStream in )
		throws MessagingException
	{
		return new InternetHeaders( new FilterInputStream( in )
		{
			public boolean markSupported()
			{
				return false;
			}
		} );
	}

	/**
	 * Get Content Transfer Encoding from the input stream
	 *
	 * @param in
	 * @return
	 * @throws MessagingException
	 */
	public static String getContentTransferEncoding( InputStream in )
		throws MessagingException
	{
		try
		{
			InternetHeaders headers = readHeaders( in );
			in.reset();
			String[] type = headers.getHeader( "Content-Transfer-Encoding" );
			return type == null ? "7bit" : type[0];
		}
		catch( IOException exp )
		{
			throw new MessagingException( "Unable to reset input stream", exp );
		}
	}

	/**
	 * Gets the header lines and body of a MimeBodyPart without decoding
	 * quoted-printable encoded data. Returns an empty array when the part
	 * is not quoted-printable.
	 *
	 * @param entity
	 * @return byte[]
	 * @throws MessagingException
	 */
	public static byte[] getOriginalQuotedPrintableBytes( MimeBodyPart entity )
		throws MessagingException
	{
		final String METHOD_NAME = "getOriginalQuotedPrintableBytes";
		// Only quoted-printable parts are handled; any other encoding, or none, returns an empty
		// array.
		log.entering(CLASS_NAME, METHOD_NAME);

		byte [] returnBytes = new byte[0];

		if ("quoted-printable".equals(entity.getEncoding())) 
		{
			ByteArrayOutputStream bRawStream = new ByteArrayOutputStream();
			//Get all the header lines
			Enumeration headers = entity.getAllHeaderLines();
			while (headers.hasMoreElements()) 
			{
				String currHeader = (String) headers.nextElement();
				// Uses the platform default charset; non-ASCII header text depends on the JVM
				// setting.
				byte[] currHeaderBytes = currHeader.getBytes();
				for (int j = 0; j < currHeaderBytes.length; j++)
				{
					bRawStream.write(currHeaderBytes[j]);
				}
				bRawStream.write((byte) '\r');
				bRawStream.write((byte) '\n');
			}
			// The blank line separates the headers from the body, as in the wire form.
			bRawStream.write((byte) '\r');
			bRawStream.write((byte) '\n');
			int next;
			try 
			{
				// Raw bytes keep the quoted-printable encoding so the result matches what was
				// signed, not the decoded text.
				InputStream rawInStream = entity.getRawInputStream();
				if (rawInStream != null)
				{
					for (next = rawInStream.read(); next != -1; next = rawInStream.read()) 
					{
						bRawStream.write((byte) next);
					}
				}
			} 
			catch (IOException e) 
			{
				String msg = "Error retrieving RawInputStream";
				log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
				MessagingException exp = new MessagingException(msg, e);
				log.throwing(CLASS_NAME, METHOD_NAME, exp);
				throw exp;
			}
			returnBytes = bRawStream.toByteArray();
		}

		log.exiting(CLASS_NAME, METHOD_NAME);

		return returnBytes;
	}


	/**
	 * Logs MailcapCommand information for the specified MimeTypes
	 *
	 * @param loggingLevel level used for the preferred commands
	 * @param className class name reported in the log records
	 */
	public static void logMailcapCommands(Level loggingLevel, String className)
	{
		final String METHOD_NAME = "logMailcapCommands";
		log.entering(CLASS_NAME, METHOD_NAME);

		// Fails with ClassCastException if the default CommandMap has been replaced by one that is
		// not a MailcapCommandMap.
		MailcapCommandMap commandMap = (MailcapCommandMap)CommandMap.getDefaultCommandMap();
		String[] mimeTypes = {"multipart/*","application/pkcs7-mime","application/x-pkcs7-mime","application/pkcs7-signature","application/x-pkcs7-signature"};
		for (int j = 0; j < mimeTypes.length; j++)
		{
			CommandInfo[] commands = commandMap.getPreferredCommands(mimeTypes[j]);
			for (int i = 0; i < commands.length; i++) 
			{
				String commandClass = commands[i].getCommandClass();
				String commandName = commands[i].getCommandName();
				StringBuffer msg = new StringBuffer();
				msg.append(mimeTypes[j]);
				msg.append(" - PreferredCommandInfo[");
				msg.append(i);
				msg.append("]: CommandClass=[");
				msg.append(commandClass); 
				msg.append("] CommandName=[");
				msg.append(commandName);
				msg.append("]");
				log.logp(loggingLevel, className, METHOD_NAME, msg.toString());
			}

			commands = commandMap.getAllCommands(mimeTypes[j]); 
			for (int i = 0; i < commands.length; i++) 
			{
				String commandClass = commands[i].getCommandClass();
				String commandName = commands[i].getCommandName();
				StringBuffer msg = new StringBuffer();
				msg.append(mimeTypes[j]);
				msg.append(" - CommandInfo[");
				msg.append(i);
				msg.append("]: CommandClass=[");
				msg.append(commandClass); 
				msg.append("] CommandName=[");
				msg.append(commandName);
				msg.append("]");
				// All commands are logged at INFO regardless of loggingLevel, which applies only
				// to the preferred commands.
				log.logp(Level.INFO, className, METHOD_NAME, msg.toString());
			}
		}

		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Check for Multipart type
	 *
	 * @param type - mime type
	 * @return boolean - true when multi-part is discovered
	 */
	public static boolean isMultipart( String type )
	{
		// Substring match, so any type containing the text multipart counts, whatever its case in
		// the rest of the value.
		return( type.indexOf( "multipart") != -1);
	}

	/**
	 * Check for Signature Class Type
	 *
	 * @param type - mime type
	 * @return boolean - true when pkcs7-signature is discovered
	 */
	public static boolean isSignature( String type )
	{
		boolean match = false;
		match |= ( type.indexOf( "application/pkcs7-signature") != -1);
		match |= ( type.indexOf( "application/x-pkcs7-signature") != -1);
		return match;
	}

	/**
	 * Check for Signed Class Type
	 *
	 * @param type - mime type
	 * @return boolean - true when pkcs7-MIME signed-data is discovered
	 */
	public static boolean isSigned( String type )
	{
		boolean match = false;
    
		if( ( type.indexOf( "application/pkcs7-mime") != -1) ||
		( type.indexOf( "application/x-pkcs7-mime") != -1))
		{
			// Only the text signed-data is searched for, so a parameter elsewhere in the value
			// containing it also matches.
			match |= ( type.indexOf( 
				"signed-data") != -1);
		}
		return match;
	}

	/**
	 * Check for Enveloped Class Type
	 *
	 * @param type - mime type
	 * @return boolean - true when pkcs7-MIME enveloped-data is discovered
	 */
	public static boolean isEnveloped( String type )
	{
		boolean match = false;

		if( ( type.indexOf( "application/pkcs7-mime") != -1) ||
		( type.indexOf( "application/x-pkcs7-mime") != -1))
		{
			match |= ( type.indexOf( 
				"enveloped-data") != -1);
		}
		return match;
	}

	/**
	 * This method updates the message headers
	 *
	 * @param part
	 * @throws MessagingException
	 */
	public static void updateHeaders( BodyPart part )
		throws MessagingException 
	{
		// A throwaway multipart parent is needed because only MimeMultipart.updateHeaders makes
		// its children update their headers.
		HeaderAccess ha = new HeaderAccess();
		ha.addBodyPart( part );
		ha.updateHeaders();
	}

	/**
	 * Provide access the protected methods of MimeMultipart
	 * for updating headers
	 */
	private static class HeaderAccess extends MimeMultipart
	{
		public HeaderAccess()
		{
			super();
		}

		/**
		* MimeMultipart turns update headers based on 
		* Multipart updates - we need to set the protected 
		* method public accessible and this is how we get around it.
		*/
		public void updateHeaders() throws MessagingException
		{
			super.updateHeaders();
		}
	}
}
