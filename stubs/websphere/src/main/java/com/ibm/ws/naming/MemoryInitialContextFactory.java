// Stand-in for the WebSphere server's initial context factory (the server's JNDI naming).
// Named by jndi.properties in this module, so `new InitialContext()` reaches MemoryContext.
package com.ibm.ws.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

/**
 * Gives out contexts onto the one in-memory naming shared by the JVM.
 */
public class MemoryInitialContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable<?, ?> environment) {
		return new MemoryContext(environment);
	}
}
