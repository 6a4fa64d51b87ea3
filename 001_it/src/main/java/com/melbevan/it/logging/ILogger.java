package com.melbevan.it.logging;

/**
 * Logging facade whose method set mirrors java.util.logging.Logger, but typed on this package's
 * Level. Implementations decide how each level and resource bundle maps to the backing library.
 * The logrb overloads treat msg as a key into the named bundle rather than as literal text. The
 * entering, exiting and throwing methods take no level; implementations choose one themselves.
 * Callers can use isLoggable before building costly arguments, since the message text is evaluated
 * before the call.
 */
public interface ILogger {

	/**
	 * Log a message, with no arguments.
	 */
	public void log(Level level, String msg);

	/**
	 * Log a message, with one object parameter.
	 */
	public void log(Level level, String msg, Object param1);

	/**
	 * Log a message, with an array of object arguments.
	 */
	public void log(Level level, String msg, Object params[]);

	/**
	 * Log a message, with associated Throwable information.
	 */
	public void log(Level level, String msg, Throwable thrown);

	/**
	 * Log a message, specifying source class and method, with no arguments.
	 */
	public void logp(Level level, String sourceClass, String sourceMethod,
			String msg);

	/**
	 * Log a message, specifying source class and method, with a single object
	 * parameter to the log message.
	 */
	public void logp(Level level, String sourceClass, String sourceMethod,
			String msg, Object param1);

	/**
	 * Log a message, specifying source class and method, with an array of
	 * object arguments.
	 */
	public void logp(Level level, String sourceClass, String sourceMethod,
			String msg, Object params[]);

	/**
	 * Log a message, specifying source class and method, with associated
	 * Throwable information.
	 */
	public void logp(Level level, String sourceClass, String sourceMethod,
			String msg, Throwable thrown);

	/**
	 * Log a message, specifying source class and method, with no arguments, and
	 * a specific ResourceBundle name.
	 */
	public void logrb(Level level, String sourceClass, String sourceMethod,
			String bundleName, String msg);

	/**
	 * Log a message, specifying source class and method, with a single object
	 * parameter to the log message, and a specific ResourceBundle name.
	 */
	public void logrb(Level level, String sourceClass, String sourceMethod,
			String bundleName, String msg, Object param1);

	/**
	 * Log a message, specifying source class and method, with an array of
	 * object arguments, and a specific ResourceBundle name.
	 */
	public void logrb(Level level, String sourceClass, String sourceMethod,
			String bundleName, String msg, Object params[]);

	/**
	 * Log a message, specifying source class and method, with associated
	 * Throwable information, and a specific ResourceBundle name.
	 */
	public void logrb(Level level, String sourceClass, String sourceMethod,
			String bundleName, String msg, Throwable thrown);

	/**
	 * Log a method entry, without providing parameter values.
	 */
	public void entering(String sourceClass, String sourceMethod);

	/**
	 * Log a method entry, with one parameter value.
	 */
	public void entering(String sourceClass, String sourceMethod, Object param1);

	/**
	 * Log a method entry, with an array of parameter values.
	 */
	public void entering(String sourceClass, String sourceMethod,
			Object params[]);

	/**
	 * Log a method return, without providing a return value.
	 */
	public void exiting(String sourceClass, String sourceMethod);

	/**
	 * Log a method return, with a return value.
	 */
	public void exiting(String sourceClass, String sourceMethod, Object result);

	/**
	 * Log throwing an exception.
	 */
	public void throwing(String sourceClass, String sourceMethod,
			Throwable thrown);

	/**
	 * Log a SEVERE message.
	 */
	public void severe(String msg);

	/**
	 * Log a WARNING message.
	 */
	public void warning(String msg);

	/**
	 * Log an INFO message.
	 */
	public void info(String msg);

	/**
	 * Log a CONFIG message.
	 */
	public void config(String msg);

	/**
	 * Log a FINE message.
	 */
	public void fine(String msg);

	/**
	 * Log a FINER message.
	 */
	public void finer(String msg);

	/**
	 * Log a FINEST message.
	 */
	public void finest(String msg);

	/**
	 * Check if a message of the given level would actually be logged by this
	 * logger.
	 */
	public boolean isLoggable(Level level);

	/**
	 * Return the logger's name.
	 */
	public String getName();

	/**
	 * Return the name of the resource bundle used for localized messages.
	 */
	public String getResourceBundleName();
}
