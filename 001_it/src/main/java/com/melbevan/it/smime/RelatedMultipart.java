package com.melbevan.it.smime;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

/**
 * RelatedMultipart - IT Multipart Utility Class.
 * 
 */
public class RelatedMultipart extends ITMultipart
{
	/**
	 * Build a multipart/related around the supplied entity
	 *
	 * @param entity
	 * @throws MessagingException
	 */
	public RelatedMultipart( MimeBodyPart entity )
		throws MessagingException
	{
		super();
		// The subtype is taken from the entity before it is added, so the entity's headers are
		// already updated when read.
		updateSubType( entity );
		addBodyPart( entity );
	}

	/**
	 * Needed to support working with the DataHandler
	 *
	 * @param ds
	 * @throws MessagingException
	 */
	public RelatedMultipart( DataSource ds )
		throws MessagingException
	{
		super( ds );
	}

	/**
	 * Get Entity
	 *
	 * @return the first body part
	 * @throws MessagingException
	 */
	public MimeBodyPart getEntity() 
		throws MessagingException
	{
		// Throws if there are no parts; the entity is always the first part.
		return (MimeBodyPart) getBodyPart( 0 );
	}

	/**
	 * Update Subtype
	 *
	 * @param part
	 * @throws MessagingException
	 */
	protected void updateSubType( MimeBodyPart part )
		throws MessagingException
	{
		MimeUtils.updateHeaders( part );  
		String type = part.getContentType();
		int index = type.indexOf(';');
		// Parameters after the first semicolon are dropped; for text/plain;charset=us-ascii the
		// type becomes text/plain.
		if( index != -1)
		{
			type = type.substring(0,index);
		}
		// Quoted so a type containing a slash stays a valid parameter value.
		type = "related;\r\n\ttype=\""+type+'"';
		setSubType( type );
	}
}
