package com.melbevan.it.logging;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Default implementation of ILogger that writes to standard output.
 * LogFactory falls back to this class when the requested logging
 * implementation is not available.
 * Messages at or below level 500 are only written when the system property
 * com.melbevan.it.logging.SimpleLogger.DebugEnabled is set to true.
 */
public class SimpleLogger implements ILogger, ILoggerInit {

    /**
     * Marker texts for entry and exit records, all written at FINEST and so shown only when debug
     * is enabled.
     */
    private static final String ENTERING_MSG = ">>Entering";
    private static final String EXITING_MSG = "<<Exiting";
    private static final String NULL = "null";
    private static final String NULL_ARRAY = "null Array";
    private static final String NULL_EXCEPTION = "null Exception";
    /**
     * Each record is written as sourceClass,sourceMethod,msg[,extra]; for example, "A","run","hi"
     * with param 7 gives "A,run,hi,7".
     */
    private static final String SEPARATOR = ",";
    
    private String loggerName;
    
    /**
     * Fixed at construction; changing the system property later affects only loggers created
     * afterwards.
     */
    private boolean debugEnabled;

    /**
     * Sole public constructor - called by the LogFactory when creating a mapper class.
     */
    public SimpleLogger() {

        // Any value other than "true", in any case, leaves debug off, including "yes" or "1".
        String debugSysProp = System.getProperty("com.melbevan.it.logging.SimpleLogger.DebugEnabled");
        
        if (debugSysProp == null) {
            debugEnabled = false;
        } else if (debugSysProp.equalsIgnoreCase("true")) {
            debugEnabled = true;
        } else {
            debugEnabled = false;
        }

    }

    public void init(String loggerName) {
        this.loggerName = loggerName;
    }

    /**
     * Does not use parameter resourceBundleName.
     * @param  loggerName the unique name of this logger
     * @param  resourceBundleName not used for SimpleLogger.
     */
    public void init(String loggerName, String resourceBundleName) {
        // The bundle name is dropped, which is why getResourceBundleName always returns an empty
        // string.
        init(loggerName);
    }

    /**
     * Log a message, if the logger is currently enabled for the
     * given message level.
     * @param  msg         the message text.
     * @param  level       one of the message level identifiers, e.g. SEVERE
     */
    public void log(Level level, String msg) {
        // The convenience methods pass empty class and method names, so their records start with
        // two separators, as in ",,msg".
        logp(level, "", "", msg);
    }

    /**
     * Log a message, which is only to be constructed if the logging
     * level is such that the message will actually be logged.
     * @param  msg         the meessage text.
     * @param  param1      the object to be included in the message.
     * @param  level       one of the message level identifiers, e.g. SEVERE
     */
    public void log(Level level, String msg, Object param1) {
        logp(level, "", "", msg, param1);
    }


    /**
     * Log a message, which is only to be constructed if the logging
     * level is such that the message will actually be logged.
     * @param  msg         the message text.
     * @param  params      array of parameters to the message.
     * @param  level       one of the message level identifiers, e.g. SEVERE
     */
    public void log(Level level, String msg, Object[] params) {
        logp(level, "", "", msg, params);
    }

    /**
     * Log a message, which is only to be constructed if the logging
     * level is such that the message will actually be logged.
     * @param  msg         the message text.
     * @param  thrown      the exception that occurred.
     * @param  level       one of the message level identifiers, e.g. SEVERE
     */
    public void log(Level level, String msg, Throwable thrown) {
        logp(level, "", "", msg, thrown);
    }

    /**
     * Log a method-related message.  
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     * @param  msg         the message text.
     * @param  level       one of the message level identifiers, e.g. SEVERE
     */
    public void logp(
        Level level,
        String sourceClass,
        String sourceMethod,
        String msg) {
        if (isLoggable(level)) {
            write(createString(msg, sourceClass, sourceMethod));
        }
    }

    /**
     * Log a method-related message, which is only to be constructed
     * if the logging level is such that the message will actually
     * be logged.
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     * @param  msg         the message text.
     * @param  param1      the object to be included in the message.
     * @param  level       one of the message level identifiers, e.g. SEVERE
     */
    public void logp(
        Level level,
        String sourceClass,
        String sourceMethod,
        String msg,
        Object param1) {
        if (isLoggable(level)) {
            write(createString(msg, sourceClass, sourceMethod, param1));
        }
    }

    /**
     * Log a method-related message, which is only to be constructed
     * if the logging level is such that the message will actually
     * be logged.
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     * @param  msg         the message text.
     * @param  params      array of parameters to the message.
     * @param  level       one of the message level identifiers, e.g. SEVERE
     */
    public void logp(
        Level level,
        String sourceClass,
        String sourceMethod,
        String msg,
        Object[] params) {
        if (isLoggable(level)) {
            write(createString(msg, sourceClass, sourceMethod, params));
        }
    }

    /**
     * Log a method-related message, which is only to be constructed
     * if the logging level is such that the message will actually
     * be logged.
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     * @param  msg         the message text.
     * @param  thrown      the exception that occurred.
     * @param  level       one of the message level identifiers, e.g. SEVERE
     */
    public void logp(
        Level level,
        String sourceClass,
        String sourceMethod,
        String msg,
        Throwable thrown) {
        if (isLoggable(level)) {
            write(createString(msg, sourceClass, sourceMethod, thrown));
        }
    }

    /**
     * Log a method-related message with resource bundle reference,
     * which is only to be constructed if the logging level is such
     * that the message will actually be logged.
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     * @param  bundleName the name of the resource bundle in which the
     *                    message is stored.
     * @param  msg         the message text.
     * @param  level       one of the message level identifiers, e.g. SEVERE
     */
    public void logrb(
        Level level,
        String sourceClass,
        String sourceMethod,
        String bundleName,
        String msg) {
        // The bundle is never loaded; its name is only prefixed to the text, and msg is written as
        // given, not as a key.
        logp(
            level,
            sourceClass,
            sourceMethod,
            "Using resource bundle = "
                + bundleName
                + ", "
                + msg);
    }

    /**
     * Log a method-related message with resource bundle reference,
     * which is only to be constructed if the logging level is such
     * that the message will actually be logged.
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     * @param  bundleName the name of the resource bundle in which the
     *                    message is stored.
     * @param  msg         the message text.
     * @param  param1      the objects to be included in the message.
     * @param  level       one of the message level identifiers, e.g. SEVERE
     */
    public void logrb(
        Level level,
        String sourceClass,
        String sourceMethod,
        String bundleName,
        String msg,
        Object param1) {
        logp(
            level,
            sourceClass,
            sourceMethod,
            "Using resource bundle = "
                + bundleName
                + ", "
                + msg,
            param1);
    }

    /**
     * Log a method-related message with resource bundle reference,
     * which is only to be constructed if the logging level is such
     * that the message will actually be logged.
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     * @param  bundleName the name of the resource bundle in which the
     *                    message is stored.
     * @param  msg         the message text.
     * @param  params      array of parameters to the message.
     * @param  level       one of the message level identifiers, e.g. SEVERE
     */
    public void logrb(
        Level level,
        String sourceClass,
        String sourceMethod,
        String bundleName,
        String msg,
        Object[] params) {
        logp(
            level,
            sourceClass,
            sourceMethod,
            "Using resource bundle = "
                + bundleName
                + ", "
                + msg,
            params);

    }

    /**
     * Log a method-related message with resource bundle reference,
     * which is only to be constructed if the logging level is such
     * that the message will actually be logged.
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     * @param  bundleName the name of the resource bundle in which the
     *                    message is stored.
     * @param  msg         the message text.
     * @param  thrown      the exception that occurred.
     * @param  level       one of the message level identifiers, e.g. SEVERE
     */
    public void logrb(
        Level level,
        String sourceClass,
        String sourceMethod,
        String bundleName,
        String msg,
        Throwable thrown) {
        logp(
            level,
            sourceClass,
            sourceMethod,
            "Using resource bundle = "
                + bundleName
                + ", "
                + msg,
            thrown);
    }
    
    /**
     * Report method entry.
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     */
    public void entering(String sourceClass, String sourceMethod) {
        logp(Level.FINEST, sourceClass, sourceMethod, ENTERING_MSG);
    }

    /**
     * Report method entry.
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     * @param  param1  parameter to the method being entered.
     */
    public void entering(
        String sourceClass,
        String sourceMethod,
        Object param1) {
        logp(
            Level.FINEST,
            sourceClass,
            sourceMethod,
            ENTERING_MSG,
            param1);
    }

    /**
     * Report method entry.
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     * @param  params      array of parameters to the method being entered.
     */
    public void entering(
        String sourceClass,
        String sourceMethod,
        Object[] params) {
        logp(
            Level.FINEST,
            sourceClass,
            sourceMethod,
            ENTERING_MSG,
            params);
    }

    /**
     * Report method return.
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     */
    public void exiting(String sourceClass, String sourceMethod) {
        logp(Level.FINEST, sourceClass, sourceMethod, EXITING_MSG);
    }

    /**
     * Report method return.
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     * @param  result  Object that is being returned.
     */
    public void exiting(
        String sourceClass,
        String sourceMethod,
        Object result) {
        logp(
            Level.FINEST,
            sourceClass,
            sourceMethod,
            EXITING_MSG,
            result);
    }

    /**
     * Report an exception being thrown, including its stack trace.
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     * @param  thrown  Throwable that is being thrown.
     */
    public void throwing(
        String sourceClass,
        String sourceMethod,
        Throwable thrown) {
        // Written at FINEST like the other trace methods, so the stack trace is hidden unless
        // debug is enabled.
        logp(
            Level.FINEST,
            sourceClass,
            sourceMethod,
            "<<Exiting with throw",
            thrown);
    }

    /**
     * Log a severe-level message, which is only to be constructed if 
     * the logging level is such that the message will actually be logged.
     * @param  msg         the message text.
     */
    public void severe(String msg) {
        logp(Level.SEVERE, "", "", msg);
    }

    /**
     * Log a warning-level message, which is only to be constructed if the 
     * logging level is such that the message will actually be logged.
     * @param  msg         the message text.
     */
    public void warning(String msg) {
        logp(Level.WARNING, "", "", msg);
    }

    /**
     * Log an info-level message, which is only to be constructed if 
     * the logging level is such that the message will actually be logged.
     * @param  msg         the message text.
     */
    public void info(String msg) {
        logp(Level.INFO, "", "", msg);
    }

    /**
     * Log a configuration-level message, which is only to be constructed if 
     * the logging level is such that the message will actually be logged.
     * @param  msg         the message text.
     */
    public void config(String msg) {
        logp(Level.CONFIG, "", "", msg);
    }

    /**
     * Log a fine-level message, which is only to be constructed if the logging
     * level is such that the message will actually be logged.
     * @param  msg         the message text.
     */
    public void fine(String msg) {
        logp(Level.FINE, "", "", msg);
    }

    /**
     * Log a finer-level message, which is only to be constructed if the logging
     * level is such that the message will actually be logged.
     * @param  msg         the message text.
     */
    public void finer(String msg) {
        logp(Level.FINER, "", "", msg);
    }

    /**
     * Log a finest-level message, which is only to be constructed if the
     * logging level is such that the message will actually be logged.
     * @param  msg         the message text.
     */
    public void finest(String msg) {
        logp(Level.FINEST, "", "", msg);
    }

    /**
     * <p>Check if a message of the Level would actually be logged
     * by this logger.  Everything is logged when debug is enabled,
     * otherwise only levels above 500.
     *
     * @param   level   a message logging level
     * @return  boolean true if the given message level is currently being logged
     */
    public boolean isLoggable(Level level) {

        boolean isLoggable;
        
        if (debugEnabled) {
            isLoggable = true;
        } else {
            // The threshold is the numeric level: with debug off, levels at or below 500 are
            // dropped, and levels above 500 are always written; whether INFO or CONFIG clear it
            // depends on Level's values.
            int logLevel = level.getLevel();
            if (logLevel > Level.LEVEL_FINE) {
                isLoggable = true;
            } else {
                isLoggable = false;
            }            
        }

        return isLoggable;
    }

    /*
     * Return the name given when init was called.  
     * If init has not yet been called, a name of null will be returned.
     * @return String The name of the Logger
     */
    public String getName()
    {
    	// Stays null until init is called; LogFactory always calls init before handing a logger
    	// out.
    	return loggerName;
    }

    /* No-op implementation for interface. The resource bundle name is always empty for SimpleLogger.
     */
	public String getResourceBundleName() {
		   		
		return "";
	}

	/**
     * Write the given String to standard output.
     */
    private void write(String message) {
        // All levels go to standard output, including SEVERE; nothing goes to standard error.
        System.out.println(message);
    }

    /**
     * Create a String representation of the parameters.
     * @param  msg         the message text.
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     * @return String the String representation of the parameters.
     */
    private String createString(
        String msg,
        String sourceClass,
        String sourceMethod) {

        StringBuffer sb = new StringBuffer();

        sb.append(sourceClass);
        sb.append(SEPARATOR);
        sb.append(sourceMethod);
        sb.append(SEPARATOR);
        // Null arguments are written as the text "null" by StringBuffer.append, so a missing class
        // or message does not throw.
        sb.append(msg);

        return sb.toString();
    }

    /**
     * Create a String representation of the parameters.
     * @param  msg         the message text.
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     * @param  param1      the object to be included in the message.
     * @return String the String representation of the parameters.
     */
    private String createString(
        String msg,
        String sourceClass,
        String sourceMethod,
        Object param1) {

        StringBuffer sb = new StringBuffer();

        sb.append(sourceClass);
        sb.append(SEPARATOR);
        sb.append(sourceMethod);
        sb.append(SEPARATOR);
        sb.append(msg);
        sb.append(SEPARATOR);
        if (param1 == null) {
            sb.append(NULL);
        } else {
            // param1.toString() is called only after the level check has passed, so filtered
            // messages never pay for it; an exception thrown by toString reaches the caller.
            sb.append(param1.toString());
        }

        return sb.toString();
    }

    /**
     * Create a String representation of the parameters.
     * @param  msg         the message text.
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     * @param  params      the objects to be included in the message.
     * @return String the String representation of the parameters.
     */
    private String createString(
        String msg,
        String sourceClass,
        String sourceMethod,
        Object[] params) {

        StringBuffer sb = new StringBuffer();

        sb.append(sourceClass);
        sb.append(SEPARATOR);
        sb.append(sourceMethod);
        sb.append(SEPARATOR);
        sb.append(msg);

        // An empty array adds nothing after msg, while a null array adds ",null Array", so the two
        // cases can be told apart in the output.
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                Object param = params[i];
                sb.append(SEPARATOR);
                // Indices start at 0; for example, params {"a", null} gives ",p[0]=a,p[1]=null".
                sb.append("p[" + String.valueOf(i) + "]=");
                if (param == null) {
                    sb.append(NULL);
                } else {
                    sb.append(param.toString());
                }
            }
        } else {
            sb.append(SEPARATOR);
            sb.append(NULL_ARRAY);
        }

        return sb.toString();
    }

    /**
     * Create a String representation of the parameters.
     * @param  msg         the message text.
     * @param  sourceClass the name of the class that is issuing the log entry.
     * @param  sourceMethod the name of the method that is issuing the log entry.
     * @param  thrown      the exception that occurred.
     * @return String the String representation of the parameters.
     */
    private String createString(
        String msg,
        String sourceClass,
        String sourceMethod,
        Throwable thrown) {

        StringBuffer sb = new StringBuffer();

        sb.append(sourceClass);
        sb.append(SEPARATOR);
        sb.append(sourceMethod);
        sb.append(SEPARATOR);
        sb.append(msg);
        sb.append(SEPARATOR);
        if (thrown == null) {
            sb.append(NULL_EXCEPTION);
        } else {

            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            // The stack trace is captured into memory using the platform's default encoding and
            // then appended whole; it includes line breaks, so one record can span several lines.
            PrintStream pStream = new PrintStream(bStream);
            thrown.printStackTrace(pStream);
            sb.append(bStream.toString());

        }

        return sb.toString();
    }

}
