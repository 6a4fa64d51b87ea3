package com.melbevan.it.security.plugins;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;

/**
 * <p><code>AbstractAuthorizationProvider</code> is the base class for implementing custom
 * <code>AuthorizationProvider</code> implementations for the framework.  This class provides basic implementations
 * for logging and simplifies the process of creating a custom authorization provider by providing
 * minimal implementations for mandatory methods declared in {@link AuthorizationProvider} interface.</p>
 *
 * <p>Subclasses need only implement detailed security provider logic (the methods all throw
 * <code>UnsupportedOperationException</code> by default).
 * </p>
 *
 * <p>&nbsp;</p>
 */
public abstract class AbstractAuthorizationProvider implements AuthorizationProvider {

    /*
     * -----------------------------------------------------------------------------------------
     *  LOGGING
     * -----------------------------------------------------------------------------------------
     */
    private static final String CLASS_NAME = AbstractAuthorizationProvider.class.getName();

    /** Logging object */
    private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);


    /*
     * -----------------------------------------------------------------------------------------
     * METHODS
     * -----------------------------------------------------------------------------------------
     */

    /**
     * <p>This method needs to be overridden by subclasses; by default it throws
     * <code>UnsupportedOperationException</code>.</p>
     * Returns true, if this <tt>User</tt> is authorized to perform <tt>privilege</tt>
     * operation on 'system' 'resource' specified by resource identifier <tt>resourceID</tt>
     *
     * @param resourceID   resource identifier
     * @param privilege    privilege
     * @return             true, if this <tt>User</tt> is authorized
     * @throws AuthorizationException if we encounter an <tt>Exception</tt>
     */
    public boolean isAuthorized(String resourceID, String privilege) throws AuthorizationException {
        // All four overloads follow the same pattern: log at SEVERE, then throw
        // UnsupportedOperationException. A subclass must override each variant its callers use.
        final String METHOD_NAME = "isAuthorized(String, String)";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        String msg = "isAuthorized(String resourceID, String privilege) is not implemented";
        log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
        
        // UnsupportedOperationException is unchecked, so it is not wrapped in the declared
        // AuthorizationException, and callers catching only AuthorizationException will not see
        // it.
        final UnsupportedOperationException ex = 
            new UnsupportedOperationException(msg);
        log.throwing(CLASS_NAME, METHOD_NAME, ex);
        throw ex;
    }


    /**
     * <p>This method needs to be overridden by subclasses; by default it throws
     * <code>UnsupportedOperationException</code>.</p>
     * Returns true, if this <tt>User</tt> is authorized to perform <tt>privilege</tt>
     * operation on 'system' 'resource' specified by resource identifier <tt>resourceID</tt>
     * and with corresponding data conditions
     *
     *  @param resourceID  - resource identifier
     *  @param privilege  -  privilege
     *  @param dataConds - DataConditions
     *  @return  true, if authorized
     * @throws AuthorizationException if we encounter an <tt>Exception</tt>
     */
    public boolean isAuthorized(String resourceID, String privilege, DataConditions dataConds) throws AuthorizationException {
        // With data conditions; the default implementation fails just like the plain form.
        final String METHOD_NAME = "isAuthorized(String, String, DataConditions)";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        String msg = "isAuthorized(String resourceID, String privilege, DataConditions dataConds) is not implemented";
        log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
        
        final UnsupportedOperationException ex = 
            new UnsupportedOperationException(msg);
        log.throwing(CLASS_NAME, METHOD_NAME, ex);
        throw ex;
    }

    /**
     * <p>This method needs to be overridden by subclasses; by default it throws
     * <code>UnsupportedOperationException</code>.</p>
     * Returns true if this <tt>User</tt> is authorized to access 'system' 'resource'
     * specified by 'resourceID' <tt>Object</tt>
     * @param resourceID   resource identifier
     * @return             true, if authorized
     * @throws AuthorizationException if we encounter an <tt>Exception</tt>
     */
    public boolean isAuthorized(String resourceID) throws AuthorizationException {
        // The single-argument form carries no privilege; it also fails unless overridden.
        final String METHOD_NAME = "isAuthorized(String)";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        String msg = "isAuthorized(String resourceID) is not implemented";
        log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
        
        final UnsupportedOperationException ex = 
            new UnsupportedOperationException(msg);
        log.throwing(CLASS_NAME, METHOD_NAME, ex);
        throw ex;
    }

    /**
     * <p>This method needs to be overridden by subclasses; by default it throws
     * <code>UnsupportedOperationException</code>.</p>
     * Returns true if this <tt>User</tt> is authorized to access the resource specified by
     * <tt>resourceID</tt> with the given data conditions.
     *
     * @param resourceID - resource identifier
     * @param dataConds - DataConditions
     * @return  true , if authorized
     * @throws AuthorizationException if we encounter an <tt>Exception</tt>
     */
    public boolean isAuthorized(String resourceID, DataConditions dataConds) throws AuthorizationException {
        // Resource with data conditions but no privilege; it fails unless overridden.
        final String METHOD_NAME = "isAuthorized(String, DataConditions)";
        log.entering(CLASS_NAME, METHOD_NAME); 
        
        String msg = "isAuthorized(String resourceID, DataConditions dataConds) is not implemented";
        log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
        
        final UnsupportedOperationException ex = 
            new UnsupportedOperationException(msg);
        log.throwing(CLASS_NAME, METHOD_NAME, ex);
        throw ex;
    }
}
