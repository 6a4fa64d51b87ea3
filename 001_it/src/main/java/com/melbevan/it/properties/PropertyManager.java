package com.melbevan.it.properties;

import com.melbevan.it.exception.FjfConfigurationException;
import com.melbevan.it.fjfconfig.FjfConfig;
import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;
import com.melbevan.it.properties.dynamic.NamespaceDTO;
import com.melbevan.it.properties.dynamic.PropertyDAO;
import com.melbevan.it.properties.dynamic.PropertyDaoFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>Property Manager is an application level singleton containing all of the properties in DynaProp along with providing control methods to
 * synchronize DynaProp with application changes.</p>
 * 
 * Method Responsibilities: <br/>
 * <b>getInstance</b> - returns the singleton instance of the PropertyManager <br/>
 * <b>initDynaProp</b> - initializes FjfConfig, caches the DynaProp database credentials and then connects to the DynaProp database to verify that it is indeed accessable. <br/>
 * <b>loadFromDB</b> - causes the PropertyManager to retrieve the namespace from dynaprop that is based on given namespaceName <br/>
 * <b>resetDynaPropDB</b> - resets the hasValidDynaPropDB flag to false and calls initDynaProp <br/>
 * <b>getGroup</b> - looks up a property group based on the given path. <br/>
 * <br/>
 */
public class PropertyManager extends PropertyGroup {
    
	public static final String PROPERTY_MANAGER_NAME = "PropertyManager";
    
	// API Logging static constants.
    private static final String CLASS_NAME = PropertyManager.class.getName();
	private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);
    
    /**
     * The instance is created eagerly when the class loads, so getInstance needs no locking and
     * every caller shares one property tree.
     */
    private static PropertyManager managerInstance = new PropertyManager();

   
    // Maintain a flag to signal if a valid DynaProp DB has been initialized
    private boolean hasValidDynaPropDB = false;
    // Maintain a List of all the highly Dynamic Namespaces that have been loaded in DynaProp
    private List highlyDynamicNamespaces = Collections.synchronizedList(new ArrayList ());

    /**
     * private constructor for PropertyManager.
     */
    private PropertyManager() {
        // The manager is itself the root group; each namespace loaded from the database becomes a
        // direct child group named after the namespace.
        super(PROPERTY_MANAGER_NAME);
        final String METHOD_NAME = "PropertyManager";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Returns the singleton instance of the PropertyManager.
     * @return the singleton instance of the PropertyManager.
     */
    public static PropertyManager getInstance() {
        final String METHOD_NAME = "getInstance";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return managerInstance;
    }

    /**
     * <p>initDynaProp initializes FjfConfig, caches the DynaProp database credentials and then connects to the
     * DynaProp database for a test connection.</p>
     * 
     * <p>This should be safe to call as many times as desired.
     * As long as the DynaPropDB has been successfully polled/connected, the 
     * propertyManager will simply bypass the initialization if re-polled.</p>
     * 
     *   Note :
     *   Because this is sync'd with the same object lock as the resetDynaPropDB() method
     *    this method will not return until a concurrent request (on a seperate thread) 
     *    to resetDynaPropDB() is complete.
     * 
     * @throws PropertyResourceException 
     *     Thrown when FjfConfig cannot be initialized or DynaProp cannot make a connection to the database.
     */
    public synchronized void initDynaProp() throws PropertyResourceException {
    	final String METHOD_NAME = "initDynaProp()";
    	log.entering(CLASS_NAME, METHOD_NAME);
    	initDynaProp(false);
    	log.exiting(CLASS_NAME, METHOD_NAME);
    }
    
    /**
     * <p>initDynaProp initializes FjfConfig, caches the DynaProp database credentials and then connects to the
     * DynaProp database for a test connection.<p>
     * 
     * <p>This should be safe to call as many times as desired.
     * As long as the DynaPropDB has been successfully polled/connected, the 
     * propertyManager will simply return true if re-polled.<p>
     * 
     *   Note :
     *   Because this is sync'd with the same object lock as the resetDynaPropDB() method
     *    this method will not return until a concurrent request (on a seperate thread) 
     *    to resetDynaPropDB() is complete.
     * 
     * @param supressErrorFlag 
     *            if false a thrown PropertyResourceException will be sent back to the caller.
     *            if true a PropertyResourceException from the DynaProp connection test will be suppressed internally.
     * @return 
     *        true   is returned when a connection is successfully made to DynaProp.
     *        false is returned when a connection is unsuccessfully made indicating that
     *                  the database is not properly set up or not up at all.
     * @throws PropertyResourceException
     *            thrown when FjfConfig cannot be initialized or a test connection DID NOT succeed and the supressErrorFlag = false
     */
    public synchronized boolean initDynaProp(boolean supressErrorFlag) throws PropertyResourceException {
    	final String METHOD_NAME = "initDynaProp(boolean)";
    	log.entering(CLASS_NAME, METHOD_NAME, new Boolean(supressErrorFlag));
        String logmsg;
        // A successful test sets this flag, and later calls skip all work, including re-reading
        // FjfConfig. resetDynaPropDB is the way to force a fresh attempt.
        if(!this.hasValidDynaPropDB){
            logmsg = "Attempting initialization since a valid DynaProp DB has NOT yet been initialized";
            log.logp(Level.INFO, CLASS_NAME, METHOD_NAME, logmsg);
            
            // force FjfConfig to initialize; this throws an FjfConfigurationException on any configuration error
            try {
                // FjfConfig must be initialized before the DAO factory reads its settings. A
                // configuration error is always thrown, even when supressErrorFlag is true.
                FjfConfig config = FjfConfig.getInstance();
                config.init();
            } catch (FjfConfigurationException ce) {
                String msg = "FjfConfigurationException thrown when trying "
                    + "to initialize FjfConfig!  ";
                log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg + ce.getAllMessages());
                PropertyResourceException exp = new PropertyResourceException(msg, ce);
                log.throwing(CLASS_NAME, METHOD_NAME, exp);
                throw exp;
            }
            
            PropertyDAO pDAO = null;
            PropertyDaoFactory pDAOFac = PropertyDaoFactory.getInstance();
            // Only failures inside the try below are covered by supressErrorFlag. Anything init()
            // throws here goes straight to the caller.
            pDAOFac.init();
            try {
                pDAOFac.cacheDbCredentials();
                pDAO = pDAOFac.getPropertyDAO();
                pDAO.testConnection();
                // cleans up any resources related to the pDAO since it is not needed at this point.
                pDAO.commitAndClose();
                // The flag is set only after the test connection and the commit both succeed. A
                // failure at either step leaves it false.
                this.hasValidDynaPropDB = true;
                logmsg = "Successfully initialized DynaProp";
                log.logp(Level.INFO, CLASS_NAME, METHOD_NAME, logmsg);
            } catch (PropertyResourceException e) {
                // The flag is cleared explicitly, so a failed attempt always returns false when
                // the error is suppressed.
                this.hasValidDynaPropDB = false;
                logmsg = "DynaProp initialization Failed!";
                log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, logmsg + e.getAllMessages());
                if(supressErrorFlag) {
                    logmsg = "Supressing PropertyResourceException due to supressErrorFlag being set to true";
                    log.logp(Level.INFO, CLASS_NAME, METHOD_NAME, logmsg);
                } else {
                    log.throwing(CLASS_NAME, METHOD_NAME, e);
                    throw e;
                }
            } finally {
                // This closes the DAO on every failure path without closing it twice after
                // commitAndClose.
                if (pDAO != null && ! pDAO.isClosed()) {
                    pDAO.close();
                }
            }
        }else{
            logmsg = "Bypassing initialization since a valid DynaProp DB has already been initialized";
            log.logp(Level.INFO, CLASS_NAME, METHOD_NAME, logmsg);
        }
        log.exiting(CLASS_NAME, METHOD_NAME);
        // A cached success returns true without touching the database again.
        return this.hasValidDynaPropDB;
    }

    /**
     * loadFromDB retrieves the XML property data from the DynaProp database
     * based on the namespace name provided.
     * 
     * An internal call will be made to loadFromDB(String, boolean).
     * 
     * @param nameSpaceName  - the name of the namespace to load
     * @throws PropertyResourceException - thrown when a resource exception occurs such as a database access.
     * @throws PropertyException 
     */
    public synchronized void loadFromDB(String nameSpaceName) throws PropertyResourceException, PropertyException {
    	final String METHOD_NAME = "loadFromDB(String)";
    	log.entering( CLASS_NAME, METHOD_NAME, nameSpaceName);
    	loadFromDB(nameSpaceName, false);
    	log.exiting( CLASS_NAME, METHOD_NAME, nameSpaceName);
    }
    
    
    /**
     * loadFromDB retrieves the XML property data from the DynaProp database
     * based on the namespace name provided.
     * 
     * The namespace group copies in its version number and highly dynamic flag 
     * from the DAO prior to returning.
     * 
     * @param nameSpaceName  - the name of the namespace to load
     * @param reloadPropertyGroup  - force a reload of the namespace even if one currently exists
     * @throws PropertyResourceException - thrown when a resource exception occurs such as a database access.
     * @throws PropertyException 
     */
    public synchronized void loadFromDB(String nameSpaceName, boolean reloadPropertyGroup) throws PropertyException, PropertyResourceException {
        final String METHOD_NAME = "loadFromDB(String, boolean)";
        Object[] args = {nameSpaceName, new Boolean (reloadPropertyGroup) };
        log.entering( CLASS_NAME, METHOD_NAME, args);
        
        PropertyDaoFactory pDAOFactory = null;
        PropertyDAO pDAO = null;
        NamespaceDTO namespace = null;
        boolean nameSpaceAlreadyExists;
       // This check runs before the load, so a reload can tell a namespace it already knew from a
       // new one and keep the original highly dynamic flag.
       if(this.containsGroup(nameSpaceName)) {
           nameSpaceAlreadyExists = true;
        } else {
            nameSpaceAlreadyExists = false;
        }
        
        // IF the namespace does not exist or we are asked to force a reload
        if (! nameSpaceAlreadyExists || reloadPropertyGroup) {
            try {  
                pDAOFactory = PropertyDaoFactory.getInstance();
                pDAO = pDAOFactory.getPropertyDAO();
                namespace = pDAO.getNamespace(nameSpaceName);
                
                // cleans up any resources related to the pDAO
                pDAO.commitAndClose();
                
                String xmlData = namespace.getXmlData();
                // UTF-8, the encoding the namespace XML declares.
                ByteArrayInputStream inStream = new ByteArrayInputStream(xmlData.getBytes(StandardCharsets.UTF_8));
                // load() is expected to add or replace a child group named nameSpaceName. The
                // lookup after the finally block depends on that.
                this.load (inStream, namespace.isSearchParentGroup());
            } finally {
                if (pDAO != null && ! pDAO.isClosed()) {
                    pDAO.close();
                }
            }
            // This code runs only after a successful load, so namespace is non-null here. A failed
            // database read propagates out of the try before this point.
            PropertyGroup nsGroup = this.getChildGroup(nameSpaceName);
            // The stored version is what loadHighlyDynamicGroup compares against the database to
            // decide whether to reload.
            nsGroup.setDynaVersionNumber(namespace.getVersion());
            if(nameSpaceAlreadyExists) {
                // keep the existing highly dynamic flag instead of the value
                // returned from the DB.
                boolean existingNamespaceHdFlag = this.highlyDynamicNamespaces.contains(nameSpaceName);
                nsGroup.setHighlyDynamicFlag(existingNamespaceHdFlag);
                if (namespace.isHighlyDynamic() != existingNamespaceHdFlag) {
                    StringBuffer msg = new StringBuffer();
                    msg.append("Application can NOT change the ");
                    msg.append("highlyDynamicFlag in NameSpace [");
                    msg.append(nameSpaceName);
                    msg.append("] during reload from database. ");
                    msg.append("PropertyManager is using original ");
                    msg.append("highlyDynamicFlag of [");
                    msg.append(existingNamespaceHdFlag);
                    msg.append("] instead of updated value [");
                    msg.append(namespace.isHighlyDynamic());
                    msg.append("]");
                    log.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, msg.toString());
                }
            }else{
                if(namespace.isHighlyDynamic()) {
                    // Only namespaces that are highly dynamic on their first load are added, so a
                    // namespace first loaded as static is never version-checked by getGroup.
                    this.highlyDynamicNamespaces.add(nameSpaceName);
                    nsGroup.setHighlyDynamicFlag(namespace.isHighlyDynamic());
                }
            }
        }
        log.exiting (CLASS_NAME, METHOD_NAME, args);
    }

    /**
     * getGroup looks up a PropertyGroup based on the dotstring notation given as an argument.  If the
     * namespace is highly dynamic it is reloaded from the DynaProp database when its version has changed.
     * 
     * @param name - period delimited qualifying path to a specific
     *  location in the property hierarchy
     * @return PropertyGroup - get the specific property group in the hierarchy based on the name qualifier.
     *  if there are no qualifiers then this returns the namespace group.
     *  if the name parameter has qualifiers appended, then this returns the child property group.
     * @throws PropertyException - thrown when the name is null or an error in access to the property has occured.
     */
    public PropertyGroup getGroup(String name) throws PropertyException {
    	final String METHOD_NAME = "getGroup";
    	log.entering(CLASS_NAME, METHOD_NAME, name);
        if (name == null) {
            PropertyException exp = new PropertyException(
                "null PropertyGroup name on getGroup call",
                PropertyException.NULL_PROPERTY_NAME);
            log.throwing(CLASS_NAME, METHOD_NAME, exp);
            throw exp;
        }

        PropertyGroup returnGroup = null;
        
        String nameSpaceName; 
        String subGroupNames = null; 
 
        // "ns.a.b" splits into namespace "ns" and sub-path "a.b". A name with no dot is looked up
        // as a namespace only.
        int firstDot = name.indexOf(".");
        if (firstDot == -1){
            nameSpaceName = name;
        }else{
            nameSpaceName = name.substring(0,firstDot);
            subGroupNames = name.substring(firstDot+1);
        }

        // lookup first node in NameSpace
        returnGroup = getChildGroup(nameSpaceName);
        
        // the namespace exists but might need to be reloaded

        if (this.highlyDynamicNamespaces.contains(nameSpaceName)) {
            returnGroup = loadHighlyDynamicGroup(returnGroup);
        }
        
        if (subGroupNames != null) {
            // lookup child group based on subGroupName (if any are provided)
            returnGroup = returnGroup.getGroup (subGroupNames);
        }
        log.exiting(CLASS_NAME, METHOD_NAME);
        return returnGroup;
    }
        
    /**
     * Invoked by getGroup() when we are about to retrieve
     * data from a namespace that has been tagged as being "highlyDynamic".
     * 
     * This method retrieves the version number of the entry in the database
     * and compares it to the version stored in the property group.
     * 
     * If there is any mismatch of versions, a reload will be issued to
     * refresh the data in the property group.
     */
    private PropertyGroup loadHighlyDynamicGroup (PropertyGroup nameSpaceGroup) throws PropertyException {
        // The version query runs outside the manager lock, so slow database reads do not block
        // other getGroup callers.
        final String METHOD_NAME = "loadHighlyDynamicGroup";
        log.entering(CLASS_NAME, METHOD_NAME);
        PropertyGroup newGroup = nameSpaceGroup;
        PropertyDAO pDAO = null;
        try {
            pDAO = PropertyDaoFactory.getInstance().getPropertyDAO();
            int dbVersion = pDAO.getNamespaceVersion(nameSpaceGroup.getName());
            
            /*
             * cleans up any resources related to the pDAO
             */
            pDAO.commitAndClose();
            
            // Only the compare-and-reload step holds the lock. Two threads that both see a stale
            // version may each reload the namespace one after the other.
            synchronized (this) {
                if (dbVersion != nameSpaceGroup.getDynaVersionNumber()) {
                    this.loadFromDB(nameSpaceGroup.getName(), true);
                    // A reload can replace the child group object, so the fresh instance is
                    // fetched rather than returning the stale one passed in.
                    newGroup = this.getChildGroup(nameSpaceGroup.getName());
                }
            }
        } catch (PropertyResourceException e) {
            // Resource failures are rethrown as PropertyException so that getGroup keeps a single
            // checked exception type.
            PropertyException exp = new PropertyException(
                    e.getAllMessages(), PropertyException.LOAD_ERROR, e);
            log.throwing(CLASS_NAME, METHOD_NAME, exp);
            throw exp;
        } finally {
            if(pDAO != null && ! pDAO.isClosed()) {
                pDAO.close();
            }
        } 
        log.exiting(CLASS_NAME, METHOD_NAME);
        return newGroup;
    }


    /**
     * hasValidDynaPropDB returns true if a valid DynaProp DB has been initialized
     * @return hasValidDynaPropDB - boolean indicator if a valid DynaProp DB has been initialized
     */
    public boolean hasValidDynaPropDB() {
        final String METHOD_NAME = "hasValidDynaPropDB";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return this.hasValidDynaPropDB;
    }
    
    /**
     * <p>Calls resetDynaPropDB(false).</p>
     * @throws PropertyResourceException - thrown when the DB connection test fails
     * @see #resetDynaPropDB(boolean)
     */
    public void resetDynaPropDB() throws PropertyResourceException{
        final String METHOD_NAME = "resetDynaPropDB ()";
        log.entering(CLASS_NAME, METHOD_NAME);
        resetDynaPropDB(false);
        log.exiting(CLASS_NAME, METHOD_NAME);
    }
    
    /**
     * <p>Unlike initDynaProp which checks first and foremost the existing state of the hasValidDynaPropDB flag 
     * this method will always attempt to connect to the dataBase.</p>
     * 
     *  <p>Note : 
     *   Because this is sync'd with the same object lock as the initDynaProp() method,
     *    this method will not return until a concurrent request (on a seperate thread) 
     *    to initDynaProp() is complete.</p>
     * 
     * @param supressErrorFlag 
     *          if false a thrown PropertyResourceException will be sent back to the caller.
     *          if true a PropertyResourceException from the DynaProp connection test will be suppressed internally.
     * @return 
     *        false - is returned when a connection is unsuccessfully made indicating that
     *                  the database is not properly set up or not up at all.
     *        true  - is returned when a connection is successfully made to DynaProp.
     * @throws PropertyResourceException
     *            thrown when FjfConfig cannot be initialized or a test connection DID NOT succeed and the supressErrorFlag = false
     */
    public synchronized boolean resetDynaPropDB(boolean supressErrorFlag) throws PropertyResourceException {
        final String METHOD_NAME = "resetDynaPropDB(boolean)";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        String logmsg = "Attempting Re-initialization of the DynaPropDB";
        log.logp(Level.INFO, CLASS_NAME, METHOD_NAME, logmsg);
        // Clearing the flag first makes the nested initDynaProp always run the full initialization
        // and connection test. The lock is re-entrant, so the nested call proceeds.
        this.hasValidDynaPropDB = false;
        initDynaProp(supressErrorFlag);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return this.hasValidDynaPropDB;
    }
}
