package com.melbevan.it.util;

import com.melbevan.it.exception.FordProgrammingException;
import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;

import java.io.InputStream;

/**
 * <p>
 * This class provides various means to gain access to a ClassLoader and use it
 * to load a Class or access a Resource. All of the methods of this class are
 * static.
 * </p>
 * <p>
 * It must be remembered that within the WebSphere environment there will be
 * many different ClassLoaders invoked to load classes. A class that was loaded
 * by one ClassLoader cannot have an instance of it cast to a type loaded by
 * another ClassLoader.
 * </p>
 * <blockquote><p> Because of running in a EJB container with ClassLoaders at
 * different levels, it was determined to allow client callers to be able to
 * specify if a missing class from their ClassLoader should look in the Thread
 * Context Classloader.
 * </p> </blockquote>
 * <p>
 * The ordering of ClassLoader selection and usage is controlled by the use of
 * these public static final int constants. Ubiquity will first load the Class
 * or Resource by the begin ClassLoader and then try the other Loader if that
 * fails.
 * </p>
 * 
 *  
 */
public class ClassLoaderUtil {
	/**
	 * Modes are compared by value in switch statements; any other int throws
	 * FordProgrammingException.
	 */
	public static final int CLASS_FIRST = 0;

	public static final int THREAD_FIRST = 1;

	/**
	 * The ONLY modes never fall back, so a miss propagates ClassNotFoundException or returns null.
	 */
	public static final int CLASS_ONLY = 2;

	public static final int THREAD_ONLY = 3;

	private static final String CLASS_NAME = ClassLoaderUtil.class.getName();

	private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

	/**
	 * <p>
	 * This method will attempt to load the class with the given name using the
	 * ClassLoader that loaded the ClassLoaderUtil class. If the class was not
	 * found, this method will use the Thread Context ClassLoader to load it.
	 * The loaded Class is initialized.
	 * </p>
	 * <p>
	 * Use the other public version of this method to specify which
	 * ClassLoader to use first for loading.
	 * </p>
	 * <p>
	 * This method implicitly leaves the responsibility of a ClassNotFoundException
	 * to be handled by the caller.
	 * </p>
	 * <p>
	 * See JavaDocs on Class.forName() for other exception cases.
	 * </p>
	 * 
	 * @param className
	 *            the fully qualified Class name to load
	 * @return the loaded Class
	 * @throws ClassNotFoundException
	 */
	public static Class classForName(String className) throws ClassNotFoundException {
		final String METHOD_NAME = "classForName(String)";
		log.entering(CLASS_NAME, METHOD_NAME);

		// Initializes the class and tries this class's loader before the thread context loader.
		Class loadedClass = classForName(className, true, CLASS_FIRST);

		log.exiting(CLASS_NAME, METHOD_NAME);
		return loadedClass;
	}

	/**
	 * <p>
	 * This method performs the same basic loading functionality as the public Java
	 * <code>Class.forName()</code> method but uses a different ClassLoader than
	 * the ClassLoader of this component.
	 * </p>
	 * <p>
	 * The <code>mode</code> argument tells this method in which order to use
	 * ClassLoaders to find this class. The <code>mode</code> must be one of the
	 * four public static final ints CLASS_FIRST, THREAD_FIRST, CLASS_ONLY or
	 * THREAD_ONLY; otherwise a <code>FordProgrammingException</code> will be thrown.
	 * </p>
	 * <p>
	 * See JavaDocs on Class.forName() for exceptions.
	 * </p>
	 * 
	 * @param className
	 *            the fully qualified Class name to load
	 * @param initialize
	 *            whether to initialize the loaded class
	 * @param mode
	 *            value of one of the four public static final ints
	 * @return loaded Class
	 * @throws ClassNotFoundException
	 */
	public static Class classForName(String className, boolean initialize, int mode) throws ClassNotFoundException {
		final String METHOD_NAME = "classForName(String, boolean, int)";
		log.entering(CLASS_NAME, METHOD_NAME);

		Class loadedClass = null;

		switch (mode) {
		case CLASS_FIRST:
			try {
				loadedClass = Class.forName(className, initialize, getClassLoader());
				logLoadedByClassLoader(className, METHOD_NAME);
			} catch (ClassNotFoundException e) {
				// A failure here propagates ClassNotFoundException from the second loader; the
				// first failure is dropped.
				loadedClass = Class.forName(className, initialize, getThreadContextClassLoader());
				logLoadedByThreadLoader(className, METHOD_NAME);
			}
			break;
		case THREAD_FIRST:
			try {
				loadedClass = Class.forName(className, initialize, getThreadContextClassLoader());
				logLoadedByThreadLoader(className, METHOD_NAME);
			} catch (ClassNotFoundException e) {
				loadedClass = Class.forName(className, initialize, getClassLoader());
				logLoadedByClassLoader(className, METHOD_NAME);
			}

			break;
		case CLASS_ONLY:
			loadedClass = Class.forName(className, initialize, getClassLoader());
			logLoadedByClassLoader(className, METHOD_NAME);

			break;
		case THREAD_ONLY:
			// A null thread context loader makes Class.forName use the bootstrap loader.
			loadedClass = Class.forName(className, initialize, getThreadContextClassLoader());
			logLoadedByThreadLoader(className, METHOD_NAME);

			break;
		default:
			// An invalid mode is logged and thrown as unchecked FordProgrammingException, not
			// ClassNotFoundException.
			String msg = "Invalid Class Loader Mode: " + mode;
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
			FordProgrammingException fpe = new FordProgrammingException(msg);
			log.throwing(CLASS_NAME, METHOD_NAME, fpe);
			throw fpe;
		}

		log.exiting(CLASS_NAME, METHOD_NAME);
		return loadedClass;
	}

	/**
	 * <p>
	 * Gets a resource as an InputStream.
	 * </p>
	 * <p>
	 * See JavaDocs on Class.getResourceAsStream() for more details.
	 * </p>
	 * 
	 * @param name
	 *            the name of the resource
	 * @return the InputStream of the resource or null
	 */
	public static InputStream getResourceAsStream(String name) {
		final String METHOD_NAME = "getResourceAsStream(String)";
		log.entering(CLASS_NAME, METHOD_NAME);

		InputStream resource = getResourceAsStream(name, CLASS_FIRST);

		log.exiting(CLASS_NAME, METHOD_NAME);
		return resource;
	}

	/**
	 * <p>
	 * Returns a resource as an InputStream.
	 * </p>
	 * <p>
	 * See JavaDocs on Class.getResourceAsStream() for more details.
	 * </p>
	 * 
	 * @param name
	 *            the name of the resource
	 * @param mode
	 *            value of one of the four public static final ints
	 * @return InputStream of resource or null
	 */
	public static InputStream getResourceAsStream(String name, int mode) {
		// The logged method name reads "ing" for int, so log filters must match that text.
		final String METHOD_NAME = "getResourceAsStream(String, ing)";
		log.entering(CLASS_NAME, METHOD_NAME);

		InputStream resource = null;

		// ClassLoader resource names take no leading slash, unlike Class.getResourceAsStream; one
		// slash is stripped so "/a/b.xml" becomes "a/b.xml". A null name throws
		// NullPointerException here.
		if (name.startsWith("/")) {
			name = name.substring(1);
		}

		switch (mode) {
		case CLASS_FIRST:
			resource = getClassLoader().getResourceAsStream(name);
			// Only the loader that found the resource is logged; a miss in both leaves null with
			// no log.
			if (resource == null) {
				resource = getThreadContextClassLoader().getResourceAsStream(name);
				if (resource != null) {
					logLoadedByThreadLoader(name, METHOD_NAME);
				}
			} else {
				logLoadedByClassLoader(name, METHOD_NAME);
			}
			break;
		case THREAD_FIRST:
			resource = getThreadContextClassLoader().getResourceAsStream(name);
			if (resource == null) {
				resource = getClassLoader().getResourceAsStream(name);
				if (resource != null) {
					logLoadedByClassLoader(name, METHOD_NAME);
				}
			} else {
				logLoadedByThreadLoader(name, METHOD_NAME);
			}
			break;
		case CLASS_ONLY:
			resource = getClassLoader().getResourceAsStream(name);
			if (resource != null) {
				logLoadedByClassLoader(name, METHOD_NAME);
			}
			break;
		case THREAD_ONLY:
			// A null thread context loader throws NullPointerException in the THREAD modes, unlike
			// classForName.
			resource = getThreadContextClassLoader().getResourceAsStream(name);
			if (resource != null) {
				logLoadedByThreadLoader(name, METHOD_NAME);
			}
			break;
		default:
			String msg = "Invalid Class Loader Mode: " + mode;
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
			FordProgrammingException fpe = new FordProgrammingException(msg);
			log.throwing(CLASS_NAME, METHOD_NAME, fpe);
			throw fpe;
		}

		log.exiting(CLASS_NAME, METHOD_NAME);
		return resource;
	}

	private static ClassLoader getThreadContextClassLoader() {
		final String METHOD_NAME = "getThreadContextClassLoader";
		log.entering(CLASS_NAME, METHOD_NAME);

		ClassLoader loader = Thread.currentThread().getContextClassLoader();

		log.exiting(CLASS_NAME, METHOD_NAME);
		return loader;
	}

	private static ClassLoader getClassLoader() {
		final String METHOD_NAME = "getClassLoader";
		log.entering(CLASS_NAME, METHOD_NAME);

		// This can be null when the class is on the bootstrap path, in which case resource lookups
		// throw NullPointerException.
		ClassLoader loader = ClassLoaderUtil.class.getClassLoader();

		log.exiting(CLASS_NAME, METHOD_NAME);
		return loader;
	}

	/**
	 * FINEST level, so it is seen only with full tracing enabled.
	 */
	private static void logLoadedByClassLoader(String name, String method) {
		StringBuffer msg = new StringBuffer();
		msg.append("Successfully Loaded ");
		msg.append(name);
		msg.append(" from 'this' ClassLoader.");
		log.logp(Level.FINEST, CLASS_NAME, method, msg.toString());
	}

	private static void logLoadedByThreadLoader(String name, String method) {
		StringBuffer msg = new StringBuffer();
		msg.append("Successfully Loaded ");
		msg.append(name);
		msg.append(" from the Thread ClassLoader.");
		log.logp(Level.FINEST, CLASS_NAME, method, msg.toString());
	}

}
