// Stand-in for the CORBA security exception com.ibm.IExtendedSecurity.MechanismTypeNotRegistered of the WebSphere server: a mechanism the server does not know.
package com.ibm.IExtendedSecurity;

public final class MechanismTypeNotRegistered extends org.omg.CORBA.UserException {

	public MechanismTypeNotRegistered() {
		super();
	}

	public MechanismTypeNotRegistered(String reason) {
		super(reason);
	}
}
