// Stand-in for WebSphere's JRAS trace logger interface (com.ibm.ras.RASITraceLogger).
package com.ibm.ras;

public interface RASITraceLogger extends RASILogger {

	void trace(long type, String className, String methodName, String text);

	void trace(long type, String className, String methodName, String text, Object[] params);

	void entry(long type, String className, String methodName);

	void entry(long type, String className, String methodName, Object param);

	void entry(long type, String className, String methodName, Object[] params);

	void exit(long type, String className, String methodName);

	void exit(long type, String className, String methodName, Object result);
}
