package com.melbevan.it.context;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.LogFactory;

/**
 * Defines an abstract sub-context that can be used to store and disseminate
 * context-sensitive information.
 * 
 * 
 */
public abstract class AbstractSubContext implements SubContext {
	
	/**
	 * Used both as the logger name and as the source class in every entry and exit trace.
	 */
	private static final String CLASS_NAME = AbstractSubContext.class.getName();
	
	/** Logger for this class */
	private static final ILogger log = LogFactory.getInstance().getLogger(
			CLASS_NAME);
	
	/**
	 * Hook method for any behavior to be run during the instantiation of this
	 * sub-context.
	 * 
	 * <p>
	 * Default implementation is a no-op.
	 * 
	 * @see com.melbevan.it.context.SubContext#init()
	 */
	public void init() {
		String METHOD_NAME = "init";
		// Called by RequestContext.getSubContext right after a new instance is stored in the map,
		// and only for instances it creates.
		log.entering(CLASS_NAME, METHOD_NAME);

		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Hook method for any behavior to be run during the destruction of this
	 * sub-context.
	 * 
	 * <p>
	 * Default implementation is a no-op.
	 * 
	 * @see com.melbevan.it.context.SubContext#close()
	 */
	public void close() {
		String METHOD_NAME = "close";
		// Called by RequestContext.clearRequest for every held sub-context before the map is
		// emptied.
		log.entering(CLASS_NAME, METHOD_NAME);

		log.exiting(CLASS_NAME, METHOD_NAME);
	}

}
