package com.melbevan.it.context;

/**
 * Defines an interface for objects that contain and disseminate
 * context-sensitive information in the context of a {@link RequestContext}.
 * 
 *
 */
public interface SubContext {
	/**
	 * Hook method for any behavior to be run during the instantiation of this
	 * sub-context.
	 */
	public void init();

	/**
	 * Hook method for any behavior to be run during the destruction of this
	 * sub-context.
	 */
	public void close();

}
