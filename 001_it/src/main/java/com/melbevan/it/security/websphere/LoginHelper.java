package com.melbevan.it.security.websphere;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.LogFactory;
import com.ibm.ws.security.SecurityCurrent;

import org.omg.Security.DuplicateAttributeType;
import org.omg.Security.InvalidAttributeType;
import org.omg.Security.InvalidCredentialType;
import org.omg.SecurityLevel2.Credentials;
import org.omg.SecurityLevel2.LoginFailed;

/**
 * Logs users in through the server's security service and reads and sets the
 * invocation credentials of the current thread.
 * 
 * @see ServerSideAuthenticator
 */
public class LoginHelper
{
	private static final String CLASS_NAME = LoginHelper.class.getName();

	/**
	 * One logger serves all instances. It is created when the class loads.
	 */
	private static ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

	/**
	 * Returns the credentials that calls from this thread now run under; before any login
	 * these are the server's own.
	 * 
	 * @return	the invocation credentials.
	 * @throws	InvalidCredentialType	if the server has no invocation credentials to give.
	 */
	public Credentials getInvocationCredentials() throws InvalidCredentialType
	{
		log.entering(CLASS_NAME, "getInvocationCredentials");
		// This only reads the credentials. Nothing here changes what the thread runs under.
		Credentials credentials = SecurityCurrent.getInvocationCredentials();
		log.exiting(CLASS_NAME, "getInvocationCredentials");
		return credentials;
	}

	/**
	 * Puts the given credentials in force for the calls from this thread.
	 * 
	 * @param	credentials	the credentials to run under.
	 */
	public void setInvocationCredentials(Credentials credentials)
	{
		log.entering(CLASS_NAME, "setInvocationCredentials");
		SecurityCurrent.setInvocationCredentials(credentials);
		log.exiting(CLASS_NAME, "setInvocationCredentials");
	}

	/**
	 * Returns the name of the identity the credentials carry.
	 * 
	 * @param	credentials	the credentials to read.
	 * @return	the user name.
	 */
	public String getUserName(Credentials credentials)
		throws DuplicateAttributeType, InvalidAttributeType
	{
		// This reads the ACCESS_ID attribute of the credentials. The attribute exceptions are
		// passed on to the caller.
		return credentials.get_attribute(SecurityCurrent.ACCESS_ID);
	}

	/**
	 * Authenticates the user with the server's security service and puts the user's
	 * credentials in force for the calls from this thread.
	 * 
	 * @param	userid	the user to log in.
	 * @param	password	the user's password.
	 * @return	the user's credentials, or null if the user is unknown or the password is wrong
	 * 			or empty; the invocation credentials are then left as they were.
	 */
	public Credentials login(String userid, String password)
	{
		log.entering(CLASS_NAME, "login");
		Credentials credentials;
		try
		{
			// Only LoginFailed is caught. Any other exception passes on without the exiting
			// record.
			credentials = SecurityCurrent.login(userid, password);
		}
		catch (LoginFailed e)
		{
			// The exiting record is still written on failure, so each entering record has a
			// matching exiting one.
			log.exiting(CLASS_NAME, "login");
			return null;
		}
		// The credentials are set only after login succeeds. A failed login leaves the thread's
		// credentials unchanged.
		SecurityCurrent.setInvocationCredentials(credentials);
		log.exiting(CLASS_NAME, "login");
		return credentials;
	}
}
