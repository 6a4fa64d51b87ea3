// Stand-in for WebSphere's JRAS message logger interface (com.ibm.ras.RASIMessageLogger).
package com.ibm.ras;

public interface RASIMessageLogger extends RASILogger {

	void message(long type, String className, String methodName, String text);

	void message(long type, String className, String methodName, String text, Object[] params);

	/** Writes the message that key names in the resource bundle file (or the message file set). */
	void msg(long type, String className, String methodName, String key, String file, Object[] params);

	void setMessageFile(String file);
}
