package com.melbevan.it.properties.credentials;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;
import com.melbevan.it.properties.PropertyException;
import com.melbevan.it.properties.PropertyGroup;
import com.melbevan.it.properties.PropertyManager;
import com.melbevan.it.transaction.SuspendedTransaction;
import com.melbevan.it.transaction.TransactionHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * This is a static singleton class that is responsible for managing the life
 * cycle of all Credentials instances within the application.
 * </p>
 * 
 * <p>
 * It uses the Property Management functionality of DynaProp to retrieve all
 * Credentials information for the application.
 * </p>
 * 
 * <p>
 * Loaded Credentials are cached internally and only reloaded once the
 * timeoutPeriod has passed, checked against the nextRefreshTime.
 * </p>
 * 
 * Method Responsibilities: <br/>
 * 
 * <b>getInstance</b> - returns a singleton of this class.<br/>
 * <b>getCredentials</b> - checks credentials against internal cache and load
 * from propertyManager if needed.<br/>
 * <b>getTimeoutPeriod</b> - get the credentialsManager timeout period.<br/>
 * <b>setTimeoutPeriod</b> - set the credentialsManager timeout period.<br/>
 * <b>clearInternalCache</b> - clear all intervals cache values and sets the
 * nextRefreshTime.<br/>
 * <b>loadCredentials</b> - uses the passed String argument to try and load the
 * Credentials.<br/>
 * 
 * @see CredentialsContext
 */
public class CredentialsManager {
	/** Default timeout period: 10 mins */
	public static final int TIMEOUT_PERIOD = 10 * 60 * 1000;

        /** the property "id". */
	public static final String PROPERTY_NAME_ID = "id";

        /** the property "password". */
	public static final String PROPERTY_NAME_PASSWORD = "password";

    // The next time at which all cached data should be cleared
    private long nextRefreshTime = 0;
    
    // The time in milliseconds between cache refreshes
    private long timeoutPeriod = TIMEOUT_PERIOD;
    
    // Our singleton instance
    private static CredentialsManager instance = new CredentialsManager();

    // Map is used to cache <PropertyGroup name, Credentials> pairs.
    private Map credentialsMap = new HashMap();
    // Map is used to cache <Namespace (root PropertyGroup) name, PropertyGroup> pairs.
    private Map credentialsNamespaces = new HashMap();
    
    // API Logging static constants.
    private static final String CLASS_NAME = CredentialsManager.class.getName();
    private static final ILogger log = LogFactory.getInstance().getLogger(
            CLASS_NAME);

    /**
     * Constructor that is private to keep this a singleton.
     */
    private CredentialsManager() {

    }

    /**
     * Static accessor for the CredentialsManager singleton.
     * 
     * @return the CredentialsManager singleton.
     */
    public static CredentialsManager getInstance() {
    	final String METHOD_NAME = "getInstance";
    	log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return instance;
    }

    /**
     * Retrieves a Credentials for a given DynaProp PropertyGroup name that
     * contains (<T>id</T> and <T>password</T>) elements. Checks all caches
     * then calls loadCredentials() to load Credentials from DynaProp if needed.
     * 
     * Note : This method is synchronized for sequential access.
     * 
     * @param propertyGroupName
     * 		The name of the Credentials to retrieve from the propertyGroup.
     * @return the loaded Credentials.
     * @throws com.melbevan.it.properties.PropertyException thrown when credentials
     * cannot be loaded for any reason.
     */
    public synchronized Credentials getCredentials(String propertyGroupName)
    		throws PropertyException {

    	final String METHOD_NAME = "getCredentials(String)";
        log.entering(CLASS_NAME, METHOD_NAME, propertyGroupName);
        // Clear cache if we've hit the refresh time
        final long time = System.currentTimeMillis();
        // Since nextRefreshTime starts at 0, the first call always clears the cache and starts the
        // timer. After that, everything is dropped once per timeoutPeriod, for example every
        // 600000 ms by default.
        if (time > this.nextRefreshTime) {
            this.clearInternalCache();
        }

        Credentials credentials = (Credentials) this.credentialsMap
                .get(propertyGroupName);
        if (credentials == null) {
            credentials = loadCredentials(propertyGroupName);
            // Cache the credentials.
            this.credentialsMap.put(propertyGroupName, credentials);
        }
        log.exiting(CLASS_NAME, METHOD_NAME, credentials);
        return credentials;
    }

    /**
     * Clears all cached Credentials and the namespaces PropertyGroups.
     */
    private void clearInternalCache() {
    	final String METHOD_NAME = "clearInternalCache";
        log.entering(CLASS_NAME, METHOD_NAME);
        this.credentialsMap.clear();
        this.credentialsNamespaces.clear();
        final long time = System.currentTimeMillis();
        // A changed timeoutPeriod takes effect only at the next clear, because the refresh time is
        // computed here.
        this.nextRefreshTime = time + this.timeoutPeriod;
        log.exiting(CLASS_NAME, METHOD_NAME);
    }
    
    
    /**
     * Uses DynaProp PropertyManager to load passed Credential information.
     * 
     * @param propertyGroupName 
     * 		used to drill down in the DynaProp tree structure to get the
     * 		information for Credentials.
     * @return the created Credentials if NO PropertyExceptions occur.
     * @throws com.melbevan.it.properties.PropertyException thrown when DynaProp
     * properties cannot be read.
     */
    private Credentials loadCredentials(String propertyGroupName) throws PropertyException {
    	final String METHOD_NAME = "loadCredentials";
    	log.entering(CLASS_NAME, METHOD_NAME, propertyGroupName);
        String namespace = null;
        String path = null;
        final int firstDot = propertyGroupName.indexOf(".");
        // The test is less than 1, so a leading dot (as in ".x") makes the whole string the
        // namespace. Only a dot after at least one character splits off a path.
        if (firstDot < 1) {
            namespace = propertyGroupName;
        } else {
            namespace = propertyGroupName.substring(0, firstDot);
            path = propertyGroupName.substring(firstDot + 1);
        }
        if (log.isLoggable(Level.FINEST)) {
            final StringBuffer msg = new StringBuffer();
            msg.append("Loading Credentials: ");
            msg.append("namespace=").append(namespace);
            msg.append(", path=").append(path);
            log.logp(Level.FINEST, CLASS_NAME, METHOD_NAME, msg.toString());
        }

        PropertyGroup namespaceGroup = (PropertyGroup) this.credentialsNamespaces.get(namespace);
        if (namespaceGroup == null) {
            // Load the namespace outside of the current transaction.
            final SuspendedTransaction suspendedTx = TransactionHelper.suspend();
            try {
                final PropertyManager propertyManager = PropertyManager.getInstance();
                namespaceGroup = propertyManager.getGroup(namespace);
                // The cached namespace group is reused until the next clear, bypassing
                // PropertyManager's version check for highly dynamic namespaces.
                this.credentialsNamespaces.put(namespace, namespaceGroup);
            } finally {
                TransactionHelper.resume(suspendedTx);
            }
        }

        PropertyGroup credentialsGroup;
        if (path != null) {
            credentialsGroup = namespaceGroup.getGroup(path);
        } else {
            credentialsGroup = namespaceGroup;
        }

        // Both values are read with the fixed names "id" and "password" from the target group.
        final String id = credentialsGroup.getString(PROPERTY_NAME_ID);
        final String password = credentialsGroup.getString(PROPERTY_NAME_PASSWORD);
        final Credentials newCredentials = new Credentials(id, password);

        log.exiting(CLASS_NAME, METHOD_NAME, newCredentials);
        return newCredentials;
    }

    /**
     * Retrieves the timeout period for this CredentialsManager. This is the
     * amount of time that an internal cache will be kept before being reloaded
     * from DynaProp.
     * 
     * @return the timeout period in milliseconds.
     */
    public synchronized long getTimeoutPeriod() {
        final String METHOD_NAME = "getTimeoutPeriod";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return this.timeoutPeriod;
    }

    /**
     * Sets the timeout period for this CredentialsManager. This is the amount
     * of time that an internal cache will be kept before being reloaded from
     * DynaProp.
     * 
     * @param timoutPeriod
     *            the timeout period in milliseconds.
     */
    public synchronized void setTimeoutPeriod(long timoutPeriod) {
    	final String METHOD_NAME = "setTimeoutPeriod";
        log.entering(CLASS_NAME, METHOD_NAME);
        this.timeoutPeriod = timoutPeriod;
        log.exiting(CLASS_NAME, METHOD_NAME);
    }
    
    /**
     * Causes the CredentialsManager to reload the cached data on the next
     * request without having to wait until the next refresh period.
     */
    private synchronized void setNextRefreshTimeNow() {
        final long currentTime = System.currentTimeMillis();
        // Setting the time one millisecond in the past makes the strict greater-than check in
        // getCredentials clear the cache on the next call.
        this.nextRefreshTime = currentTime -1;
    }
}
