package com.melbevan.it.exception;

import com.melbevan.it.util.NestedRuntimeException;

/**
 * Use this exception when you feel that there is a programming error.
 *
 */
public class FordProgrammingException extends NestedRuntimeException {

    /**
     * Constructor to display no Message when exception is thrown.
     */
    public FordProgrammingException() {
        // This is the only type here built on NestedRuntimeException, so it is unchecked; the
        // certificate constructor throws it for an unparseable expiration without any throws
        // clause.
        super();
        return;
    }

    /**
     * Constructor to display a message when the exception is thrown.
     * @param msg The Message string to display
     */
    public FordProgrammingException(final String msg) {
        super(msg);
        return;
    }

    /**
     * Constructor to display a message and a nested Exception string {@link Exception#toString()}
     * when the exception is thrown.
     * @param msg The Message string to be displayed.
     * @param nested The nested string to be displayed; usually an Exception.
     */
    public FordProgrammingException(final String msg, final Throwable nested) {
        super(msg, nested);
        return;
    }

    /**
     * Constructor to display a nested exception string {@link Exception#toString()} when
     * the exception is thrown.
     * @param nested The nested string to be displayed.
     */
    public FordProgrammingException(final Throwable nested) {
        // Being unchecked, an unparseable expiration raised during loading is not caught by
        // FjfConfig.init, whose catches cover only CryptoException and PropertyException.
        super(nested);
        return;
    }
}
