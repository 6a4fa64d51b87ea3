// Stand-in for WebSphere's JRAS logging manager (com.ibm.websphere.ras.Manager): it hands out
// loggers that write each message to standard output, the way the server's log would. Trace
// (and entry/exit) is written only while the system property websphere.ras.trace is "true".
package com.ibm.websphere.ras;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import com.ibm.ras.RASIMessageLogger;
import com.ibm.ras.RASITraceLogger;

public class Manager {

	/** The setting that turns trace on. */
	public static final String TRACE_PROPERTY = "websphere.ras.trace";

	/** Message types; every other type is a trace level. */
	private static final long MESSAGE_TYPES = 0x1 | 0x2 | 0x4;

	private static final Manager MANAGER = new Manager();

	public static Manager getManager() {
		return MANAGER;
	}

	public RASITraceLogger createRASTraceLogger(String org, String prod, String component, String name) {
		return new ConsoleLogger(name);
	}

	public RASIMessageLogger createRASMessageLogger(String org, String prod, String component, String name) {
		return new ConsoleLogger(name);
	}

	private static boolean traceOn() {
		return Boolean.getBoolean(TRACE_PROPERTY);
	}

	/** One logger writes both messages and trace under its name. */
	private static class ConsoleLogger implements RASIMessageLogger, RASITraceLogger {

		private final String name;
		private String messageFile;

		ConsoleLogger(String name) {
			this.name = name;
		}

		public boolean isLoggable(long type) {
			return (type & MESSAGE_TYPES) != 0 || traceOn();
		}

		private void write(String mark, String className, String methodName, String text) {
			String time = new SimpleDateFormat("yy/MM/dd HH:mm:ss:SSS z").format(new Date());
			System.out.println("[" + time + "] " + Long.toHexString(Thread.currentThread().getId())
				+ " " + name + " " + mark + " " + className + " " + methodName + " " + text);
		}

		private static String mark(long type) {
			return (type & 0x4) != 0 ? "E" : (type & 0x2) != 0 ? "W" : (type & 0x1) != 0 ? "I" : "3";
		}

		private static String withParams(String text, Object[] params) {
			if (params == null || params.length == 0) {
				return text;
			}
			if (text != null && text.indexOf('{') >= 0) {
				return MessageFormat.format(text, params);
			}
			return text + " " + Arrays.asList(params);
		}

		public void message(long type, String className, String methodName, String text) {
			message(type, className, methodName, text, null);
		}

		public void message(long type, String className, String methodName, String text, Object[] params) {
			if (isLoggable(type)) {
				write(mark(type), className, methodName, withParams(text, params));
			}
		}

		public void msg(long type, String className, String methodName, String key, String file,
				Object[] params) {
			String bundleName = file != null ? file : messageFile;
			String text = key;
			try {
				if (bundleName != null) {
					text = ResourceBundle.getBundle(bundleName).getString(key);
				}
			} catch (MissingResourceException e) {
				// as the server does, the key itself stands for a message it cannot find
			}
			message(type, className, methodName, text, params);
		}

		public void setMessageFile(String file) {
			messageFile = file;
		}

		public void trace(long type, String className, String methodName, String text) {
			trace(type, className, methodName, text, null);
		}

		public void trace(long type, String className, String methodName, String text, Object[] params) {
			if (traceOn()) {
				write(mark(type), className, methodName, withParams(text, params));
			}
		}

		public void entry(long type, String className, String methodName) {
			entry(type, className, methodName, (Object[]) null);
		}

		public void entry(long type, String className, String methodName, Object param) {
			entry(type, className, methodName, new Object[] {param});
		}

		public void entry(long type, String className, String methodName, Object[] params) {
			if (traceOn()) {
				write(">", className, methodName, withParams("Entry", params));
			}
		}

		public void exit(long type, String className, String methodName) {
			if (traceOn()) {
				write("<", className, methodName, "Exit");
			}
		}

		public void exit(long type, String className, String methodName, Object result) {
			if (traceOn()) {
				write("<", className, methodName, "Exit " + result);
			}
		}
	}
}
