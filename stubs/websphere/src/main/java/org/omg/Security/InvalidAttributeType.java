// Stand-in for the CORBA security exception org.omg.Security.InvalidAttributeType of the WebSphere server: an attribute type the credentials do not carry.
package org.omg.Security;

public final class InvalidAttributeType extends org.omg.CORBA.UserException {

	public InvalidAttributeType() {
		super();
	}

	public InvalidAttributeType(String reason) {
		super(reason);
	}
}
