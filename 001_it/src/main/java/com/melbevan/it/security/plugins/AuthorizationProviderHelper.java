package com.melbevan.it.security.plugins;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;

import java.util.HashMap;

/**
 * The <code>AuthorizationProviderHelper</code> class provides a mechanism for 
 * configuring <code>AuthorizationProviderFactory</code> implementations and 
 * obtaining a factory instance.  Factories must be configured by the Framework 
 * processes using the <code>setProviderFactory</code> method during properties 
 * parsing.  If no factory is registered for a requested identifier, the factory 
 * registered under <code>DEFAULT_AUTH_PROV_ID</code> is used.
 *
 *
 * @see com.melbevan.it.security.plugins.AuthorizationProviderFactory
 *
 */
public class AuthorizationProviderHelper
{
    /**
     * Registry shared by all callers, keyed by framework ID exactly as configured. Writes happen
     * only through setProviderFactory during startup; the map is not synchronized.
     */
    private static HashMap factories = new HashMap();
    public static final String DYNAPROPFW_AUTH_PROV_ID = "DYNAPROP_FW";
    public static final String DEFAULT_AUTH_PROV_ID = "DEFAULT";
    
  /** Used to specify the name of this class when logging. */
  private static final String CLASS_NAME = AuthorizationProviderHelper.class.getName();

  private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

    /* Default constructor
     * 
     */
    private AuthorizationProviderHelper()
    {
        final String METHOD_NAME = "AuthorizationProviderHelper";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        // No operations

        log.exiting(CLASS_NAME, METHOD_NAME);
        
    }// end default constructor
    
    
    /**
     * Get an <code>AuthorizationProviderFactory</code> for the specified framework identifier.
     *
     * @param frameworkID The <code>String</code> containing the ID of the framework processing the request
     *
     * @return An <code>AuthorizationProviderFactory</code> object for the specified ID
     * 
     * @throws AuthorizationException If no factory can be found for the specified identifier.
     *
     * @see com.melbevan.it.security.plugins.AuthorizationProviderHelper#DYNAPROPFW_AUTH_PROV_ID
     * @see com.melbevan.it.security.plugins.AuthorizationProviderHelper#DEFAULT_AUTH_PROV_ID
     */
    public static AuthorizationProviderFactory getProviderFactory(String frameworkID) throws AuthorizationException
    {
        final String METHOD_NAME = "getProviderFactory";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        AuthorizationProviderFactory factory = (AuthorizationProviderFactory) factories.get(frameworkID);
        // Falls back to the DEFAULT factory for unknown IDs. The fallback lookup uses the exact
        // key "DEFAULT" even though the comparison ignores case, so an ID "default" with no own
        // entry finds nothing. A null frameworkID with no entry throws NullPointerException here.
        if(factory == null && !frameworkID.equalsIgnoreCase(DEFAULT_AUTH_PROV_ID))
        {
            //Get the factory for the DEFAULT_AUTH_PROV_ID
            factory = (AuthorizationProviderFactory) factories.get(DEFAULT_AUTH_PROV_ID);
            log.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Using the default authorization provider factory.");
        }
        
        // Reached when neither the requested ID nor DEFAULT is registered, including when startup
        // configuration failed.
        if(factory == null)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("The authorization provider factory was not found.");
            sb.append(" The ID supplied is: '");
            sb.append(frameworkID);
            sb.append("'.");
            
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, sb.toString());
            AuthorizationException ex = new AuthorizationException(sb.toString());
            log.throwing(CLASS_NAME, METHOD_NAME, ex);
            throw ex;
        }
        
        log.exiting(CLASS_NAME, METHOD_NAME);
        
        return factory;
    }//end method getProviderFactory(String)
    
    
    /**
     * Add an <code>AuthorizationProviderFactory</code> to the in-memory 
     * <code>HashMap</code> for a framework ID.
     *
     * @param frameworkID The <code>String</code> containing the ID of the framework this factory will be used in conjunction with
     * @param factory The <code>AuthorizationProviderFactory</code> object to register.
     *
     * @see com.melbevan.it.security.plugins.AuthorizationProviderHelper#DYNAPROPFW_AUTH_PROV_ID
     * @see com.melbevan.it.security.plugins.AuthorizationProviderHelper#DEFAULT_AUTH_PROV_ID
     */
    static void setProviderFactory(String frameworkID, AuthorizationProviderFactory factory)
    {
        // Package-private so only classes in this package, such as the initializer, can register.
        // A second registration under the same ID replaces the first.
        final String METHOD_NAME = "setProviderFactory";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        factories.put(frameworkID,factory);
        
        log.exiting(CLASS_NAME, METHOD_NAME);
        
    }//end method setProviderFactory(String, AuthorizationProviderFactory)
    
}//end class AuthorizationProviderHelper
