// Stand-in for the WebSphere server's security service (its SecurityCurrent): it logs users in
// against the users it is given, hands out credentials carrying the user's name, and keeps the
// invocation credentials of each thread. It has no built-in user or password:
//   -Dwebsphere.security.users=<file>    a properties file of user=password lines
//   -Dwebsphere.security.serverId=<name> the identity the server itself runs under
package com.ibm.ws.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Properties;

import org.omg.CORBA.IntHolder;
import org.omg.Security.InvalidAttributeType;
import org.omg.Security.InvalidCredentialType;
import org.omg.SecurityLevel2.Credentials;
import org.omg.SecurityLevel2.LoginFailed;

import com.ibm.IExtendedSecurity.InvalidAdditionalCriteria;
import com.ibm.IExtendedSecurity.MechanismTypeNotRegistered;
import com.ibm.IExtendedSecurity.RealmNotRegistered;

public final class SecurityCurrent {

	public static final String USERS_PROPERTY = "websphere.security.users";
	public static final String SERVER_ID_PROPERTY = "websphere.security.serverId";

	/** The attribute type that carries the name of the credentials' identity. */
	public static final String ACCESS_ID = "AccessId";

	private static final ThreadLocal<Credentials> INVOCATION = new ThreadLocal<Credentials>();

	private SecurityCurrent() {
	}

	/**
	 * @return the user's credentials; they are not put in force
	 * @throws LoginFailed for an unknown user, a wrong or empty password, or no users configured
	 */
	public static Credentials login(String userId, String password) throws LoginFailed {
		String known = userId == null ? null : users().getProperty(userId);
		if (known == null || password == null || password.isEmpty() || !MessageDigest.isEqual(
				known.getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8))) {
			throw new LoginFailed("Login failed for " + userId);
		}
		return new ServerCredentials(userId);
	}

	/**
	 * @return the credentials in force on this thread, else the server's own
	 * @throws InvalidCredentialType when neither is there (no server identity configured)
	 */
	public static Credentials getInvocationCredentials() throws InvalidCredentialType {
		Credentials creds = INVOCATION.get();
		if (creds != null) {
			return creds;
		}
		String serverId = System.getProperty(SERVER_ID_PROPERTY);
		if (serverId == null || serverId.isEmpty()) {
			throw new InvalidCredentialType("No invocation credentials and no " + SERVER_ID_PROPERTY);
		}
		return new ServerCredentials(serverId);
	}

	/** Puts credentials in force on this thread; null puts the server's own back. */
	public static void setInvocationCredentials(Credentials creds) {
		INVOCATION.set(creds);
	}

	private static Properties users() throws LoginFailed {
		String file = System.getProperty(USERS_PROPERTY);
		if (file == null) {
			throw new LoginFailed("No users: " + USERS_PROPERTY + " is not set");
		}
		Properties users = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			users.load(in);
		} catch (IOException e) {
			throw new LoginFailed("Cannot read users file " + file + ": " + e);
		}
		return users;
	}

	private static boolean known(String name) {
		if (name.equals(System.getProperty(SERVER_ID_PROPERTY))) {
			return true;
		}
		try {
			return users().getProperty(name) != null;
		} catch (LoginFailed e) {
			return false;
		}
	}

	/** Credentials of one identity, as the service gives them out. */
	private static final class ServerCredentials implements com.ibm.IExtendedSecurity.Credentials {

		private final String securityName;

		ServerCredentials(String securityName) {
			this.securityName = securityName;
		}

		public boolean is_valid(IntHolder expiry_time) {
			expiry_time.value = 0;
			return known(securityName);
		}

		public String get_attribute(String attributeType) throws InvalidAttributeType {
			if (!ACCESS_ID.equals(attributeType)) {
				throw new InvalidAttributeType(attributeType);
			}
			return securityName;
		}

		public Credentials get_mapped_credentials(String mechanism, String realm, Object additionalCriteria)
				throws InvalidAdditionalCriteria, MechanismTypeNotRegistered, RealmNotRegistered {
			if (additionalCriteria != null) {
				throw new InvalidAdditionalCriteria(String.valueOf(additionalCriteria));
			}
			if (mechanism != null && !mechanism.isEmpty()) {
				throw new MechanismTypeNotRegistered(mechanism);
			}
			if (realm != null && !realm.isEmpty()) {
				throw new RealmNotRegistered(realm);
			}
			return is_valid(new IntHolder()) ? new ServerCredentials(securityName) : null;
		}
	}
}
