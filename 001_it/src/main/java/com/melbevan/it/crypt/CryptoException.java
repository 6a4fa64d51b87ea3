package com.melbevan.it.crypt;

import com.melbevan.it.util.NestedException;

/**
 * The Crypto exception class.
 * 
 * <p><b>This class extends {@link NestedException} for easy nesting of other, more
 * specific exceptions.</b>
 * 
 *
 */
public class CryptoException extends NestedException {

	
	/**
	 * Creates a new Crypto exception.
	 */
	public CryptoException() {
		super();
	}

	/**
	 * Creates a new Crypto Exception with the supplied message.
	 * 
	 * @param msg
	 */
	public CryptoException(String msg) {
		super(msg);
	}

	/**
	 * Creates a new Crypto Exception with the supplied message and nested exception.
	 * 
	 * @param msg
	 * @param nested
	 */
	public CryptoException(String msg, Exception nested) {
		// The nested form keeps the original exception as the cause, so callers can tell a
		// keystore load failure from a cipher failure.
		super(msg, nested);
	}
	
	/**
	 * Creates a new Crypto Exception with the supplied nested cause exception.
	 * 
	 * @param nested
	 */
	public CryptoException(Exception nested) {
		super(nested);
	}
}
