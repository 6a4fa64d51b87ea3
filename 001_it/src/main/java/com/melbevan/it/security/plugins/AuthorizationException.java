package com.melbevan.it.security.plugins;

import com.melbevan.it.exception.FordSecurityException;

/**
 * <tt>AuthorizationException</tt> is a generic framework wrapper exception that all
 * authorization exceptions should be based on
 * <p> &nbsp;
 *
 */

public class AuthorizationException extends FordSecurityException {

    /**
     * Default constructor.  Creates a <code>AuthorizationException</code>
     * with <code>detail</code> as <code>null</code>.
     */
    public AuthorizationException() {
        // The message and cause are left to FordSecurityException, so this subclass only narrows
        // the type for catch blocks.
        super();
    }

    /**
     * Constructs an <code>AuthorizationException</code> with the specified
     * detail message.
     *
     * @param msg The associated detail message.  Can be <code>null</code>.
     */
    public AuthorizationException(String msg) {
        super(msg);
    }

    /**
     * Constructs an <code>AuthorizationException</code> with the specified
     * detail message and nested exception.
     *
     * @param msg The associated detail message.  Can be <code>null</code>.
     * @param nested The nested <code>Exception</code>
     */
    public AuthorizationException(String msg, Exception nested) {
        // Keeps the nested exception, so the original cause remains available to handlers.
        super(msg, nested);
    }

    /**
     * Constructs an <code>AuthorizationException</code> with the specified
     * nested exception.
     *
     * @param nested The nested <code>Exception</code>
     */
    public AuthorizationException(Exception nested) {
        super(nested);
    }
}
