package com.melbevan.it.properties.credentials;

import com.melbevan.it.context.RequestContext;
import com.melbevan.it.context.SubContext;
import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.LogFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * This class maintains a cache of Credentials, based on the
 * name of the PropertyGroup each Credentials is for.
 * The cache is only valid for the life of the RequestContext
 * that it is running in.
 * 
 * 
 * @see RequestContext
 */
public class CredentialsContext implements SubContext {
    
    // API Logging static constants.
    private static final String CLASS_NAME = CredentialsContext.class
            .getName();
    private static final ILogger log = LogFactory.getInstance().getLogger(
            CLASS_NAME);

    // Map is used to cache <PropertyGroup name, Credentials> pairs.
    private Map credentialsMap = null;
    
    /**
     * Returns an instance of CredentialsContext for the current local request.
     * 
     * @return  an instance of CredentialsContext for the current local request.
     */
    public static CredentialsContext getLocalInstance() {
        final String METHOD_NAME = "getLocalInstance";
        log.entering(CLASS_NAME, METHOD_NAME);
        final RequestContext reqContext = RequestContext.getLocalInstance();
        final CredentialsContext subContext = (CredentialsContext) reqContext
            .getSubContext(CredentialsContext.class);
        log.exiting(CLASS_NAME, METHOD_NAME);
        // This may return null if the request context has no CredentialsContext registered.
        return subContext;
    }

    /**
     * Initialize the SubContext context instance prior to first use
     * within a request.
     */
    public void init() {
        final String METHOD_NAME = "init";
        log.entering(CLASS_NAME, METHOD_NAME);
        // getCredentials relies on this map, so calling it before init or after close throws a
        // NullPointerException.
        this.credentialsMap = new HashMap();
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Cleans up the cached Credentials of this context.
     */
    public void close() {
        final String METHOD_NAME = "close";
        log.entering(CLASS_NAME, METHOD_NAME);
        this.credentialsMap = null;
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Retrieves a Credentials for the PropertyGroup name provided.
     * If we have not previously retrieved the Credentials for this 
     * PropertyGroup name, we will retrieve it from 
     * CredentialsManager and cache it in this context.
     * 
     * @param propertyGroupName The name of the PropertyGroup
     * 	that the Credentials is related to.
     * @return a Credentials instance from the credentialsMap.
     * 
     * @see CredentialsManager
     */
    public Credentials getCredentials(String propertyGroupName) {
        final String METHOD_NAME = "getCredentials";
        log.entering(CLASS_NAME, METHOD_NAME);
        Credentials credentials = (Credentials) this.credentialsMap
                .get(propertyGroupName);
        if (credentials == null) {
            final CredentialsManager credsMgr = CredentialsManager.getInstance();
            credentials = credsMgr.getCredentials(propertyGroupName);
            // Exceptions from CredentialsManager propagate, so nothing is cached for a failed
            // lookup.
            this.credentialsMap.put(propertyGroupName, credentials);
        }
        log.exiting(CLASS_NAME, METHOD_NAME);
        return credentials;
    }
}
