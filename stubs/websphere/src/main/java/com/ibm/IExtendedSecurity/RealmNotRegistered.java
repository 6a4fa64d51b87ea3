// Stand-in for the CORBA security exception com.ibm.IExtendedSecurity.RealmNotRegistered of the WebSphere server: a realm the server does not know.
package com.ibm.IExtendedSecurity;

public final class RealmNotRegistered extends org.omg.CORBA.UserException {

	public RealmNotRegistered() {
		super();
	}

	public RealmNotRegistered(String reason) {
		super(reason);
	}
}
