package com.melbevan.it.exception;

import com.melbevan.it.util.NestedException;

/**
 * Use this exception when the caller does not pass through the correct parameters to a
 * FJF API.
 *
 */
public class FordCallerException extends NestedException {

    /**
     * Constructor to display no Message when exception is thrown.
     */
    public FordCallerException() {
        // Checked like its siblings, because it extends NestedException; a bad-argument failure
        // therefore has to be declared or caught by every caller up the chain.
        super();
        return;
    }

    /**
     * Constructor to display a message when the exception is thrown.
     * @param msg The Message string to display
     */
    public FordCallerException(final String msg) {
        super(msg);
        return;
    }

    /**
     * Constructor to display a message and a nested Exception string {@link Exception#toString()}
     * when the exception is thrown.
     * @param msg The Message string to be displayed.
     * @param nested The nested string to be displayed; usually an Exception.
     */
    public FordCallerException(final String msg, final Throwable nested) {
        super(msg, nested);
        return;
    }

    /**
     * Constructor to display a nested exception string {@link Exception#toString()} when
     * the exception is thrown.
     * @param nested The nested string to be displayed.
     */
    public FordCallerException(final Throwable nested) {
        // With only a nested cause the message comes from NestedException, so what it shows
        // depends on how that class renders the cause.
        super(nested);
        return;
    }

}
