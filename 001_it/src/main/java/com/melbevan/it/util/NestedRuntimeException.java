/*
 * Unchecked counterpart of NestedException with the same chain logic. It optionally wraps a
 * Throwable, returns it from getCause and getNestedException, joins the chain's messages with " ::
 * " in getAllMessages, and prints the wrapped stack trace after its own.
 */
package com.melbevan.it.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public abstract class NestedRuntimeException extends RuntimeException {

    private static final String SEPARATOR = " :: ";
    private static final String NULL_MSG = "null";
    private Throwable nested;

    public NestedRuntimeException() {
        super();
    }
    public NestedRuntimeException(String msg) {
        super(msg);
    }
    public NestedRuntimeException(String msg, Throwable nested) {
        super(msg);
        this.nested = nested;
    }
    public NestedRuntimeException(Throwable nested) {
        // With a wrapped throwable and no message, the throwable's toString becomes this message,
        // and a null argument leaves the message null.
        super(nested != null? nested.toString() : null);
        this.nested = nested;
    }
    public NestedRuntimeException(String msg, Exception nested) {
        // Casting to Throwable routes the call to the two-argument Throwable constructor instead
        // of recursing into this one.
        this(msg, (Throwable)nested);
    }
    public NestedRuntimeException(Exception nested) {
        this((Throwable)nested);
    }
    public String getAllMessages() {
        StringBuffer msg = new StringBuffer();
        String myMsg = getMessage();

        if (myMsg != null) {
            msg.append(myMsg);
        } else {
            msg.append(NULL_MSG);
        }
        // The loop descends while the cause is either nested type, adding " :: " and each message,
        // or "null" when a message is missing. A cause of any other type ends the loop.
        Throwable child = nested;
        while ((child instanceof NestedRuntimeException) ||
               (child instanceof NestedException)) {
            msg.append(SEPARATOR);

            String childMsg = child.getMessage();
            if (childMsg != null) {
                msg.append(child.getMessage());
            } else {
                msg.append(NULL_MSG);
            }
            if (child instanceof NestedRuntimeException) {
                child = ((NestedRuntimeException) child).getCause();
            } else {
                child = ((NestedException) child).getCause();
            }
        }
        // Only the first non-nested cause is appended, and its own causes are not followed. A null
        // cause skips this step.
        if (child instanceof Throwable) {
            msg.append(SEPARATOR);
            String childMsg = child.getMessage();
            if (childMsg != null) {
                msg.append(childMsg);
            } else {
                msg.append(NULL_MSG);
            }
        }
        return msg.toString();
    }
    public Throwable getCause() {
        return nested;
    }
    public Throwable getNestedException() {
        return nested;
    }
    public void printStackTrace() {
        super.printStackTrace();
        if (nested != null) {
            nested.printStackTrace();
        }
    }
    public void printStackTrace(PrintStream out) {
        super.printStackTrace(out);
        if (nested != null) {
            // The marker line separates the two traces in the stream and writer variants, while
            // the no-argument variant prints both without it.
            out.println("--- nested ---");
            nested.printStackTrace(out);
        }
    }
    public void printStackTrace(PrintWriter out) {
       super.printStackTrace(out);
       if (nested != null) {
           out.println("--- nested ---");
           nested.printStackTrace(out);
       }
   }
   
}
