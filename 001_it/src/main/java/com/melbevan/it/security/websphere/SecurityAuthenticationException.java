package com.melbevan.it.security.websphere;

import com.melbevan.it.util.NestedException;

/**
 * This exception is essentially a copy of its superclass
 */
public class SecurityAuthenticationException extends NestedException {

	/**
	 * Constructor for SecurityAuthenticationException.
	 */
	public SecurityAuthenticationException() {
		// Adds no behaviour; these constructors only pass their arguments to the superclass.
		super();
	}

	/**
	 * Constructor for SecurityAuthenticationException.
	 * @param	msg	The note to include with the exception.
	 */
	public SecurityAuthenticationException(String msg) {
		super(msg);
	}

	/**
	 * Keeps the causing exception attached so callers can see why the login failed.
	 */
	public SecurityAuthenticationException(String msg, Exception nested) {
		super(msg, nested);
	}
}
