// Stand-in for the CORBA security exception org.omg.Security.DuplicateAttributeType of the WebSphere server: an attribute type that holds more than one value.
package org.omg.Security;

public final class DuplicateAttributeType extends org.omg.CORBA.UserException {

	public DuplicateAttributeType() {
		super();
	}

	public DuplicateAttributeType(String reason) {
		super(reason);
	}
}
