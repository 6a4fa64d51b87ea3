package com.melbevan.it.ldap;

import com.melbevan.it.util.NestedException;

/**
 * An LDAPLookupException is thrown when an error occurs using the LDAPLookup classes.
 * LDAPLookupException is a subclass of NestedException.
 * The use of LDAPLookupExceptions should be limited to errors using the
 * LDAPLookup classes.  Other error handling should be handled with other
 * approriate exception types.
 * <p>
 * @see com.melbevan.it.util.NestedException
 */

public class LDAPLookupException
    extends NestedException {

    /**
    * Creates a LDAPLookupException with no message or cause arguments.
    */
    public LDAPLookupException() {
    }

    /**
    * Creates a LDAPLookupException with the specified message.
    *
    * @param message the detail message.  Generally something that would
    * be more meaningful to the developer than a user.
    */
    public LDAPLookupException(String message) {
        // The message becomes the detail text of the NestedException.
        super(message);
    }

    /**
    * Creates a LDAPLookupException with the specified message and the specified
    * Exception that caused this exception to be thrown.
    *
    * @param message the detail message.  Generally something that would
    * be more meaningful to the developer than a user.
    *
    * @param exception the Exception that caused this Exception to be thrown.
    */
    public LDAPLookupException(String message, Exception exception) {
        // Keeps the underlying exception, such as a NamingException from a failed bind or search,
        // as the cause, so callers can inspect the original failure.
        super(message, exception);
    }
}
