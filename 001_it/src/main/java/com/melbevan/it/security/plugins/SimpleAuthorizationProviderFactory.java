package com.melbevan.it.security.plugins;

import com.melbevan.it.exception.FjfConfigurationException;
import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;
import com.melbevan.it.properties.PropertyException;
import com.melbevan.it.properties.PropertyManager;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Implements a factory class that accepts an HttpServletRequest to produce an
 * authorization provider checking user membership using the authorization
 * file.  The provider needs a valid security principal from the container in
 * order to create a SimpleAuthorizationProvider object.  If the container does
 * not have a security principal to describe the current user then this instance
 * throws an AuthorizationException.
 *
 * Current authorization providers are placed in the session via an instance of this
 * class according the simple dictionary-like technique:  attribute name => provider.
 */
public class SimpleAuthorizationProviderFactory extends AbstractAuthorizationProviderFactory {

	/**
	 * Session attribute key under which the provider is cached; it matches the provider's class
	 * name.
	 */
	public static final String AUTHORIZATION_PROVIDER = "com.melbevan.it.security.plugins.SimpleAuthorizationProvider";
	
    private static final String CLASS_NAME = SimpleAuthorizationProviderFactory.class.getName();
	private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

	/**
	 * Default no-arg constructor that only logs entry and exit.
	 */
	public SimpleAuthorizationProviderFactory() {
		String METHOD_NAME = "SimpleAuthorizationProviderFactory";	   	    
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * Loads the simple authorization groups file "/fjf/simple_auth_groups.xml" from the class path.
	 */
	public void init() throws FjfConfigurationException {
		String METHOD_NAME = "init";	   	    
		log.entering(CLASS_NAME, METHOD_NAME);
		PropertyManager pm = PropertyManager.getInstance();
		try {
			pm.load("/fjf/simple_auth_groups.xml");
		} catch (PropertyException e) {
			// Only the message text of the PropertyException is carried over, not the exception
			// itself.
			FjfConfigurationException ex = 
				new FjfConfigurationException(e.toString());
			log.throwing(CLASS_NAME, METHOD_NAME, ex);
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getMessage());
			throw ex;
		}
		log.exiting(CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * Returns the authorization provider stored in the request's session,
	 * creating and storing one on first use.
	 */
	public AuthorizationProvider getProvider(HttpServletRequest request) 
	throws AuthorizationException 
	{
		String METHOD_NAME = "getProvider";	   	    
		log.entering(CLASS_NAME, METHOD_NAME);

		String errorMessage = null;
	    String userName = null;
	    
	    // Use the session to see if we've already instantiated an authorization
	    // provider for the current user's credentials.
	    HttpSession session = request.getSession();
	    // The cast assumes only a SimpleAuthorizationProvider is ever stored under this key;
	    // anything else there makes this line throw ClassCastException.
	    SimpleAuthorizationProvider provider = 
	        (SimpleAuthorizationProvider) session.getAttribute(AUTHORIZATION_PROVIDER);

	    if (provider == null)
	    {
			// The provider is built before the principal check; if the check throws, nothing is
			// stored in the session, so the next request tries again.
			provider = new SimpleAuthorizationProvider();

			/*
			 * The container must be configured for security in order to obtain
			 * and return a valid Principal object describing the user.
			 */
			Principal userPrincipalObject = request.getUserPrincipal();
			if (userPrincipalObject == null) {
			    errorMessage = 
			        "SimpleAuthorizationProvider could not retreive a valid security principal object from the Web container.  " +
			        "The possible causes include:  " +
			        "The Websphere installation is not configured for security.  " +
			        "The application has not been configured to use J2EE security.";
			    log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, errorMessage);
			    AuthorizationException ae = new AuthorizationException(errorMessage);
			    log.throwing(CLASS_NAME, METHOD_NAME, ae);
			    throw ae;
			}
			// The principal's name becomes the user id that the provider checks group membership
			// for.
			userName = userPrincipalObject.getName();
					
			provider.setUserId( userName );
		
			// Storing under AUTHORIZATION_PROVIDER is what lets later calls in the same session
			// return this provider without reading the principal again; the user id is fixed for
			// the life of the session.
			session.setAttribute(AUTHORIZATION_PROVIDER, provider);
			log.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Simple authorization provider was created and stored in Session.");
	    }
	    else
	    {
	        log.logp(Level.FINE, CLASS_NAME, METHOD_NAME, "Simple authorization provider was found in Session.");
	    }
		
		log.exiting(CLASS_NAME, METHOD_NAME);
		return provider;
	}

} // end public SimpleAuthorizationProviderFactory
