package com.melbevan.it.properties;

import com.melbevan.it.exception.FordResourceException;

/**
 * <p>A PropertyResourceException denotes either a specific type of exception when
 * accessing a resource or property group or is a base level exception if 
 * defined without any parameters or arguments.
 * 
 * This exception is thrown to denote that there has been an fatal exception while accesing a resource.</p>
 * 
 */
public class PropertyResourceException extends FordResourceException {
    
    /**
     * Constructs a PropertyResourceException with no nested error
     * or additional error message.  Used to denote a base level exception.
     */
    public PropertyResourceException (){
        // The four constructors only pass their arguments to FordResourceException, so messages
        // and nested causes behave exactly as in that base class.
        super();
    }
      
    /**
     * Constructs a PropertyResourceException with the specified 
     * error message.  Normally called when an exception only results
     * from a violation of simple rules and therefore does not have
     * a nested exception associated with the exception.
     * 
     * @param msg - the error message passed to the caller
     */
    public PropertyResourceException(String msg){
          super(msg);
    }
    
     /**
     * Constructs a PropertyResourceException with the specified detail
     * message.  Used when a nested exception has occurred prior to generating 
     * this exception and the called desires to encapsulate that exception
     * further.
     * @param msg the error message passed to the caller
     * @param nested the actual cause of this exception.
     */
    public PropertyResourceException(String msg, Exception nested){
          super(msg, nested);
    }
    
     /**
     * Conructs a PropertyResourceException with a nested exception.
     * This constructor is usually called when no additional information is
     * required to desribe the root cause of the error.
     *
     * @param nested is the actual cause of this exception.
     */
    public PropertyResourceException(Exception nested){
          super(nested);
    }

}
