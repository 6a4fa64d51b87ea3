/*
 * Exception type that the symmetric encryption code throws, built from a message, a nested
 * exception, or both, and handed on to NestedException.
 */
package com.melbevan.it.crypt.symmetric;

import com.melbevan.it.util.NestedException;

public class CryptException extends NestedException {

    public CryptException() {
    }

    public CryptException(String msg, Exception nested) {
        super(msg, nested);
    }

    public CryptException(Exception nested) {
        super(nested);
    }

    public CryptException(String errorMessage) {
        super(errorMessage);
    }

}
