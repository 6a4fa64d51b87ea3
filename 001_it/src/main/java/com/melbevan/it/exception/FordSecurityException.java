package com.melbevan.it.exception;

import com.melbevan.it.util.NestedException;

/**
 * Use this exception when there is a problem with reading {@link java.security.Principal}s
 * from the {@link com.melbevan.it.web.FordRequest} security context, or when the
 * {@link com.melbevan.it.fjfconfig.FjfConfig} has not been initialized, etc.
 *
 */
public class FordSecurityException extends NestedException {

    /**
     * Constructor to display no Message when exception is thrown.
     */
    public FordSecurityException() {
        // Checked, through NestedException; nothing in this class itself checks principals or
        // initialization state, which is left to the code that throws it.
        super();
        return;
    }

    /**
     * Constructor to display a message when the exception is thrown.
     * @param msg The Message string to display
     */
    public FordSecurityException(final String msg) {
        super(msg);
        return;
    }

    /**
     * Constructor to display a message and a nested Exception string {@link Exception#toString()}
     * when the exception is thrown.
     * @param msg The Message string to be displayed.
     * @param nested The nested string to be displayed; usually an Exception.
     */
    public FordSecurityException(final String msg, final Throwable nested) {
        super(msg, nested);
        return;
    }

    /**
     * Constructor to display a nested exception string {@link Exception#toString()} when
     * the exception is thrown.
     * @param nested The nested string to be displayed.
     */
    public FordSecurityException(final Throwable nested) {
        // When only a cause is given, the text shown is produced by NestedException from that
        // cause.
        super(nested);
        return;
    }

}
