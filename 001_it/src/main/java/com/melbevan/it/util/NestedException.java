/*
 * Abstract checked exception that can wrap another Throwable. It exposes the wrapped one through
 * getCause and getNestedException, joins the messages of the whole chain in getAllMessages, and
 * prints the wrapped stack trace after its own.
 */
package com.melbevan.it.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public abstract class NestedException extends Exception {

    private static final String SEPARATOR = " :: ";
    private static final String NULL_MSG = "null";
    private Throwable nested;

    public NestedException() {
        super();
    }
    public NestedException(String msg) {
        super(msg);
    }
    public NestedException(String msg, Throwable nested) {
        super(msg);
        this.nested = nested;
    }
    public NestedException(Throwable nested) {
        // The message falls back to the wrapped throwable's toString, and stays null when nothing
        // is wrapped.
        super(nested != null? nested.toString() : null);
        this.nested = nested;
    }
    public NestedException(String msg, Exception nested) {
        // The cast selects the Throwable constructor rather than this one, so the call does not
        // recurse.
        this(msg, (Throwable)nested);
    }
    public NestedException(Exception nested) {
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
        // Follows causes only through the two nested exception types. Example: "save failed"
        // wrapping a nested "db" that wraps an IOException "disk" yields "save failed :: db ::
        // disk".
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
        // instanceof is false for null, so a chain that ends without a plain throwable adds
        // nothing here. A plain throwable contributes only its own message, not its causes.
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
    /**
     * The constructors pass only the message to super, so the cause is reported from the nested
     * field.
     */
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
