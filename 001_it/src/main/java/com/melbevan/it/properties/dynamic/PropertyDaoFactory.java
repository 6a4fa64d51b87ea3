package com.melbevan.it.properties.dynamic;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;
import com.melbevan.it.properties.PropertyException;
import com.melbevan.it.properties.PropertyManager;
import com.melbevan.it.properties.PropertyResourceException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * The <code>PropertyDaoFactory</code> is a singleton used to manage Property DAO instances
 * and database credentials (obtained through {@link PropertyCredentialsManager}).
 * <p>
 * &nbsp;
 *
 */
public class PropertyDaoFactory {

    /*
     * -----------------------------------------------------------------------------------------
     *  LOGGING
     * -----------------------------------------------------------------------------------------
     */
    private static final String CLASS_NAME = PropertyDaoFactory.class.getName();

    /** Logging object */
    private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

    /*
     * -----------------------------------------------------------------------------------------
     *  CONSTANTS
     * -----------------------------------------------------------------------------------------
     */
    /** The name of the DynaProp Database resource reference name. */
    private static final String DYNAPROP_RESOURCE_REFERENCE = "java:comp/env/jdbc/DynaPropDB";

    /** The file path/name of the DynaProp configuration file. */
    public static final String DYNAPROP_CONFIG_FILENAME = "/fjf/dynaprop-config.xml";

    /** The Oracle DB type */
    public static final String ORACLE_DB = "oracle";

    /** The DB2 DB type */
    public static final String DB2_DB    = "db2";

    /*
     * -----------------------------------------------------------------------------------------
     *  INSTANCE VARIABLES
     * -----------------------------------------------------------------------------------------
     */
    private String dbType = "none";

    /** A singleton instance */
    private static PropertyDaoFactory singleton = new PropertyDaoFactory();

    /** The database credentials. Cached by {@link #cacheDbCredentials()}. */
    private CredentialsDTO dbCredentials = null;

    /** The JNDI context. Cached when the singleton is initialized. */
    private InitialContext ctx = null;

    /** The DynaProp database DataSource. Cached when the singleton is initialized. */
    private DataSource dynaPropDataSource = null;


    /*
     * -----------------------------------------------------------------------------------------
     *  CONSTRUCTOR(S)
     * -----------------------------------------------------------------------------------------
     */

    /**
     * The private constructor -- used to prevent a non-singleton instance from being instantiated.
     */
    private PropertyDaoFactory() {
        // The singleton is created eagerly in a static field, so this constructor does no setup;
        // init() and cacheDbCredentials() must be called before any DAO can be obtained.
        final String METHOD_NAME = "PropertyDaoFactory";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /*
     * -----------------------------------------------------------------------------------------
     *  METHODS
     * -----------------------------------------------------------------------------------------
     */

    /**
     * Initializes this singleton by loading the configuration from the
     * {@link #DYNAPROP_CONFIG_FILENAME} file and preparing the DAO query strings.  In addition the
     * JNDI context and the DynaProp DataSource are cached.
     *
     * @throws PropertyResourceException  if the configuration cannot be loaded or is incomplete,
     *         or if the DataSource cannot be looked up.
     */
    public synchronized void init() throws PropertyResourceException {
        final String METHOD_NAME = "init";
        log.entering(CLASS_NAME, METHOD_NAME);

        String msg;
        PropertyResourceException pre;
        final PropertyManager pm;

        pm = PropertyManager.getInstance();


        // see if DynaPropDatabaseConfig property group exists, load if necessary
        try {
            // The configuration file is loaded only when the group is not already present, so a
            // repeated init() reuses the group already held by PropertyManager instead of
            // reloading the file.
            if (!pm.containsGroup("DynaPropDatabaseConfig")) {
                pm.load(DYNAPROP_CONFIG_FILENAME);
            }

            // DbType defaults to "oracle" when the property is absent, so only an explicitly wrong
            // value reaches the unknown-type branch below.
            dbType = pm.getString("DynaPropDatabaseConfig.DbType", ORACLE_DB);

        } catch (PropertyException pe) {
            // Any load or lookup failure is wrapped in a PropertyResourceException, so callers of
            // init() handle a single checked type.
            msg = "There was an error loading or validating the Dynamic Property Manager configuration property file [" +
                    DYNAPROP_CONFIG_FILENAME + "]!";
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg, pe);
            pre = new PropertyResourceException(msg, pe);
            log.throwing(CLASS_NAME, METHOD_NAME, pre);
            throw pre;
        }

        // A null default makes a missing entry detectable; both names are checked before any query
        // string is built from them.
        String dbTableName = pm.getString("DynaPropDatabaseConfig.TableName", null);
        String dbColumnPrefix = pm.getString("DynaPropDatabaseConfig.ColumnPrefix", null);

        // Each missing property is logged on its own before the combined check, so the log names
        // exactly which entry is absent.
        if (dbTableName == null) {
            msg = "The \"TableName\" property is missing from the DynaProp configuration file: [" +
                    DYNAPROP_CONFIG_FILENAME + "]";
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
        }
        if (dbColumnPrefix == null) {
            msg = "The \"ColumnPrefix\" property is missing from the DynaProp configuration file: [" +
                    DYNAPROP_CONFIG_FILENAME + "]";
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
        }

        // Both values are required, because the DAO query strings are built from the table name
        // and the column prefix together.
        if (dbTableName == null || dbColumnPrefix == null) {
            msg = "The \"TableName\" and/or the \"ColumnPrefix\" properties are missing from the DynaProp configuration file [" +
                    DYNAPROP_CONFIG_FILENAME + "]!  Please verify file contents.";
            pre = new PropertyResourceException(msg);
            log.throwing(CLASS_NAME, METHOD_NAME, pre);
            throw pre;
        }

        try {
            if (ORACLE_DB.equalsIgnoreCase(dbType)) {
                // The DAO is created with a null connection only to fill in its query strings; it
                // runs no query and is then discarded.
                PropertyDAO oracleDAO = new OraclePropertyDAO(null);
                // use DAO to inject SQL Strings with correct values of table and column names
                oracleDAO.initializeQueryStrings(dbTableName, dbColumnPrefix);

            } else if (DB2_DB.equalsIgnoreCase(dbType)) {
                PropertyDAO db2DAO = new DB2PropertyDAO(null);
                // use DAO to inject SQL Strings with correct values of table and column names
                db2DAO.initializeQueryStrings(dbTableName, dbColumnPrefix);

            } else {
                // An unrecognised type stops init here, before the DataSource is cached, so
                // getConnection later fails with a "not initialized" message.
                StringBuffer msg2 = new StringBuffer();
                msg2.append("Unknown 'DynaPropDatabaseConfig.DbType' value [");
                msg2.append(dbType);
                msg2.append("]! Verify that the file [");
                msg2.append(DYNAPROP_CONFIG_FILENAME);
                msg2.append("] is properly configured!");
                pre = new PropertyResourceException(msg2.toString());
                log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg2.toString());
                log.throwing(CLASS_NAME, METHOD_NAME, pre);
                throw pre;
            }

        } catch (NoClassDefFoundError ncdfe) {
            // A NoClassDefFoundError while building a DAO is reported as a type mismatch and
            // rethrown as a checked PropertyResourceException, so init still fails with its own
            // exception type.
            StringBuffer msg2 = new StringBuffer();
            msg2.append("The defined DB type 'DynaPropDatabaseConfig.DbType' [");
            msg2.append(dbType);
            msg2.append("] in the file [");
            msg2.append(DYNAPROP_CONFIG_FILENAME);
            msg2.append("] probably does not match the DB defined in the ");
            msg2.append("DataSource of the server!");
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg2.toString(), ncdfe);
            pre = new PropertyResourceException(msg2.toString());
            log.throwing(CLASS_NAME, METHOD_NAME, pre);
            throw pre;
        }

        // cache data source to DynaProp DB
        cacheDataSource();

        // init() does not load credentials; cacheDbCredentials() must also be called, or
        // getPropertyDAO() fails because dbCredentials is null.
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Returns a singleton instance of this factory.
     *
     * @return A singleton <code>PropertyDaoFactory</code> instance.
     */
    public static PropertyDaoFactory getInstance() {
        final String METHOD_NAME = "getInstance";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return singleton;
    }


    /** Returns a PropertyDao object implementation.
     *
     * @return A <code>PropertyDao</code> implementation.
     * @throws PropertyResourceException  if an error occurs while creating a DAO.
     */
    public PropertyDAO getPropertyDAO() throws PropertyResourceException {
        final String METHOD_NAME = "getPropertyDAO()";
        log.entering(CLASS_NAME, METHOD_NAME);
        // The connection comes from the cached DataSource with auto-commit off, so the caller of
        // the returned DAO has to commit or roll back.
        Connection conn = getConnection();
        final PropertyDAO pDAO = getDbSpecificDAO(conn);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return pDAO;
    }

    /** Returns a PropertyDao object implementation using the given credentials.
     *
     * @param userid the user name used for creating a DAO.
     * @param password the password used for creating a DAO.
     * @return A <code>PropertyDao</code> implementation.
     * @throws PropertyResourceException  if an error occurs while creating a DAO.
     */
    protected PropertyDAO getPropertyDAO(String userid, String password) throws PropertyResourceException {
        final String METHOD_NAME = "getPropertyDAO(String, String)";
        log.entering(CLASS_NAME, METHOD_NAME, userid);
        // Same path as the no-argument form, but with caller-supplied credentials instead of the
        // cached ones.
        Connection conn = getConnection(userid, password);
        final PropertyDAO pDAO = getDbSpecificDAO(conn);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return pDAO;
    }

    /**
     * Returns the proper instance of PropertyDAO depending upon the database type set in dbType.
     * dbType set automatically in init() if all configurations are set properly.
     *
     * @param conn  the JDBC <code>Connection</code> object.
     * @return a DAO object, or <code>null</code> if the database type is unknown.
     * @throws PropertyResourceException  not thrown by this implementation.
     *
     */
    private PropertyDAO getDbSpecificDAO(Connection conn) throws PropertyResourceException {
        final String METHOD_NAME = "getDbSpecificDAO";
        log.entering(CLASS_NAME, METHOD_NAME);

        // Returns null when dbType matches neither type, e.g. while it still holds its initial
        // "none" because init() never ran.
        PropertyDAO dao = null;

        if (ORACLE_DB.equalsIgnoreCase(dbType)) {
            dao = new OraclePropertyDAO(conn);
        } else if (DB2_DB.equalsIgnoreCase(dbType)) {
            dao = new DB2PropertyDAO(conn);
        }

        log.exiting(CLASS_NAME, METHOD_NAME);
        return dao;
    }

    /**
     * Gets a connection to the database using the user id and password from the <code>dbCredentials</code> instance variable
     *
     * @return A <code>Connection</code> object.
     */
    private Connection getConnection() throws PropertyResourceException {
        final String METHOD_NAME = "getConnection()";
        log.entering(CLASS_NAME, METHOD_NAME);

        // A null value means cacheDbCredentials() was never called or did not complete; a clear
        // exception is thrown instead of a NullPointerException.
        if (this.dbCredentials == null) {
            StringBuffer msg;
            msg = new StringBuffer();
            msg.append("dbCredentials is null -- ");
            msg.append("PropertyDaoFactory is not initialized.  Use the ");
            msg.append("PropertyManager.initDynaProp() method to ensure ");
            msg.append("that the PropertyDaoFactory gets initialized.");
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());

            final PropertyResourceException exp = new PropertyResourceException(msg.toString());
            log.throwing(CLASS_NAME, METHOD_NAME, exp);
            throw exp;
        }

        Connection conn = getConnection(this.dbCredentials.getUserId(), this.dbCredentials.getPassword());
        log.exiting(CLASS_NAME, METHOD_NAME);
        return conn;
    }

    /**
     * Gets a connection to the database using the user credentials.
     *
     * @param userid  the database user name used for the connection.
     * @param password  the database password used for the connection.
     * @return A <code>Connection</code> object.
     */
    private Connection getConnection(String userid, String password) throws PropertyResourceException {
        final String METHOD_NAME = "getConnection(String, String)";
        log.entering(CLASS_NAME, METHOD_NAME, userid);

        Connection conn = null;

        // A null DataSource means init() did not reach cacheDataSource() or the lookup failed.
        if (this.dynaPropDataSource == null) {
            StringBuffer msg;
            msg = new StringBuffer();
            msg.append("dynaPropDataSource is null -- ");
            msg.append("PropertyDaoFactory is not initialized.  Use the ");
            msg.append("PropertyManager.initDynaProp() method to ensure ");
            msg.append("that the PropertyDaoFactory gets initialized. ");
            msg.append("Additionally check the application log to ensure ");
            msg.append("there were no initialization errors during ");
            msg.append("application start-up. ");
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
            final PropertyResourceException exp = new PropertyResourceException(msg.toString());
            log.throwing(CLASS_NAME, METHOD_NAME, exp);
            throw exp;
        }

        try {
            // If setAutoCommit throws, the connection already obtained is not closed here.
            conn = this.dynaPropDataSource.getConnection(userid, password);
            // set programmatic transactions (default is auto-commit)
            conn.setAutoCommit(false);
        } catch (SQLException e) {
            final StringBuffer msg = new StringBuffer();
            msg.append("Error getting Connection to PropertyDB with JNDI name: [");
            msg.append(DYNAPROP_RESOURCE_REFERENCE);
            msg.append("] and userid: [");
            // Only the userid goes into the message; the password is never logged.
            msg.append(userid);
            msg.append("]");
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
            final PropertyResourceException exp = new PropertyResourceException(msg.toString(), e);
            log.throwing(CLASS_NAME, METHOD_NAME, exp);
            throw exp;
        }

        log.exiting(CLASS_NAME, METHOD_NAME);
        return conn;
    }


    /**
     * Looks up the DynaProp DataSource through JNDI and caches it together with the JNDI context.
     * @throws PropertyResourceException  if a JNDI context cannot be obtained or if the DataSource cannot be looked up
     */
    private void cacheDataSource() throws PropertyResourceException {
        final String METHOD_NAME = "cacheDataSource";
        log.entering(CLASS_NAME, METHOD_NAME);

        StringBuffer msg;
        // The field is cleared first, so a failed lookup leaves it null and later connection
        // requests fail with the "not initialized" message.
        this.dynaPropDataSource = null;

        try {
            this.ctx = new InitialContext();
            this.dynaPropDataSource = (DataSource)this.ctx.lookup(DYNAPROP_RESOURCE_REFERENCE);
        } catch (NamingException e) {
            msg = new StringBuffer();
            msg.append("JNDI lookup error for name: ");
            msg.append(DYNAPROP_RESOURCE_REFERENCE);
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
            final PropertyResourceException exp = new PropertyResourceException(msg.toString(), e);
            log.throwing(CLASS_NAME, METHOD_NAME, exp);
            throw exp;
        }

        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Gets and caches the database credentials.
     * @throws PropertyResourceException  if the database credentials cannot be loaded.
     */
    public void cacheDbCredentials() throws PropertyResourceException {
        final String METHOD_NAME = "cacheDbCredentials";
        log.entering(CLASS_NAME, METHOD_NAME);

        // The field is cleared first, so if getCredentials() throws, getConnection() later reports
        // "not initialized" instead of using old credentials.
        this.dbCredentials = null;

        PropertyCredentialsManager propCredMgr = new PropertyCredentialsManager();
        this.dbCredentials = propCredMgr.getCredentials();

        log.exiting(CLASS_NAME, METHOD_NAME);
    }
}
