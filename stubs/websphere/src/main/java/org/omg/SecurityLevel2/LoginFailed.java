// Stand-in for the CORBA security exception org.omg.SecurityLevel2.LoginFailed of the WebSphere server: a login with an unknown user or a wrong password.
package org.omg.SecurityLevel2;

public final class LoginFailed extends org.omg.CORBA.UserException {

	public LoginFailed() {
		super();
	}

	public LoginFailed(String reason) {
		super(reason);
	}
}
