package com.melbevan.it.logging;

import com.ibm.ras.RASIMessageLogger;
import com.ibm.ras.RASITraceLogger;
import com.ibm.websphere.ras.Manager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * This class encapsulates the JRAS Logger framework.
 * The class uses both the Logger and the Trace Logger portions
 * of JRAS and depending on the Level specified a different
 * type of logger will be called.
 */
public class WebsphereMapper implements ILogger, ILoggerInit {
	/**
	 * JRAS trace levels for FINE, FINER and FINEST; each is a separate bit, so FINE maps to 0x0800
	 * and FINEST to 0x2000.
	 */
	private static final long LEVEL1 = 0x0800;
	private static final long LEVEL2 = 0x1000;
	private static final long LEVEL3 = 0x2000;
	/**
	 * JRAS message types; SEVERE maps to ERROR, WARNING to WARN, and both INFO and CONFIG to INFO.
	 */
	private static final long INFO = 0x1;
	private static final long WARN = 0x2;
	private static final long ERROR = 0x4;
	/**
	 * Empty class and method names are passed to JRAS when the caller gives none.
	 */
	private static final String UNSPECIFIED_FUNCTION_NAME = "";
	private static final String UNSPECIFIED_CLASS_NAME = "";
	/**
	 * Organization, product and component names shared by every logger this class creates; only
	 * the logger name varies per instance.
	 */
	private static String svOrg = "Org";
	private static String svProd = "Prod";
	private static String svComponent = "Component";
	private RASITraceLogger traceLogger; 
	private RASIMessageLogger messageLogger;
	private String className;
	private String resourceBundleName;
	/**
	 * Initalizes a logger set to the name specified
	 * @param loggerName the name of the logger.
	 */
	public void init(String loggerName) {
		// The name is stored first so getName returns it even if creating a JRAS logger fails
		// below.
		className = loggerName;
		traceLogger =
			Manager.getManager().createRASTraceLogger( svOrg,
														svProd,
														svComponent,
                							            className ); 
		// A null trace logger is turned into an exception here so later calls never hit a null
		// traceLogger.
		if (traceLogger ==null)
		{
			throw new LogConfigurationException("JRAS's Trace Logger could not be created.  Logger name specified was " + loggerName); 
		}										
		 
		// Both loggers are created under the same name, so message and trace output for one logger
		// share an identity.
		messageLogger =	Manager.getManager().createRASMessageLogger( svOrg,
														svProd,
														svComponent,
                                                      	className ); 
		// A failure here leaves traceLogger set but messageLogger null, and the instance must not
		// be used.
		if (messageLogger == null)
		{
			throw new LogConfigurationException("JRAS's Message Logger could not be created.  Logger name specified was " + loggerName); 		
		}
	}
	
	/**
	 * Initalizes a logger set to the name specified, then 
	 * associates it to a ResourceBundle
	 * @param loggerName the name of the logger.
	 * @param resourceBundleName The name of a resource bundle used by  this logger 
	 * to log parameterized messages. If this value is set to null, then 
	 * this argument is ignored. 
	 */
   	public void init(String loggerName, String resourceBundleName) {
		// The loggers must exist before the bundle name is set, because logp checks the bundle
		// name and then calls messageLogger.
		init(loggerName);
		setResourceBundleName(resourceBundleName);
	}		
	/**
	 * Logs a message at the specified level
	 * @param level A message level identifying the importance of the message. 
	 * @param msg The string message to be logged 
	 */
	public void log(Level level, String msg) {
		// Routes through logp with empty class and method names, so the bundle and level rules
		// apply here as well.
		logp(level, UNSPECIFIED_CLASS_NAME, UNSPECIFIED_FUNCTION_NAME, msg);
	}
	
	/**
	 * Logs a message at the specified level
	 * @param level A message level identifying the importance of the message. 
	 * @param msg The string message to be logged 
	 * @param param1 parameter to the message.
	 */
	public void log(Level level, String msg, Object param1) {
		logp(level, UNSPECIFIED_CLASS_NAME, UNSPECIFIED_FUNCTION_NAME, msg, param1);
	}
	
	/**
	 * Logs a message at the specified level
	 * @param level A message level identifying the importance of the message. 
	 * @param msg The string message to be logged 
	 * @param params an array of parameters to the message. 
	 */
	public void log(Level level, String msg, Object[] params) {
		logp(level, UNSPECIFIED_CLASS_NAME, UNSPECIFIED_FUNCTION_NAME, msg, params);
	}
	
	/**
	 * Logs a message at the specified level
	 * @param level A message level identifying the importance of the message. 
	 * @param msg The string message to be logged 
	 * @param thrown Throwable associated with log message.
	 */
	public void log(Level level, String msg, Throwable thrown) {
		// Routes through logp like the other log methods; without a bundle the throwable is folded
		// into the message text, so msg must not be null or buildMessage throws.
		logp(level, UNSPECIFIED_CLASS_NAME, UNSPECIFIED_FUNCTION_NAME, msg, thrown);
	}
	
	/**
	 * Helper function which determines whether the JRAS Message Logger needs
	 * to be used, which is the case for the SEVERE, WARNING, INFO and CONFIG Levels.
	 * @return true for SEVERE, WARNING, INFO and CONFIG.  False is returned for 
	 * all other levels, which go to the Trace Logger. 
	 */
	private boolean useWebsphereMessageLogger(Level level) {
		// Reference comparison; only the four Level constants themselves match, and any other
		// instance goes to the trace logger.
		if(
			level == Level.SEVERE ||
			level == Level.WARNING ||
			level == Level.INFO ||
			level == Level.CONFIG
		)
		{
			return true;
		}
		else
			return false;
	}

	/**
	 * Helper function which takes in an input Level argument and returns the correct
	 * JRAS level.
	 * @param level The Java Utility Logging Level which needs to be converted.  
	 * Possible Values for this are:
	 *<ul>
	 *<li> Level.SEVERE
	 *<li> Level.WARNING
	 *<li> Level.INFO
	 *<li> Level.CONFIG
	 *<li> Level.FINE 
	 *<li> Level.FINER
	 *<li> Level.FINEST
	 *</ul>
	 */
	private long getJRASLevel(Level level) {
		// Unknown levels fall through to ERROR after a console notice; a null level throws
		// NullPointerException there.
		if(level == Level.SEVERE)
		{
			return ERROR;
		}
		else if(level == Level.WARNING)
		{
			return WARN;
		}
		else if(level == Level.INFO)
		{
			return INFO;
		}
		else if(level == Level.CONFIG)
		{
			return INFO;
		}
		else if (level == Level.FINE)
		{
			return LEVEL1;
		}
		else if (level == Level.FINER)
		{
			return LEVEL2;
		}
		else if (level == Level.FINEST)
		{
			return LEVEL3;
		}
		else
		{
			// Printed to standard output, not through JRAS, because no valid JRAS level exists for
			// it.
			System.out.println("An invalid Level was passed into the Example Logging Service. The Level passed in was " + level.toString() + " and will be treated like a Severe Message");
			return ERROR;
		}
	}
	
	/**
	 * Logs a message at the specified level
	 * @param level A message level identifying the importance of the message. 
	 * @param sourceClass Name of class that issued the logging request. 
	 * @param sourceMethod Name of method that issued the logging request. 
	 * @param msg The string message to be logged 
	 */
	public void logp(Level level, String sourceClass, String sourceMethod, String msg) {
		// if using rasMessageLogger (for INFO, WARN, and ERROR) and resouceBundleName has been set 
		if (getResourceBundleName() != null && useWebsphereMessageLogger(level)) {
			// With a bundle set, message-level text is treated as a catalog key rather than
			// literal text.
			logrb(level, sourceClass, sourceMethod, getResourceBundleName(), msg);
		} else {
			if(useWebsphereMessageLogger(level))
			{
				messageLogger.message(getJRASLevel(level), sourceClass, sourceMethod, msg);
			} 
			else 	
			{
				// FINE, FINER and FINEST always take this branch, even when a bundle is set.
				traceLogger.trace(getJRASLevel(level), sourceClass, sourceMethod, msg);
			}
		}
	}
	
	/**
	 * Logs a message at the specified level
	 * @param level A message level identifying the importance of the message. 
	 * @param sourceClass Name of class that issued the logging request. 
	 * @param sourceMethod Name of method that issued the logging request. 
	 * @param msg The string message to be logged 
	 * @param param1 parameter to the message.
	 */
	public void logp(Level level, String sourceClass, String sourceMethod, String msg, Object param1) {
		// Wraps the single parameter so it shares the array path; a null param1 becomes a
		// one-element array holding null.
		Object[] params = {param1};
		logp(level, sourceClass, sourceMethod, msg, params);
	}
	
	/**
	 * Logs a message at the specified level
	 * @param level A message level identifying the importance of the message. 
	 * @param sourceClass Name of class that issued the logging request. 
	 * @param sourceMethod Name of method that issued the logging request.
	 * @param msg The string message to be logged 
	 * @param params an array of parameters to the message.  
	 */
	public void logp(Level level, String sourceClass, String sourceMethod, String msg, Object[] params) {
		// if using rasMessageLogger (for INFO, WARN, and ERROR) and resouceBundleName has been set 
		if (getResourceBundleName() != null && useWebsphereMessageLogger(level)) {
			// Same routing as the four-argument logp, with the parameters passed through to the
			// bundle or logger.
			logrb(level, sourceClass, sourceMethod, getResourceBundleName(), msg, params);
		} else {
			if(useWebsphereMessageLogger(level))
			{
				messageLogger.message(getJRASLevel(level), sourceClass, sourceMethod, msg, params);
			} 
			else 	
			{
				traceLogger.trace(getJRASLevel(level), sourceClass, sourceMethod, msg, params);
			}
		}
	}
	
	/**
	 * Logs a message at the specified level
	 * @param level A message level identifying the importance of the message. 
	 * @param sourceClass Name of class that issued the logging request. 
	 * @param sourceMethod Name of method that issued the logging request. 
     * @param msg  The string message
     * @param thrown Throwable associated with log message.
	 */
	public void logp(Level level, String sourceClass, String sourceMethod, String msg, Throwable thrown) {
		// if using rasMessageLogger (for INFO, WARN, and ERROR) and resouceBundleName has been set 
		if (getResourceBundleName() != null && useWebsphereMessageLogger(level)) {
			// With a bundle, msg stays the catalog key and the throwable goes along as a
			// parameter.
			logrb(level, sourceClass, sourceMethod, getResourceBundleName(), msg, thrown);
		} else {
			// Without a bundle, the stack trace is flattened into the message and logged as plain
			// text.
			logp(level, sourceClass, sourceMethod, buildMessage(msg, thrown));
		}
	}
	
	/**
	 * Logs a message at the specified level
	 * @param level A message level identifying the importance of the message. 
	 * @param sourceClass Name of class that issued the logging request. 
	 * @param sourceMethod Name of method that issued the logging request.
	 * @param bundleName Name of resource bundle to localize message.
	 * @param msg  The string message (or a key in the message catalog)
	 */
	public void logrb(Level level, String sourceClass, String sourceMethod, String bundleName, String msg) {		
		// The message file is set on the shared messageLogger on every call, so the last bundle
		// name given stays in effect for later messages.
		messageLogger.setMessageFile(bundleName);
		if(useWebsphereMessageLogger(level))
		{
			// No parameters are passed; the parameterized overload handles substitution.
			messageLogger.msg(getJRASLevel(level), sourceClass, sourceMethod, msg, bundleName, null);
		} 
		else 	
		{
			// Trace levels ignore the bundle and log msg as literal text.
			traceLogger.trace(getJRASLevel(level), sourceClass, sourceMethod, msg);
		}
	}
	
	/**
	 * Logs a message at the specified level
	 * @param level A message level identifying the importance of the message. 
     * @param sourceClass Name of class that issued the logging request. 
     * @param sourceMethod Name of method that issued the logging request.
     * @param bundleName Name of resource bundle to localize message.
     * @param msg  The string message (or a key in the message catalog)
	 * @param param1 parameter associated with parameterized log message.
	 */
	public void logrb(Level level, String sourceClass, String sourceMethod, String bundleName, String msg, Object param1) {	
		// Wraps the single parameter so it shares the array overload's bundle handling.
		Object[] params = {param1};
		logrb(level, sourceClass, sourceMethod, bundleName, msg, params);
	}
	
	/**
	 * Logs a message at the specified level
	 * @param level A message level identifying the importance of the message. 
     * @param sourceClass Name of class that issued the logging request. 
     * @param sourceMethod Name of method that issued the logging request.
     * @param bundleName Name of resource bundle to localize message.
     * @param msg  The string message (or a key in the message catalog)
	 * @param params an array of parameters to the message.
	 */
	public void logrb(Level level, String sourceClass, String sourceMethod, String bundleName, String msg, Object[] params) {		
		// Same side effect as the five-argument logrb: the message file of the shared logger
		// changes.
		messageLogger.setMessageFile(bundleName);
		if(useWebsphereMessageLogger(level))
		{
			messageLogger.msg(getJRASLevel(level), sourceClass, sourceMethod, msg, bundleName, params);
		} 
		else 	
		{
			traceLogger.trace(getJRASLevel(level), sourceClass, sourceMethod, msg, params);
		}
	}
	
	/**
	 * Logs a message at the specified level
	 * @param level A message level identifying the importance of the message. 
	 * @param sourceClass Name of class that issued the logging request. 
	 * @param sourceMethod Name of method that issued the logging request.
	 * @param bundleName Name of resource bundle to localize message.
	 * @param msg  The string message (or a key in the message catalog)
	 * @param thrown Throwable associated with log message.
	 */
 	public void logrb(Level level, String sourceClass, String sourceMethod, String bundleName, String msg, Throwable thrown) {		
		// The catalog key is looked up as given; the throwable and its stack trace go along as the
		// message parameter.
		logrb(level, sourceClass, sourceMethod, bundleName, msg, new Object[] {buildMessage(UNSPECIFIED_FUNCTION_NAME, thrown)});
	}

    /**
     * Log an entry into a method of a class.
     * @param sourceClass  Name of class that issued the logging request.
     * @param sourceMethod  Name of method that issued the logging request.
     */
	public void entering(String sourceClass, String sourceMethod) {
		// Method entry and exit are always traced at LEVEL2, the FINER level.
		traceLogger.entry(LEVEL2, sourceClass, sourceMethod);
	}
    /**
     * Log an entry into a method of a class.
     * @param sourceClass  Name of class that issued the logging request.
     * @param sourceMethod  Name of method that issued the logging request.
     * @param param1 an argument of the entered method.
     */
	public void entering(String sourceClass, String sourceMethod, Object param1) {
		traceLogger.entry(LEVEL2, sourceClass, sourceMethod, param1);
	}
    /**
     * Log an entry into a method of a class.
     * @param sourceClass  Name of class that issued the logging request.
     * @param sourceMethod  Name of method that issued the logging request.
     * @param params array of arguments of the entered method.
     */
	public void entering(String sourceClass, String sourceMethod, Object[] params) {
		traceLogger.entry(LEVEL2, sourceClass, sourceMethod, params);
	}
    /**
     * Log an exiting method from a class.
     * @param sourceClass  Name of class that issued the logging request.
     * @param sourceMethod  Name of method that issued the logging request.
     */
	public void exiting(String sourceClass, String sourceMethod) {
		traceLogger.exit(LEVEL2, sourceClass, sourceMethod);
	}

    /**
     * Log an exiting method from a class.
     * @param sourceClass  Name of class that issued the logging request.
     * @param sourceMethod  Name of method that issued the logging request.
     * @param result  Object that is being returned.
     */
	public void exiting(String sourceClass, String sourceMethod, Object result) {
		traceLogger.exit(LEVEL2, sourceClass, sourceMethod, result);
	}

    /**
     * Log a method throwing an exception.
     * This is a convenience method to log an event where an exception 
     * will be thrown.
     * @param sourceClass  Name of class that issued the logging request.
     * @param sourceMethod  Name of method that issued the logging request.
     * @param thrown  The Throwable that will be thrown.
     */
	public void throwing(String sourceClass, String sourceMethod, Throwable thrown) {
		// Uses an empty message so the text is only the throwable and its stack trace.
		String msg = buildMessage(UNSPECIFIED_FUNCTION_NAME, thrown);
		// Logged at FINER, matching the level used for entry and exit tracing.
		logp(Level.FINER, sourceClass, sourceMethod, msg);
	}
    /**
     * Log a SEVERE message.
     * This is a convenience method to log a message at the SEVERE level.
     * @param   msg  The string message
     */
	public void severe(String msg) {
		logp(Level.SEVERE, UNSPECIFIED_CLASS_NAME, UNSPECIFIED_FUNCTION_NAME, msg);
	}

    /**
     * Log a WARNING message.
     * This is a convenience method to log a message at the WARNING level.
     * @param   msg  The string message
     */
	public void warning(String msg) {
		logp(Level.WARNING, UNSPECIFIED_CLASS_NAME, UNSPECIFIED_FUNCTION_NAME, msg);
	}

    /**
     * Log an INFO message.
     * This is a convenience method to log a message at the INFO level.
     * @param   msg  The string message
     */
	public void info(String msg) {
		logp(Level.INFO, UNSPECIFIED_CLASS_NAME, UNSPECIFIED_FUNCTION_NAME, msg);
	}

    /**
     * Log a CONFIG message.
     * This is a convenience method to log a configuration message; it is logged at the INFO level.
     * @param   msg  The string message
     */
	public void config(String msg) {
		// CONFIG is logged as INFO; both map to the same JRAS type anyway.
		logp(Level.INFO, UNSPECIFIED_CLASS_NAME, UNSPECIFIED_FUNCTION_NAME, msg);
	}

    /**
     * Log a FINE message.
     * This is a convenience method to log a message at the FINE level.
     * @param   msg  The string message
     */
	public void fine(String msg) {
		logp(Level.FINE, UNSPECIFIED_CLASS_NAME, UNSPECIFIED_FUNCTION_NAME, msg);
	}

    /**
     * Log a FINER message.
     * This is a convenience method to log a message at the FINER level.
     * @param   msg  The string message
     */
	public void finer(String msg) {
		logp(Level.FINER, UNSPECIFIED_CLASS_NAME, UNSPECIFIED_FUNCTION_NAME, msg);
	}

    /**
     * Log a FINEST message.
     * This is a convenience method to log a message at the FINEST level.
     * @param   msg  The string message
     */
	public void finest(String msg) {
		logp(Level.FINEST, UNSPECIFIED_CLASS_NAME, UNSPECIFIED_FUNCTION_NAME, msg);
	}
    /**
    * Checks at the specific level.
    * @param level Level to check.
    * @return true if the underlying JRAS logger would log a message at this level.
    */
	public boolean isLoggable(Level level) {
		boolean isLoggableResult = false;
		if(useWebsphereMessageLogger(level))	{
			// isLoggable is asked with the mapped JRAS level,
			// so the answer matches the routing used by logp.
			isLoggableResult = messageLogger.isLoggable(getJRASLevel(level));
		} else 	{
			isLoggableResult = traceLogger.isLoggable(getJRASLevel(level));			
		}
		return isLoggableResult;
	}
    /**
     * Logger's name
     * @return Name
     */
	public String getName() {
		return className;
	}
	
	private String buildMessage(String message, Throwable t) {
		// The stack trace is printed into an in-memory stream so it can be appended to the message
		// text.
		StringBuffer buf = new StringBuffer();
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		PrintStream pStream = new PrintStream(bStream);
		
		// Calling toString on a null message throws NullPointerException; callers must pass a
		// non-null message.
		buf.append(message.toString());
		if (t != null) {
			buf.append(" <");
			buf.append(t.toString());
			buf.append(">");
			t.printStackTrace(pStream);
			// Appended straight after the closing bracket, with no separator, and uses the
			// platform default charset.
			buf.append(bStream.toString());
		}
		return buf.toString();
	}
	public String getResourceBundleName() {
		return resourceBundleName;
	}

	/**
	 * @param resourceBundleName The resourceBundleName to set.
	 */
	private void setResourceBundleName(String resourceBundleName) {
		this.resourceBundleName = resourceBundleName;
	}

}
