/*
 * Implements ILogger on top of a log4j Logger that init looks up by name, so init must run before
 * any logging call. The seven service levels are mapped onto four log4j levels. The build helpers
 * assemble plain text as "method, message, params" or append a printed stack trace, and they
 * return an empty string when the level is disabled. While a default bundle name is set, the log
 * and logp overloads hand their message to logrb as a bundle key, and logrb briefly swaps the
 * shared logger's bundle when it is given a different name. entering, exiting and throwing log at
 * DEBUG with fixed prefixes.
 */
package com.melbevan.it.logging;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class Log4JMapper implements ILogger, ILoggerInit {

    /**
     * getLog4jLevel collapses the seven service levels onto these four, so FINE, FINER and FINEST
     * all end up as DEBUG and cannot be told apart in the output.
     */
    private static final org.apache.log4j.Level DEBUG = org.apache.log4j.Level.DEBUG;

    private static final org.apache.log4j.Level ERROR = org.apache.log4j.Level.ERROR;

    private static final org.apache.log4j.Level INFO = org.apache.log4j.Level.INFO;

    private static final org.apache.log4j.Level WARN = org.apache.log4j.Level.WARN;

    /**
     * The build helpers skip the method prefix for a zero-length name, so passing this constant
     * leaves the message without a prefix.
     */
    private static final String UNSPECIFIED_METHOD_NAME = "";

    private static final String UNSPECIFIED_CLASS_NAME = "";

    private static final String NULL_OBJECT = "NULL Object";

    /**
     * Used in place of a null params array, so the output shows "NULL Object Array" instead of an
     * empty parameter list.
     */
    private static final String[] NULL_OBJECT_ARRAY = {NULL_OBJECT+" Array"};

    private static final String NULL_EXCEPTION = "NULL Exception";

    /**
     * Assigned by init, and every logging method dereferences it. log4j returns the same Logger
     * for the same name, so mappers initialised with that name share this logger and its resource
     * bundle.
     */
    private Logger logger;

    private String className;

    /**
     * While this is non-null, the log and logp overloads treat their message as a bundle key and
     * route it through logrb.
     */
    private String resourceBundleName;

    /**
     * Bundle loaded for resourceBundleName and kept in step with it by setResourceBundleName.
     */
    private ResourceBundle resourceBundle = null;

    /**
     * @see com.melbevan.it.logging.ILoggerInit#init(String)
     */
    public void init(String loggerName) {
        this.className = loggerName;
        logger = Logger.getLogger(this.className);
        if (logger == null) {
            throw new LogConfigurationException("Log4j Logger could not be created.  Logger name specified was "+loggerName);
        }
    }

    /**
     * @see com.melbevan.it.logging.ILoggerInit#init(String, String)
     */
    public void init(String loggerName, String resourceBundleName) {
        // The logger must exist before setResourceBundleName runs, because that method installs
        // the bundle on it.
        init(loggerName);
        setResourceBundleName(resourceBundleName);
    }

    /**
     * @see com.melbevan.it.logging.ILogger#log(Level, String)
     */
    public void log(Level level, String msg) {
        // With a default bundle, msg is a key that logrb resolves. Without one, msg is logged
        // verbatim with no method prefix.
        if (this.resourceBundleName != null) {
            logrb(level, UNSPECIFIED_CLASS_NAME, UNSPECIFIED_METHOD_NAME, this.resourceBundleName, msg);
        }
        else {
            this.logger.log(getLog4jLevel(level), msg);
        }
    }

    /**
     * @see com.melbevan.it.logging.ILogger#log(Level, String, Object)
     */
    public void log(Level level, String msg, Object param1) {
        // Wrapping a single argument means it prints without a p[0]= label. A null argument prints
        // as "NULL Object", not "NULL Object Array".
        Object[] params = {param1};
        log(level, msg, params);
    }

    /**
     * @see com.melbevan.it.logging.ILogger#log(Level, String, Object[])
     */
    public void log(Level level, String msg, Object[] params) {
        if (this.resourceBundleName != null) {
            logrb(level, UNSPECIFIED_CLASS_NAME, UNSPECIFIED_METHOD_NAME, this.resourceBundleName, msg, params);
        }
        else {
            // For example, msg "x" with null params produces "x, NULL Object Array".
            if (params == null) params = NULL_OBJECT_ARRAY;
            this.logger.log(getLog4jLevel(level), buildParamMsg(level, UNSPECIFIED_METHOD_NAME, msg, params));
        }
    }

    /**
     * @see com.melbevan.it.logging.ILogger#log(Level, String, Throwable)
     */
    public void log(Level level, String msg, Throwable thrown) {
        if (this.resourceBundleName != null) {
            logrb(level, UNSPECIFIED_CLASS_NAME, UNSPECIFIED_METHOD_NAME, this.resourceBundleName, msg, thrown);
        }
        else {
            // For example, msg "x" produces "x, " followed by the printed stack trace, or "x, NULL
            // Exception" when thrown is null.
            this.logger.log(getLog4jLevel(level), buildThrowableMsg(level, UNSPECIFIED_METHOD_NAME, msg, thrown));
        }
    }

    /**
     * Maps the logging service levels to the Log4j levels
     * 
     * @param level The logging service level
     * @return The Log4j Level
     */
    private org.apache.log4j.Level getLog4jLevel(Level level) {
        // Matching is by identity against the seven constants. Any other Level is reported on
        // standard output and then logged as ERROR. CONFIG shares INFO with INFO, and the three
        // FINE levels share DEBUG.
        if (level == Level.SEVERE)
            return ERROR;
        else if (level == Level.WARNING)
            return WARN;
        else if (level == Level.INFO)
            return INFO;
        else if (level == Level.CONFIG)
            return INFO;
        else if (level == Level.FINE)
            return DEBUG;
        else if (level == Level.FINER)
            return DEBUG;
        else if (level == Level.FINEST)
            return DEBUG;
        System.out.println("An invalid Level was passed into the Northwind Logging Service. The Level passed in was " + level.toString()+
                                      " and will be treated like a Severe Message");
        return ERROR;

    }

    /**
     * @see com.melbevan.it.logging.ILogger#logp(Level, String, String, String)
     */
    public void logp(Level level, String sourceClass, String sourceMethod, String msg) {
        if (this.resourceBundleName != null) {
            logrb(level, sourceClass, sourceMethod, this.resourceBundleName, msg);
        }
        else {
            // Unlike log(Level, String), this path puts the source method in front of the message
            // when one is given, so "run" and "started" become "run, started".
            this.logger.log(getLog4jLevel(level), buildSimpleMsg(level, sourceMethod, msg));
        }
    }

    /**
     * @see com.melbevan.it.logging.ILogger#logp(Level, String, String, String, Object)
     */
    public void logp(Level level, String sourceClass, String sourceMethod, String msg, Object param1) {
        Object[] params = {param1};
        logp(level, sourceClass, sourceMethod, msg, params);
    }

    /**
     * @see com.melbevan.it.logging.ILogger#logp(Level, String, String, String, Object[])
     */
    public void logp(Level level, String sourceClass, String sourceMethod, String msg, Object[] params) {
        if (this.resourceBundleName != null) {
            logrb(level, sourceClass, sourceMethod, this.resourceBundleName, msg, params);
        }
        else {
            if (params == null) params = NULL_OBJECT_ARRAY;
            // For example, method "run", msg "x" and params {1, null} produce "run, x, p[0]=1,
            // p[1]=NULL Object".
            this.logger.log(getLog4jLevel(level), buildParamMsg(level, sourceMethod, msg, params));
        }
    }

    /**
     * @see com.melbevan.it.logging.ILogger#logp(Level, String, String, String, Throwable)
     */
    public void logp(Level level, String sourceClass, String sourceMethod, String msg, Throwable thrown) {
        if (this.resourceBundleName != null) {
            logrb(level, sourceClass, sourceMethod, this.resourceBundleName, msg, thrown);
        }
        else {
            this.logger.log(getLog4jLevel(level), buildThrowableMsg(level, sourceMethod, msg, thrown));
        }
    }

    /**
     * @see com.melbevan.it.logging.ILogger#logrb(Level, String, String, String, String)
     */
    public void logrb(Level level, String sourceClass, String sourceMethod, String bundleName, String key) {
        boolean switchBundle = false;
        // A bundle other than the default is installed on the shared log4j logger only for this
        // call, and the bundle it replaced is put back afterwards. The logger stays locked from the
        // swap to the restore, so no other mapper of the same name logs against the temporary
        // bundle. bundleName must not be null.
        synchronized (logger) {
            ResourceBundle previous = logger.getResourceBundle();
            // Comparing against the default name avoids a reload and a swap when the caller asks
            // for the mapper's own bundle. When no default is set, any bundle name causes a swap.
            if (!bundleName.equals(this.resourceBundleName)) {
                // ResourceBundle.getBundle throws MissingResourceException for an unknown name,
                // and it does so before the logger's bundle is changed.
                ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
                logger.setResourceBundle(bundle);
                switchBundle = true;
            }
            // l7dlog looks key up in whatever bundle the logger holds at this moment, which is the
            // temporary one if a swap happened.
            this.logger.l7dlog(getLog4jLevel(level), key, null);
            // The restore is skipped if l7dlog throws.
            if (switchBundle) logger.setResourceBundle(previous);
        }

    }

    /**
     * @see com.melbevan.it.logging.ILogger#logrb(Level, String, String, String, String, Object)
     */
    public void logrb(Level level, String sourceClass, String sourceMethod, String bundleName, String key, Object param1) {
        Object[] params = {param1};
        logrb(level, sourceClass, sourceMethod, bundleName, key, params);
    }

    /**
     * @see com.melbevan.it.logging.ILogger#logrb(Level, String, String, String, String, Object[])
     */
    public void logrb(Level level, String sourceClass, String sourceMethod, String bundleName, String key,
                      Object[] params) {
        boolean switchBundle = false;
        synchronized (logger) {
            ResourceBundle previous = logger.getResourceBundle();
            // The bundle is swapped and restored under the logger lock here as well.
            if (!bundleName.equals(this.resourceBundleName)) {
                ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
                logger.setResourceBundle(bundle);
                switchBundle = true;
            }
            // l7dlog formats the bundle entry with params as MessageFormat arguments, so the entry
            // "retry {0} failed" with {3} logs "retry 3 failed". Null params arrive here
            // unchanged, because log and logp route to logrb before they substitute
            // NULL_OBJECT_ARRAY.
            this.logger.l7dlog(getLog4jLevel(level), key, params, null);
            if (switchBundle) logger.setResourceBundle(previous);
        }
    }

    /**
     * @see com.melbevan.it.logging.ILogger#logrb(Level, String, String, String, String, Throwable)
     */
    public void logrb(Level level, String sourceClass, String sourceMethod, String bundleName, String key,
                      Throwable thrown) {
        boolean switchBundle = false;
        synchronized (logger) {
            ResourceBundle previous = logger.getResourceBundle();
            if (!bundleName.equals(this.resourceBundleName)) {
                ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
                logger.setResourceBundle(bundle);
                switchBundle = true;
            }
            // The throwable goes to log4j as a separate argument instead of being printed into the
            // message text, as happens on the path without a bundle.
            this.logger.l7dlog(getLog4jLevel(level), key, thrown);
            if (switchBundle) logger.setResourceBundle(previous);
        }
    }

    /**
     * @see com.melbevan.it.logging.ILogger#entering(String, String)
     */
    public void entering(String sourceClass, String sourceMethod) {
        // Always logged at DEBUG. Level.FINER only decides whether the text is built, and FINER
        // also maps to DEBUG, so the two agree. Without params the text is ">>ENTERING: m()".
        logger.log(DEBUG, buildEnteringParamMsg(Level.FINER, sourceMethod, null));
    }

    /**
     * @see com.melbevan.it.logging.ILogger#entering(String, String, Object)
     */
    public void entering(String sourceClass, String sourceMethod, Object param1) {
        Object[] params = {param1};
        entering(sourceClass, sourceMethod, params);
    }

    /**
     * @see com.melbevan.it.logging.ILogger#entering(String, String, Object[])
     */
    public void entering(String sourceClass, String sourceMethod, Object[] params) {
        // A null array gives ">>ENTERING: m(NULL Object Array)", whereas entering(String, String)
        // passes null through and gets empty parentheses.
        if (params == null) params = NULL_OBJECT_ARRAY;
        logger.log(DEBUG, buildEnteringParamMsg(Level.FINER, sourceMethod, params));
    }

    /**
     * @see com.melbevan.it.logging.ILogger#exiting(String, String)
     */
    public void exiting(String sourceClass, String sourceMethod) {
        // Passing a null result makes the text just "<<EXITING: m", with no Result part.
        logger.log(DEBUG, buildExitingResultMsg(Level.FINER, sourceMethod, null));
    }

    /**
     * @see com.melbevan.it.logging.ILogger#exiting(String, String, Object)
     */
    public void exiting(String sourceClass, String sourceMethod, Object result) {
        // Replacing null keeps this overload distinct from the one without a result, so it prints
        // "<<EXITING: m, Result=NULL Object".
        if (result == null) result = NULL_OBJECT;
        logger.log(DEBUG, buildExitingResultMsg(Level.FINER, sourceMethod, result));
    }

    /**
     * @see com.melbevan.it.logging.ILogger#throwing(String, String, Throwable)
     */
    public void throwing(String sourceClass, String sourceMethod, Throwable thrown) {
        // The method name is placed in the message and the method argument is left empty, so the
        // text is "THROWING: m, " followed by the stack trace.
        logger.log(DEBUG,
                   buildThrowableMsg(Level.FINER, UNSPECIFIED_METHOD_NAME, "THROWING: " + sourceMethod,
                                     thrown));
    }

    /**
     * @see com.melbevan.it.logging.ILogger#severe(String)
     */
    public void severe(String msg) {
        // All seven level shortcuts go through log(Level, String), so while a default bundle is
        // set, msg is treated as a bundle key.
        log(Level.SEVERE, msg);
    }

    /**
     * @see com.melbevan.it.logging.ILogger#warning(String)
     */
    public void warning(String msg) {
        log(Level.WARNING, msg);
    }

    /**
     * @see com.melbevan.it.logging.ILogger#info(String)
     */
    public void info(String msg) {
        log(Level.INFO, msg);
    }

    /**
     * @see com.melbevan.it.logging.ILogger#config(String)
     */
    public void config(String msg) {
        log(Level.CONFIG, msg);
    }

    /**
     * @see com.melbevan.it.logging.ILogger#fine(String)
     */
    public void fine(String msg) {
        log(Level.FINE, msg);
    }

    /**
     * @see com.melbevan.it.logging.ILogger#finer(String)
     */
    public void finer(String msg) {
        log(Level.FINER, msg);
    }

    /**
     * @see com.melbevan.it.logging.ILogger#finest(String)
     */
    public void finest(String msg) {
        log(Level.FINEST, msg);
    }

    /**
     * @see com.melbevan.it.logging.ILogger#isLoggable(Level)
     */
    public boolean isLoggable(Level level) {
        // The answer comes from the mapped log4j level, so CONFIG and INFO always agree, and so do
        // FINE, FINER and FINEST.
        return logger.isEnabledFor(getLog4jLevel(level));
    }

    /**
     * @see com.melbevan.it.logging.ILogger#getName()
     */
    public String getName() {
        return this.className;
    }

    /**
     * @see com.melbevan.it.logging.ILogger#getResourceBundleName()
     */
    public String getResourceBundleName() {
        return this.resourceBundleName;
    }

    /**
     * Null clears the name, the cached bundle and the logger's bundle. A name equal to the current
     * one is ignored, so its bundle is not loaded again.
     */
    private synchronized void setResourceBundleName(String resourceBundleName) {
        if (resourceBundleName == null) {
            this.resourceBundleName = null;
            this.resourceBundle = null;
            this.logger.setResourceBundle(null);
        }
        else {
            if (!resourceBundleName.equals(this.resourceBundleName)) {
                this.resourceBundleName = resourceBundleName;
                this.resourceBundle = ResourceBundle.getBundle(resourceBundleName);
                this.logger.setResourceBundle(this.resourceBundle);
            }
        }
    }

    /**
     * Returns the bundle cached by setResourceBundleName, or null when no default name is set.
     */
    public ResourceBundle getResourceBundle() {
        return this.resourceBundle;
    }

    private String buildThrowableMsg(Level level, String sourceMethod, String message, Throwable thrown) {
        // Each build helper returns an empty string for a disabled level, so stack traces and
        // parameter lists are formatted only when log4j would print them.
        if (!isLoggable(level)) return "";
        return buildSimpleMsg(level, sourceMethod, message) + ", " + buildStackString(thrown);
    }

    private String buildStackString(Throwable thrown) {
        StringBuffer buf = new StringBuffer();
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        PrintStream pStream = new PrintStream(bStream);
        if (thrown != null) {
            // The trace is written into an in-memory stream, which is then decoded with the
            // platform default charset.
            thrown.printStackTrace(pStream);

            buf.append(bStream.toString());
        }
        else {
            buf.append(NULL_EXCEPTION);
        }
        return buf.toString();
    }

    private String buildSimpleMsg(Level level, String sourceMethod, String msg) {
        if (!isLoggable(level)) return "";
        // A null or empty method name leaves msg unchanged. Otherwise "run" and "x" become "run,
        // x".
        if (sourceMethod != null && sourceMethod.length() > 0) {
            return sourceMethod + ", " + msg;
        }
        return msg;
    }

    private String buildParamMsg(Level level, String sourceMethod, String msg, Object[] params) {
        if (!isLoggable(level)) return "";
        if (sourceMethod != null && sourceMethod.length() > 0) {
            return buildSimpleMsg(level, sourceMethod, msg) + ", " + buildParamString(params);
        }
        else {
            return msg + ", " + buildParamString(params);
        }
    }

    private String buildEnteringParamMsg(Level level, String sourceMethod, Object[] params) {
        if (!isLoggable(level)) return "";
        return ">>ENTERING: " + sourceMethod + "(" + buildParamString(params) + ")";
    }

    private String buildExitingResultMsg(Level level, String sourceMethod, Object result) {
        if (!isLoggable(level)) return "";
        // Only the exiting overload without a result passes null here, because the other overload
        // has already substituted NULL_OBJECT.
        if (result == null) return "<<EXITING: " + sourceMethod;
        Object[] params = {result};
        return "<<EXITING: " + sourceMethod + ", Result=" + buildParamString(params);
    }

    /**
     * Entries get p[i]= labels only when there are two or more of them: {"a"} gives "a", while
     * {"a", null} gives "p[0]=a, p[1]=NULL Object". A null or empty array gives an empty string.
     */
    private String buildParamString(Object[] params) {
        StringBuffer buf = new StringBuffer();
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                Object param = params[i];
                if (params.length > 1) buf.append("p[" + String.valueOf(i) + "]=");
                if (param == null) {
                    buf.append(NULL_OBJECT);
                }
                else {
                    buf.append(param.toString());
                }
                if (i + 1 < params.length) buf.append(", ");
            }
        }
        return buf.toString();
    }
}
