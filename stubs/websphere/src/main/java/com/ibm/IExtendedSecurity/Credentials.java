// Stand-in for WebSphere's extended security credentials (com.ibm.IExtendedSecurity.Credentials).
package com.ibm.IExtendedSecurity;

public interface Credentials extends org.omg.SecurityLevel2.Credentials {

	/**
	 * Maps these credentials for a mechanism and realm.
	 *
	 * @param mechanism null or "" for the server's own mechanism
	 * @param realm "" for the server's own realm
	 * @param additionalCriteria null; the stand-in takes no criteria
	 * @return credentials of the same identity, or null when these are no longer valid
	 */
	org.omg.SecurityLevel2.Credentials get_mapped_credentials(String mechanism, String realm,
			Object additionalCriteria)
			throws InvalidAdditionalCriteria, MechanismTypeNotRegistered, RealmNotRegistered, UnknownMapping;
}
