package com.melbevan.it.logging;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import java.util.ServiceLoader;

/**
* LogFactory is a class that acts as a factory for ILogger instances.
* It also encapsulates the logic necessary to retrieve the appropriate implementation
* of ILogger.
* <br>
* <br>
* The logging service supports the following logging providers:
* <ul>
* <li>WebSphere Logging Services (JRAS)
* <li>Apache Log4j
* <li>SimpleLogger, which writes to standard output
* <li>Custom implementations
* </ul>
* <br><br>
* The LogFactory class depends upon the fact that there is a mapper class 
* available to handle the mapping of the logging methods used by the service to the 
* corresponding methods in the underlying logging implementation. 
* The mapper classes are named WebsphereMapper, Log4JMapper, and SimpleLogger.
* If the base class of the requested implementation is not on the classpath,
* SimpleLogger is used instead.
* <br>
* <br>
* Example of how getInstance can be called:
* <br><br>
* <pre>
*    LogFactory lf = LogFactory.getInstance("JRAS");
*    ILogger logger = lf.getLogger(&quot;LOGGER_NAME&quot;, &quot;LOGGER_RESOURCE_BUNDLE_NAME&quot;)
*
* <br><b>or</b><br><br>
*
*  // The following method uses the default implementation (JRAS).
*
*    LogFactory lf = LogFactory.getInstance();
* </pre>
* Any unsupported logging type falls back to SimpleLogger.
* <br><br>
*
* If PROPERTY is specified as the logging implementation, 
* there are two different ways to specify the custom logging Java class being used: <br><br>
* 
* <p>
* <b>System property</b><br>
* Set the system property com.melbevan.it.logging.CustomLogger to the fully
* qualified class name of the custom implementation.
* <br>
* <p>
* <b>Service provider</b><br>
* If the system property is not set, the standard Java service provider
* mechanism is used:
	*  <br><br>(1)  Create a META-INF directory in your classpath 
	* (i.e. within your jar, war, ear, etc).
	*  <br><br>(2)  Within that directory create a directory called services.
	*  <br><br>(3)  Create a new file that conforms to the naming convention of 
	* the interface name (com.melbevan.it.logging.ILogger) e.g.,
	*  <br><br>&nbsp;&nbsp;&nbsp;&nbsp;\yourjar\META-INF\services\
	*                                   <u>com.melbevan.it.logging.ILogger</u>
	*  <br><br>(4) The file must contain a single string consisting of
	* the class implementation that conforms to the interface referred to
	* by the file name.<br><br>
	*  For example:
	*  <br><br>
	*  <pre>
	* 	LogFactory lf = LogFactory.getInstance(&quot;PROPERTY&quot;);
	* </pre>
	* <br>
	* If neither is found, SimpleLogger is used.
	* 
	*/
public class LogFactory {

    /**
     * The fully qualified class name of this factory class.
     */
    private static final String CLASS_NAME = LogFactory.class.getName();

    /**
     * Constants for implementation of the interface. 
     * These are used to pass into getInstance.
     */
    public static final String JRAS = "JRAS";
    /**
     * Matched case-insensitively in getInstance, so "log4j" and "Log4J" select the same factory as
     * this constant.
     */
    public static final String LOG4J = "LOG4J";
    public static final String PROPERTY = "PROPERTY";
    /**
     * Read on every PROPERTY request, but it only takes effect until a custom factory has been
     * created; after that assignCustomFactory returns the cached factory whatever the property now
     * holds.
     */
    public static final String CUSTOM_LOG_PROPERTY_NAME =
        "com.melbevan.it.logging.CustomLogger";

    /**
     * Mapper classes for the implementation of the corresponding 
     * logging implementation specified.
     */
    private static final String SIMPLE_MAPPER = "com.melbevan.it.logging.SimpleLogger";
    /**
     * Loaded by name only when a logger is requested, so this mapper class need not load unless
     * JRAS_IMPL is found on the classpath.
     */
    private static final String JRAS_MAPPER =
        "com.melbevan.it.logging.WebsphereMapper";
    private static final String LOG4J_MAPPER =
        "com.melbevan.it.logging.Log4JMapper";
    /**
     * Written once by assignCustomFactory under the class lock, when the first custom class name
     * is found to be loadable.
     */
    private static String propertySpecifiedMapper = null;

    /**
     * Constants for determining if an implementation class is available.
     * The class specified is the base class of the implementations and must exist
     * within the classpath for the implementation to be considered "available".
     */
    private static final String JRAS_IMPL = "com.ibm.ras.RASIMessageLogger";
    /**
     * Probed by isClassAvailable in assignFactory; if it cannot be loaded, LOG4J requests get the
     * SimpleLogger factory and a one-time warning.
     */
    private static final String LOG4J_IMPL = "org.apache.log4j.Logger";

    /**
     * The three built-in factories are shared singletons, so repeated getInstance calls for the
     * same type return the same object, and callers must not rely on separate instances.
     */
    private static LogFactory JRASFactory =
        new LogFactory(JRAS_MAPPER);
    private static LogFactory LOG4JFactory =
        new LogFactory(LOG4J_MAPPER);
    private static LogFactory SIMPLEFactory =
        new LogFactory(SIMPLE_MAPPER);

    /**
     * Custom logging factory used when specified logging implementation requested is PROPERTY
     * and a custom logging class has been specified.
     */
    private static LogFactory propertySpecifiedFactory = null;

    /**
     * Set containing missing implementations for which error messages
     * have been displayed, in order to avoid excessive messaging.
     */
    private static Set errorsNotified = Collections.synchronizedSet(new HashSet());

    /**
     * The double space is kept because the logger name is appended right after it.
     */
    private static final String LOGGERINSTANCE_ERROR_MSG =
        "LogFactory could not create an ILogger for  ";

    /**
     * The logging implementation used by this LogFactory.
     */
    private String mapperClassName;

    /**
     * Private constructor.  Use the static factory method to create LogFactory.
     * @param mapperClassName The name of the mapper class implementing ILogger.
     */
    private LogFactory(String mapperClassName) {
        // The mapper is only stored here; it is loaded and checked per getLogger call, so a bad
        // name surfaces as LogConfigurationException then, not at construction.
        this.mapperClassName = mapperClassName;
    }

    /**
     * Static factory method to sequester creation of LogFactory's.
     *<br>If no logging implementation is specified, the default of JRAS will be used.
     *@see getInstance(String)
     *@return LogFactory The LogFactory configured for a certain implementation.
     */
    public static LogFactory getInstance() {
        // Defaults to JRAS, so without JRAS_IMPL on the classpath this returns the SimpleLogger
        // factory after printing one warning.
        return getInstance(JRAS);
    }

    /**
     * Static factory method to sequester creation of LogFactory's.
     * @param loggerType String One of the constants specifying the logging implementation.
     * @return LogFactory The LogFactory configured for a certain implementation.
     */
    public static LogFactory getInstance(String loggerType) {

        String METHOD_NAME = "getInstance";

        LogFactory lf = null;

        // A null loggerType throws NullPointerException here, because equalsIgnoreCase is called
        // on the argument.
        if (loggerType.equalsIgnoreCase(JRAS)) {
            lf = assignFactory(JRAS_IMPL, JRASFactory);
        } else if (loggerType.equalsIgnoreCase(LOG4J)) {
            lf = assignFactory(LOG4J_IMPL, LOG4JFactory);
        } else if (loggerType.equalsIgnoreCase(PROPERTY)) {
            lf = setUpCustomLogging();
        } else {
            lf = SIMPLEFactory;
            // errorsNotified is keyed by the raw type string, so each distinct unsupported
            // spelling warns once, and case variants such as "foo" and "FOO" each warn once.
            if (!errorsNotified.contains(loggerType)) {
                StringBuffer msg = new StringBuffer();
                msg.append(CLASS_NAME).append(", ").append(METHOD_NAME);
                msg.append(
                    ": ****** WARNING ******* " + "The logging implementation type [")
                    .append(
                        loggerType)
                    .append("], is not supported. \n");
                msg
                    .append(
                        "   The Acme logging service will use " + SIMPLE_MAPPER)
                    .append(
                        " instead.");
                System.out.println(msg);
                // Marked after printing, so two threads that pass the contains check together may
                // both print the warning.
                errorsNotified.add(loggerType);
            }
        }
        return lf;
    }


    /**
     * Creates an ILogger initialized with the given name.
     * @param loggerName               The name of the logger 
     *                                 (usually a fully-qualified
     *                                  class name).
     * @return                         The instance of ILogger.
     * @exception LogConfigurationException
     *                                 If an error occurs creating the logger.
     */
    public ILogger getLogger(String loggerName)
        throws LogConfigurationException {
        ILogger iLogger = null;
        // getLoggerInstance has already checked that the object implements ILogger and
        // ILoggerInit, so neither cast here can fail.
        Object logger = getLoggerInstance(loggerName);
        ((ILoggerInit) logger).init(loggerName);
        iLogger = (ILogger) logger;
        return iLogger;
    }

    /**
     * Creates an ILogger initialized with the given name and resource bundle name.
     * @param loggerName               The name of the logger 
     *                                 (usually a fully-qualified
     *                                  class name).
     * @param resourceBundleName       The name of the resource bundle to use.
     * @return                         The instance of ILogger.
     * @exception LogConfigurationException
     *                                 If an error occurs creating the logger.
     */
    public ILogger getLogger(String loggerName, String resourceBundleName)
        throws LogConfigurationException {
        ILogger iLogger = null;
        // Each call builds a new mapper instance; loggers are not cached per name.
        Object logger = getLoggerInstance(loggerName);
        ((ILoggerInit) logger).init(loggerName, resourceBundleName);
        iLogger = (ILogger) logger;
        return iLogger;
    }

    /**
     * Creates an instance of &lt;? implements ILogger&gt;.
     * @param loggerName               The name of the logger 
     *                                 (usually a fully-qualified
     *                                  class name).
     * @return                         The instance of &lt;? implements ILogger&gt;.
     * @exception LogConfigurationException
     *                                 If an error occurs creating the logger.
     */
    private Object getLoggerInstance(String loggerName)
        throws LogConfigurationException {

        Object logger = null;
        String METHOD_NAME = "getLoggerInstance";

        try {
            Class loggerClass = classForName(mapperClassName);
            // newInstance needs an accessible no-argument constructor; if it is missing or
            // inaccessible, InstantiationException or IllegalAccessException is caught below and
            // rethrown as LogConfigurationException.
            logger = loggerClass.newInstance();

            // This check happens after construction, so the mapper's constructor has already run
            // (SimpleLogger reads its system property there) even when the class is then rejected.
            if (!ILogger.class
                .isAssignableFrom(
                    logger.getClass())) {
                StringBuffer msg = new StringBuffer();
                msg.append(CLASS_NAME).append(", ").append(METHOD_NAME);
                msg
                    .append(
                        ": ****** ERROR ******* Class ")
                    .append(
                        mapperClassName);
                msg.append(
                    " does not implement ILogger. ");
                msg.append(LOGGERINSTANCE_ERROR_MSG).append(loggerName);
                System.out.println(msg.toString());
                throw new LogConfigurationException(msg.toString());
            }

            // Both interfaces are required because getLogger casts to ILoggerInit to initialize
            // the logger and to ILogger to return it.
            if (!ILoggerInit.class
                .isAssignableFrom(
                    logger.getClass())) {
                StringBuffer msg = new StringBuffer();
                msg.append(CLASS_NAME).append(", ").append(METHOD_NAME);
                msg
                    .append(
                        ": ****** ERROR ******* Class ")
                    .append(
                        mapperClassName);
                msg.append(
                    " does not implement ILoggerInit. ");
                msg.append(LOGGERINSTANCE_ERROR_MSG).append(loggerName);
                System.out.println(msg.toString());
                throw new LogConfigurationException(msg.toString());
            }

        } catch (IllegalAccessException ae) {
            LogConfigurationException logEx =
                new LogConfigurationException(
                    LOGGERINSTANCE_ERROR_MSG + loggerName, ae);
            logEx.printStackTrace();
            throw logEx;
        } catch (InstantiationException ie) {
            LogConfigurationException logEx =
                new LogConfigurationException(
                    LOGGERINSTANCE_ERROR_MSG + loggerName, ie);
            logEx.printStackTrace();
            throw logEx;
        } catch (ClassNotFoundException cnf) {
            LogConfigurationException logEx =
                new LogConfigurationException(
                    LOGGERINSTANCE_ERROR_MSG + loggerName, cnf);
            logEx.printStackTrace();
            throw logEx;
        }

        return logger;
    }

    /**
     *Assigns a valid log factory if specified &lt;implementation&gt;.class is available 
     *in the execution environment. 
     *@param loggerImpl String The base class of the logging implementation.
     *@param logFactory LogFactory The instance of the LogFactory to use if available.
     *@return LogFactory Either the given LogFactory or a LogFactory for SimpleLogger
     */
    private static LogFactory assignFactory(
        String loggerImpl,
        LogFactory logFactory) {

        String METHOD_NAME = "assignFactory";

        LogFactory lf = null;

        // Availability is checked against the underlying library's base class, not the mapper, so
        // the mapper must be on the classpath whenever that library is.
        if (isClassAvailable(loggerImpl)) {
            lf = logFactory;
        } else {
            lf = SIMPLEFactory;
            // Keyed by the implementation class name, which never collides with the type strings
            // used in getInstance.
            if (!errorsNotified.contains(loggerImpl)) {
                StringBuffer msg = new StringBuffer();
                msg.append(CLASS_NAME).append(", ").append(METHOD_NAME);
                msg
                    .append(
                        ": ****** WARNING ******* " + "The logging implementation class, [")
                    .append(
                        loggerImpl);
                msg.append(
                    "], is not available on the classpath. ");
                msg.append("Make sure a valid ");
                msg.append("logging implementation was specified. ");
                msg.append("The Acme logging service will use ")
                    .append(
                        SIMPLE_MAPPER);
                msg.append(" instead.");
                System.out.println(msg);
                errorsNotified.add(loggerImpl);
            }
        }
        return lf;
    }

    /**
     * Method that sets up the custom logging correctly.
     * 
     * Uses the class named by the system property if it is set, otherwise
     * the first service provider registered for ILogger.
     * If neither is available, returns the LogFactory for SimpleLogger.
     * @return LogFactory      LogFactory either for custom class or for SimpleLogger if custom
     *                         cannot be found.
     */
    private static LogFactory setUpCustomLogging() {
        String METHOD_NAME = "setUpCustomLogging";

        String loggerClassName =
            System.getProperty(CUSTOM_LOG_PROPERTY_NAME);
        LogFactory lf;
        // An empty property is treated the same as an unset one and falls through to the service
        // provider lookup.
        if (loggerClassName != null && !loggerClassName.equals("")) {

            // System property is set
            lf = assignCustomFactory(loggerClassName);
        } else {
            // The service provider path is not cached: each PROPERTY call without the system
            // property scans providers again and builds a new LogFactory.
            lf = assignServiceProviderFactory();

            if (lf == null) {
                lf = SIMPLEFactory;
                // The key is the PROPERTY constant itself, so this warning shares its once-only
                // slot with nothing else and is printed once per class load.
                if (!errorsNotified.contains(PROPERTY)) {
                    StringBuffer msg = new StringBuffer();
                    msg
                        .append(CLASS_NAME)
                        .append(", ")
                        .append(METHOD_NAME);
                    msg
                        .append(
                            ":  ****** WARNING ******* " + "The logging implementation specified is '")
                        .append(
                            PROPERTY);
                    msg
                        .append(
                            "'.\n   This requires a System Property named ")
                        .append(
                            CUSTOM_LOG_PROPERTY_NAME);
                    msg
                        .append(
                            " to be set that specifies the class name of " + "the logging implementation to use. \n");
                    // This text is also printed when the property was unset and no service
                    // provider was registered either.
                    msg
                        .append(
                            "   No class name was specified. " + "The Acme logging service will use ")
                        .append(
                            SIMPLE_MAPPER);
                    msg.append(" instead.");
                    System.out.println(msg);
                    errorsNotified.add(PROPERTY);
                }
            }

        }

        return lf;
    }

    /**
     * Assigns an instance of LogFactory with a valid 
     * ServiceProvider with name stored in resource file META-INF/services/com.melbevan.it.logging.ILogger
     * @return LogFactory for the first provider found, or null if there is none.
     */
    private static LogFactory assignServiceProviderFactory() {
        ILogger logger = null;
        // use ServiceProvider mechanism to load the class
        Iterator providers =
            ServiceLoader.load(
                ILogger.class).iterator();
        if (providers.hasNext()) {
            // Only the first provider is used; providers listed after it are ignored.
            logger = (ILogger) providers.next();
        }
        if (logger != null) {
            // Only the provider's class name is kept; the instance made by the iterator is
            // discarded, and getLogger later makes fresh instances through classForName and
            // newInstance.
            return new LogFactory(logger.getClass().getName());
        }
        return null;

    }

    /**
     * Synchronized method responsible for assigning a LogFactory for custom logging.
     * It will ensure there is always only one LogFactory associated with the custom
     * logging Class.
     * @param customLoggerClassName String The name of the class for the custom implementation
     *                                     of logging being used.
     * @return LogFactory                  The LogFactory associated with the custom
     *                                     logging class.
     */
    private static synchronized LogFactory assignCustomFactory(
        String customLoggerClassName) {
        String METHOD_NAME = "assignCustomFactory";

        LogFactory lf = null;
        // Once a factory exists, it is returned for any class name passed in, so a changed system
        // property has no effect.
        if (propertySpecifiedFactory == null) {
            // A failed lookup leaves propertySpecifiedFactory null, so the next call tries again
            // and may succeed if the class becomes loadable.
            if (isClassAvailable(customLoggerClassName)) {
                propertySpecifiedMapper = customLoggerClassName;
                propertySpecifiedFactory = new LogFactory(propertySpecifiedMapper);
                lf = propertySpecifiedFactory;
            } else {
                lf = SIMPLEFactory;
                if (!errorsNotified.contains(customLoggerClassName)) {
                    StringBuffer msg = new StringBuffer();
                    msg.append(CLASS_NAME).append(", ").append(METHOD_NAME);
                    msg
                        .append(
                            ": ****** WARNING ******* " + "The custom logging implementation class, [")
                        .append(
                            customLoggerClassName);
                    msg.append(
                        "], is not available. Ensure a valid, ");
                    msg.append(
                        "fully qualified class name is associated ");
                    msg.append("with the system property ").append(
                        CUSTOM_LOG_PROPERTY_NAME);
                    msg.append(". The Acme logging service will use ").append(
                        SIMPLE_MAPPER);
                    msg.append(" instead.");
                    System.out.println(msg);
                    errorsNotified.add(customLoggerClassName);
                }
            }

        } else {
            lf = propertySpecifiedFactory;
        }

        return lf;
    }

    /**
     * Flags whether or not the given class name exists in the classpath.
     * @param className String The fully qualified class name to check.
     * @return boolean        True if the given class name is available, false otherwise.
     */
    private static boolean isClassAvailable(String className) {
        try {
            // Loading with initialize set to true runs the class's static initializers; an error
            // raised there is not a ClassNotFoundException and propagates to the caller.
            classForName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Takes the fully qualified className and returns the corresponding class.
     * The class loader of LogFactory is tried first, then the context class loader
     * of the current thread.
     * 
     * @param className The class that should be retrieved.
     * @return Class The Class object that was retrieved based on class name.
     */
    private static Class classForName(String className)
        throws ClassNotFoundException {

        Class loadedClass = null;
        ClassLoader classLoaderToUse = null;

        try {

            // Uses LogFactory's own loader first so that classes deployed next to this library
            // win; the thread's context loader is only a fallback.
            classLoaderToUse =
                LogFactory.class
                    .getClassLoader();
            loadedClass = Class.forName(className, true, classLoaderToUse);
        } catch (ClassNotFoundException e) {
            // If the context loader is null, Class.forName uses the bootstrap loader, and a second
            // miss propagates as ClassNotFoundException.
            classLoaderToUse = Thread.currentThread().getContextClassLoader();
            loadedClass = Class.forName(className, true, classLoaderToUse);
        }

        return loadedClass;
    }

    /**
     * Returns the name of the Mapper class associated with this LogFactory.
     */
    String getMapperClassName() {
        return mapperClassName;
    }
}
