// Stand-in for the CORBA security exception com.ibm.IExtendedSecurity.UnknownMapping of the WebSphere server: credentials that cannot be mapped.
package com.ibm.IExtendedSecurity;

public final class UnknownMapping extends org.omg.CORBA.UserException {

	public UnknownMapping() {
		super();
	}

	public UnknownMapping(String reason) {
		super(reason);
	}
}
