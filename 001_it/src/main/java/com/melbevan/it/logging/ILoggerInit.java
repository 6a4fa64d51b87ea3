/*
 * Sets up a logger by name, optionally with a default resource bundle.
 */
package com.melbevan.it.logging;

public interface ILoggerInit {

	public void init(String loggerName);

	public void init(String loggerName, String resourceBundleName);

}
