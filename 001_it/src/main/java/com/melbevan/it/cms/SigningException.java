package com.melbevan.it.cms;

import com.melbevan.it.util.NestedException;

/**
 * Carries every signing, encoding and verification failure; the two-argument form keeps the cause.
 */
public class SigningException extends NestedException
{
	/**
	 * Constructor for SigningException.
	 */
	public SigningException()
	{
		super();
	}

	/**
	 * Constructor for SigningException.
	 * @param msg
	 */
	public SigningException(String msg)
	{
		super(msg);
	}

	/**
	 * Constructor for SigningException.
	 * @param msg
	 * @param nested
	 */
	public SigningException(String msg, Exception nested)
	{
		super(msg, nested);
	}
}
