package com.melbevan.it.exception;

import com.melbevan.it.util.NestedException;

/**
 * Use this exception when there is an error thrown when initializing FjfConfig.
 *
 */
public class FjfConfigurationException extends NestedException {
    /**
     * Constructor to display no Message when exception is thrown.
     */
    public FjfConfigurationException() {
        // Every constructor delegates straight to NestedException, so the message and nested cause
        // are kept however the superclass stores them; this class adds no fields or state of its
        // own.
        super();
        return;
    }

    /**
     * Constructor to display a message when the exception is thrown.
     * @param msg The Message string to display
     */
    public FjfConfigurationException(final String msg) {
        super(msg);
        return;
    }

    /**
     * Constructor to display a message and a nested Exception string {@link Exception#toString()}
     * when the exception is thrown.
     * @param msg The Message string to be displayed.
     * @param nested The nested string to be displayed; usually an Exception.
     */
    public FjfConfigurationException(final String msg, final Throwable nested) {
        super(msg, nested);
        return;
    }

    /**
     * Constructor to display a nested exception string {@link Exception#toString()} when
     * the exception is thrown.
     * @param nested The nested string to be displayed.
     */
    public FjfConfigurationException(final Throwable nested) {
        // Init wraps both CryptoException and PropertyException in this type, passing the original
        // as the nested cause so callers can still reach it.
        super(nested);
        return;
    }

}
