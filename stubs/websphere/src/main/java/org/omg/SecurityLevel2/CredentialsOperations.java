// Stand-in for the CORBA security credentials operations (org.omg.SecurityLevel2) of the WebSphere server.
package org.omg.SecurityLevel2;

import org.omg.CORBA.IntHolder;
import org.omg.Security.DuplicateAttributeType;
import org.omg.Security.InvalidAttributeType;

/**
 * The CORBA interface declares more operations than these two.
 */
public interface CredentialsOperations {

	/**
	 * @param expiry_time set to 0: these credentials do not expire
	 * @return true while the security service still knows the identity they carry
	 */
	boolean is_valid(IntHolder expiry_time);

	/**
	 * @return the value of an attribute the credentials carry (e.g. "AccessId", the user's name)
	 * @throws InvalidAttributeType when they carry no such attribute
	 * @throws DuplicateAttributeType when the attribute holds more than one value
	 */
	String get_attribute(String attributeType) throws DuplicateAttributeType, InvalidAttributeType;
}
