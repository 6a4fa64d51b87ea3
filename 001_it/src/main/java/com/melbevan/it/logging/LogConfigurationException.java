/*
 * Unchecked error for invalid logging setup, thrown by Level.getLevel for unknown names and by
 * Log4JMapper.init.
 */
package com.melbevan.it.logging;

import com.melbevan.it.util.NestedRuntimeException;

public class LogConfigurationException extends NestedRuntimeException {

	public LogConfigurationException() {
	}

	public LogConfigurationException(String msg) {
		super(msg);
	}

	public LogConfigurationException(String msg, Exception nested) {
		super(msg, nested);
	}

	public LogConfigurationException(Exception nested) {
		super(nested);
	}


}
