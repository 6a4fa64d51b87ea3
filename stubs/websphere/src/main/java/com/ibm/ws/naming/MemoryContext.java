// Stand-in for the WebSphere server's JNDI naming: one in-memory name space shared by the JVM.
// It holds what the server provides (java:comp/UserTransaction, services:websphere/ExtensionHelper)
// and whatever a caller binds, as the server's configuration would (e.g. java:comp/env/jdbc/...).
package com.ibm.ws.naming;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

import com.ibm.ws.extensionhelper.ExtensionHelper;
import com.ibm.ws.tx.UserTransactionImpl;

/**
 * A flat name space: each full name (with its scheme, e.g. "java:comp/UserTransaction") is one key.
 * Only lookup, bind, rebind, unbind and close are served.
 */
public class MemoryContext implements Context {

	/** The bindings of the whole JVM; every context is a view onto them. */
	private static final Map<String, Object> BINDINGS = new HashMap<String, Object>();

	static {
		BINDINGS.put("java:comp/UserTransaction", new UserTransactionImpl());
		BINDINGS.put("services:websphere/ExtensionHelper", new ExtensionHelper());
	}

	private final Hashtable<Object, Object> environment = new Hashtable<Object, Object>();

	MemoryContext(Hashtable<?, ?> environment) {
		if (environment != null) {
			this.environment.putAll(environment);
		}
	}

	/**
	 * Names are whole keys here, so a name with no entry of its own throws NameNotFoundException;
	 * this includes the empty name and an intermediate name such as "java:comp". The Context
	 * contract instead gives a new instance of this context for the empty name, and the server
	 * resolves intermediate names to subcontexts.
	 */
	public Object lookup(String name) throws NamingException {
		synchronized (BINDINGS) {
			if (!BINDINGS.containsKey(name)) {
				throw new NameNotFoundException(name + " is not bound");
			}
			return BINDINGS.get(name);
		}
	}

	public void bind(String name, Object obj) throws NamingException {
		synchronized (BINDINGS) {
			if (BINDINGS.containsKey(name)) {
				throw new NameAlreadyBoundException(name + " is already bound");
			}
			BINDINGS.put(name, obj);
		}
	}

	public void rebind(String name, Object obj) {
		synchronized (BINDINGS) {
			BINDINGS.put(name, obj);
		}
	}

	public void unbind(String name) {
		synchronized (BINDINGS) {
			BINDINGS.remove(name);
		}
	}

	/** The bindings belong to the JVM, not to this context: closing keeps them. */
	public void close() {
	}

	public Object lookup(Name name) throws NamingException {
		return lookup(name.toString());
	}

	public void bind(Name name, Object obj) throws NamingException {
		bind(name.toString(), obj);
	}

	public void rebind(Name name, Object obj) {
		rebind(name.toString(), obj);
	}

	public void unbind(Name name) {
		unbind(name.toString());
	}

	public Hashtable<?, ?> getEnvironment() {
		return (Hashtable<?, ?>) environment.clone();
	}

	private static NamingException unsupported(String operation) {
		return new OperationNotSupportedException(operation + " is not served by the naming stand-in");
	}

	public void rename(Name oldName, Name newName) throws NamingException {
		throw unsupported("rename");
	}

	public void rename(String oldName, String newName) throws NamingException {
		throw unsupported("rename");
	}

	public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
		throw unsupported("list");
	}

	public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
		throw unsupported("list");
	}

	public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
		throw unsupported("listBindings");
	}

	public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
		throw unsupported("listBindings");
	}

	public void destroySubcontext(Name name) throws NamingException {
		throw unsupported("destroySubcontext");
	}

	public void destroySubcontext(String name) throws NamingException {
		throw unsupported("destroySubcontext");
	}

	public Context createSubcontext(Name name) throws NamingException {
		throw unsupported("createSubcontext");
	}

	public Context createSubcontext(String name) throws NamingException {
		throw unsupported("createSubcontext");
	}

	public Object lookupLink(Name name) throws NamingException {
		throw unsupported("lookupLink");
	}

	public Object lookupLink(String name) throws NamingException {
		throw unsupported("lookupLink");
	}

	public NameParser getNameParser(Name name) throws NamingException {
		throw unsupported("getNameParser");
	}

	public NameParser getNameParser(String name) throws NamingException {
		throw unsupported("getNameParser");
	}

	public Name composeName(Name name, Name prefix) throws NamingException {
		throw unsupported("composeName");
	}

	public String composeName(String name, String prefix) throws NamingException {
		throw unsupported("composeName");
	}

	/**
	 * Context defines this to add or overwrite a property of this context's environment, but this
	 * stub throws instead, so the environment stays as it was handed to the constructor.
	 */
	public Object addToEnvironment(String propName, Object propVal) throws NamingException {
		throw unsupported("addToEnvironment");
	}

	public Object removeFromEnvironment(String propName) throws NamingException {
		throw unsupported("removeFromEnvironment");
	}

	public String getNameInNamespace() throws NamingException {
		throw unsupported("getNameInNamespace");
	}
}
