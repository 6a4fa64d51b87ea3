// Stand-in for the CORBA security exception org.omg.Security.InvalidCredentialType of the WebSphere server: credentials of a kind not available (no server identity).
package org.omg.Security;

public final class InvalidCredentialType extends org.omg.CORBA.UserException {

	public InvalidCredentialType() {
		super();
	}

	public InvalidCredentialType(String reason) {
		super(reason);
	}
}
