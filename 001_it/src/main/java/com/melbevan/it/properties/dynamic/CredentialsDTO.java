package com.melbevan.it.properties.dynamic;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;

import java.io.Serializable;
import java.util.Objects;

/**
 * The object that is responsible for delivering credentials into the 
 * DynamicPropertyResource.
 *
 */
public class CredentialsDTO implements Serializable {

	private static final String CLASS_NAME = CredentialsDTO.class.getName();
	private final static ILogger log =
		LogFactory.getInstance().getLogger(CLASS_NAME);

	/* User ID */
	private String userId = null;

	/* password */
	private String password = null;
	
	/**
	 * Delegates to the two-argument constructor, so both fields stay null and the setters'
	 * trimming applies to every construction path.
	 */
	public CredentialsDTO() {
		this(null,null);
		final String METHOD_NAME = "CredentialsDTO()";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * Values go through the setters so user ID and password are trimmed here exactly as on later
	 * updates.
	 */
	public CredentialsDTO(final String userId, final String password) {
		final String METHOD_NAME = "CredentialsDTO(String,String)";
		log.entering(CLASS_NAME, METHOD_NAME);
		setUserId(userId);
		setPassword(password);
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Returns the UserId associated with this CredentialsDTO object.
	 * @return the User ID for this Credentials
	 */
	public String getUserId() {
		final String METHOD_NAME = "getUserId";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return userId;
	}

	/**
	 * Sets a UserId for this CredentialsDTO object.
	 * 
	 * @param userId the User ID for this Credentials
	 */
	public void setUserId(String userId) {
		final String METHOD_NAME = "setUserId";
		log.entering(CLASS_NAME, METHOD_NAME);
		// Null is stored as null; any other value loses leading and trailing whitespace, so " bob
		// " and "bob" are stored alike.
		if (userId != null) {
			userId = userId.trim();
		}
		this.userId = userId;
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Returns the password associated with this CredentialsDTO object.
	 * 
	 * @return the password for this Credentials
	 */
	public String getPassword() {
		final String METHOD_NAME = "getPassword";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return password;
	}

	/**
	 * Sets a Password for this CredentialsDTO object.
	 * 
	 * @param password the password for this Credentials
	 */
	public void setPassword(String password) {
		final String METHOD_NAME = "setPassword";
		log.entering(CLASS_NAME, METHOD_NAME);
		// Same rule as the user ID: null stays null, other values are trimmed before storing.
		if (password != null) {
			password = password.trim();
		}
		this.password = password;
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Compares two objects for equality.  A ClassCastException is thrown if 
	 * the <code>credsObj</code> is not a CredentialsDTO
	 * 
	 * @param credsObj a CredentialsDTO object
	 * @return true if two objects are equal
	 */
	public boolean equals(final Object credsObj) {
		final String METHOD_NAME = "equals";
		log.entering(CLASS_NAME, METHOD_NAME);
		// Any argument that is not a CredentialsDTO, null included, gets a ClassCastException
		// instead of false.
		if (!(credsObj instanceof CredentialsDTO)) {
			final String msg = "Cannot compare a CredentialsDTO" +
							 " object with a non-CredentialsDTO object!";
			final ClassCastException exp = new ClassCastException(msg);
			/* LOG, THEN THROW */
			log.throwing(CLASS_NAME, METHOD_NAME, exp);
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
			throw exp;
		}
		
		final CredentialsDTO creds = (CredentialsDTO)credsObj;
		// Null-safe, so a null user ID or password equals only null.
		final boolean isUserIdsEqual = Objects.equals(getUserId(), creds.getUserId());
		final boolean isPasswordsEqual = Objects.equals(getPassword(), creds.getPassword());
		// Both the user ID and the password must match; hashCode is not overridden to agree with
		// this.
		final boolean isEqual = (isUserIdsEqual&&isPasswordsEqual) ? true : false;
		
		log.exiting(CLASS_NAME, METHOD_NAME);
		return isEqual;
	}
	
}// END CLASS CredentialsDTO
