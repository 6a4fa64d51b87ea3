package com.melbevan.it.security.websphere;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;
import com.ibm.IExtendedSecurity.InvalidAdditionalCriteria;
import com.ibm.IExtendedSecurity.MechanismTypeNotRegistered;
import com.ibm.IExtendedSecurity.RealmNotRegistered;
import com.ibm.IExtendedSecurity.UnknownMapping;

import org.omg.CORBA.IntHolder;
import org.omg.Security.DuplicateAttributeType;
import org.omg.Security.InvalidAttributeType;
import org.omg.Security.InvalidCredentialType;
import org.omg.SecurityLevel2.Credentials;
import org.omg.SecurityLevel2.CredentialsOperations;
import org.omg.SecurityLevel2.LoginFailed;

/**
 * This class is the server-side authenticator class for Websphere.  It provides
 * the methods that can perform authentication using SecurityCurrent credentials.
 * 
 * It also provides methods to obtain relevant information concerning the current
 * user.
 * 
 * To use this class, clients follow this general outline:
 * <code>
 * 		ServerSideAuthenticator usmht = null;
 * 		String server_userid = "";
 * 		String server_passwd = "";
 * 
 * 		try {
 * 			usmht = new ServerSideAuthenticator();
 * 			usmht.serverLogin(server_userid, server_passwd);
 * 		}
 * 		catch (SecurityAuthenticationException ex1) {
 * 			// get exception message and print it out
 * 		}
 * 
 * 		// retrieve the user id that has been authenticated in the 
 * 		// lines above.
 * 		String user = usmht.getCurrentUserName();
 * </code>
 */
public class ServerSideAuthenticator extends LoginHelper
{
	// saves the invocation credentials (i.e., the server-side credentials) 
	Credentials invocCredentials;

	// stores the currently authenticated credentials (i.e., the user's credentials)
	Credentials currCredentials;
	
    private static final String CLASS_NAME = ServerSideAuthenticator.class.getName();
    
    private static ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);
    
    /**
     * Constructor method for ServerSideAuthenticator.  The Credentials for the
     * active server-side login are retrieved and saved for later reinstatement
     * after attempted log-ins of specific users.
     * 
     * @throws IllegalStateException
     * @throws SecurityAuthenticationException
     */
    public ServerSideAuthenticator() throws IllegalStateException, SecurityAuthenticationException 
    {
        log.entering(CLASS_NAME, "ServerSideAuthenticator");
        try {
	 			// The invocation credentials i.e., server-side credentials are obtained;
				// as soon as the ServerSideAuthenticator object is instantiated.  This
				// allows for the invocation credentials to be re-instated when needed!
				invocCredentials = getInvocationCredentials();
				// Until a user logs in, getCurrentUserName reports the server identity.
				currCredentials = invocCredentials;
	  		}
	  	catch (InvalidCredentialType ex) {
	  		log.throwing(CLASS_NAME, "ServerSideAuthenticator", ex);
	  		// A failure to read the server credentials turns into an unchecked exception, so
	  		// construction fails and no half-built authenticator is left behind.
	  		throw new IllegalStateException(ex.getMessage());
	  		}
        	log.exiting(CLASS_NAME, "ServerSideAuthenticator");
    } // end constructor

	/**
	 * This method authenticates the user specified by the parameters, server-side.
	 * No authorization checks are done during this authentication.
	 * 
	 * The invocation credentials, saved by the constructor method, is reinstated
	 * if the server-side authentication fails.
	 *
	 * @param	userid	A corporate network id.
	 * @param	password	The password belonging to the user.
	 */
	public void serverLogin(String userid, String password)
		throws SecurityAuthenticationException 
	{
      log.entering(CLASS_NAME, "serverLogin");

		try {
				// Log-in the userid and password that is sent into this method.
				Credentials credentials = 
	                  login(userid, password, true);

				// If authentication failed, put back the server-side credentials.
	            if (credentials == null) {
					// The server-side credentials are put back before throwing, so a failed user
					// login never leaves the thread running with the failed login's state.
					setInvocationCredentials(invocCredentials);
					String invocUserName = getUserName(invocCredentials);
					SecurityAuthenticationException exp = 
						new SecurityAuthenticationException(
							"serverLogin failed - Authentication FAILED for userid "
								+ userid + ". Reset Invocation credentials to "
								+ invocUserName);
					log.throwing(CLASS_NAME, "serverLogin", exp);
					throw exp;
	            }

	            // A login can return credentials that are present but not valid; this case is
	            // rejected the same way as a failed login.
	            if (!credentials.is_valid(new IntHolder(0))) {
					setInvocationCredentials(invocCredentials);
					String invocUserName = getUserName(invocCredentials);
					SecurityAuthenticationException exp =
						new SecurityAuthenticationException(
							"serverLogin failed - Invalid credentials for userid "
								+ userid + ". Reset Invocation credentials to "
								+ invocUserName);
					log.throwing(CLASS_NAME, "serverLogin", exp);
                  throw exp;
	            }
				
				// Update instance field to reflect user's credentials.
				currCredentials = credentials;
	           }
	 	  catch (SecurityAuthenticationException sae) {
	 	  		// rethrow the exception as a SecurityAuthenticationException.
	 	  		throw sae;
	 		  } catch (Exception e) {
	 		  		SecurityAuthenticationException exp = 
						new SecurityAuthenticationException(
							"serverLogin FAILED for userid " + userid, e);
					log.throwing(CLASS_NAME, "serverLogin", exp);
	 		  		throw exp;
	           }
      				
	  		log.exiting(CLASS_NAME, "serverLogin");
	} // end serverLogin(String, String)

	/**
	 * Returns the authenticated userid.
	 * 
	 * @return	the user name for the current credentials.
	 */
	public String getCurrentUserName() {
		// Returns "" rather than null when there are no credentials or the name attributes cannot
		// be read.
		String userName = "";
		
		try {
			if (currCredentials != null) {
				userName = getUserName(currCredentials);
			} 
		} catch (DuplicateAttributeType da) {
		} catch (InvalidAttributeType ia) {
		}
		return userName;
	} // end getCurrentUserName()

	/**
	 * With force_authn set, extended credentials are mapped, and a null mapping is taken to mean
	 * the authentication failed. Other credential types are returned unmapped.
	 */
	private Credentials login(String userid, String password, boolean force_authn)
		throws LoginFailed, RealmNotRegistered, UnknownMapping, MechanismTypeNotRegistered, InvalidAdditionalCriteria
	{
		log.entering(CLASS_NAME, "login");
		Credentials creds = super.login(userid, password);

		Credentials mapCreds = creds;

		// When forced, map the credentials obtained from the login; a null
		// mapping means authentication failed.
		if (force_authn &&
			creds instanceof com.ibm.IExtendedSecurity.Credentials) 
		{
			// The arguments null, "" and null are passed to get_mapped_credentials as they stand.
			mapCreds =
				((com.ibm.IExtendedSecurity.Credentials)creds).get_mapped_credentials(
					null,
					"",
					null);
			if (mapCreds == null) {
                String msg = "Authentication FAILED for: " + userid;
                log.logp(Level.FINER, CLASS_NAME, "login", msg);
			}
			else {
	            String msg = "Authentication SUCCESSFUL for: " + userid;
	            log.logp(Level.FINER, CLASS_NAME, "login", msg);
			}
		}
      
   	  	log.exiting(CLASS_NAME, "login");
		return (mapCreds);
	} //end login(String, String, boolean)
}
