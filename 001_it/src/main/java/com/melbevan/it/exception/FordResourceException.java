package com.melbevan.it.exception;

import com.melbevan.it.util.NestedException;

/**
 * Use this exception when there is a problem with reading resources from the Filesystem,
 * including {@link java.io.File}s, {@link java.sql.Connection}s, etc.
 *
 */
public class FordResourceException extends NestedException {
    /**
     * Constructor to display no Message when exception is thrown.
     */
    public FordResourceException() {
        // Checked, through NestedException; it covers failures reading files, connections and
        // similar resources, and every constructor only forwards to the superclass.
        super();
        return;
    }

    /**
     * Constructor to display a message when the exception is thrown.
     * @param msg The Message string to display
     */
    public FordResourceException(final String msg) {
        super(msg);
        return;
    }

    /**
     * Constructor to display a message and a nested Exception string {@link Exception#toString()}
     * when the exception is thrown.
     * @param msg The Message string to be displayed.
     * @param nested The nested string to be displayed; usually an Exception.
     */
    public FordResourceException(final String msg, final Throwable nested) {
        super(msg, nested);
        return;
    }

    /**
     * Constructor to display a nested exception string {@link Exception#toString()} when
     * the exception is thrown.
     * @param nested The nested string to be displayed.
     */
    public FordResourceException(final Throwable nested) {
        // Callers that need the underlying I/O or SQL error should use this form or the
        // message-and-cause form so the original failure travels along with it.
        super(nested);
        return;
    }

}
