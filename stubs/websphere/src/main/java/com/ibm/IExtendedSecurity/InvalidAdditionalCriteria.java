// Stand-in for the CORBA security exception com.ibm.IExtendedSecurity.InvalidAdditionalCriteria of the WebSphere server: mapping criteria the server does not understand.
package com.ibm.IExtendedSecurity;

public final class InvalidAdditionalCriteria extends org.omg.CORBA.UserException {

	public InvalidAdditionalCriteria() {
		super();
	}

	public InvalidAdditionalCriteria(String reason) {
		super(reason);
	}
}
