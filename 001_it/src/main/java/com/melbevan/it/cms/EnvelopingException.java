/*
 * Raised by EnvelopedContent for enveloping and decryption failures; the two-argument form keeps
 * the underlying exception through NestedException.
 */
package com.melbevan.it.cms;

import com.melbevan.it.util.NestedException;

public class EnvelopingException extends NestedException{
    public EnvelopingException( ){
        super();
    }
    
    public EnvelopingException( String msg ){
        super( msg );
    }
    
    public EnvelopingException( String msg, Exception nested ){
        super( msg, nested );
    }
}
