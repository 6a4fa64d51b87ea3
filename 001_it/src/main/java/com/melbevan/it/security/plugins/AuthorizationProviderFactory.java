package com.melbevan.it.security.plugins;

import com.melbevan.it.exception.FjfConfigurationException;
import com.melbevan.it.properties.PropertyGroup;

import javax.servlet.http.HttpServletRequest;

/**
 * Authorization provider factories create <code>AuthorizationProvider</code>
 * instances for a user's request.  
 * Factories will be plugged into the <code>AuthorizationProviderHelper</code> class 
 * with an identifier.  The <code>getProvider(HttpServletRequest)</code> method should be
 * called by the caller and passed in the users request parameter.
 *
 *
 * @see com.melbevan.it.security.plugins.AuthorizationProviderHelper
 *
 */
public interface AuthorizationProviderFactory
{
    /**
     * Initialize the factory with the properties specified in the configuration file.
     *
     * @param initParams A <code>PropertyGroup</code> object containing the initialization parameters
     *
     */
    public void init(PropertyGroup initParams) throws FjfConfigurationException;
    
    /**
     * Retrieve a provider for specified request parameters.  If the information 
     * available in the <code>HttpServletRequest</code> is not sufficient to
     * create an <code>AuthorizationProvider</code> an <code>AuthorizationException</code>
     * will be thrown.
     *
     * @param request The <code>HttpServletRequest</code> to be used in determining 
     * the security information needed by the <code>AuthorizationProvider</code>
     *
     * @return An <code>AuthorizationProvider</code> object.
     *
     * @exception AuthorizationException If no provider can be created for the request.
     */
    public AuthorizationProvider getProvider(HttpServletRequest request) throws AuthorizationException;
}//end interface AuthorizationProviderFactory
