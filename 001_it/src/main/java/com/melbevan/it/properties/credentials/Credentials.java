package com.melbevan.it.properties.credentials;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.LogFactory;

/**
 * This class defines a basic id/password credentials pair.
 * Login ids and passwords are commonly used credentials for
 * accessing secured resources.
 * @see CredentialsManager
 * @see CredentialsContext
 */
public class Credentials {
    
    // The credentials login id
    private String id;
    // The credentials password
    private String password;
    
    // API Logging static constants.
    private static final String CLASS_NAME = Credentials.class.getName();
    private static final ILogger log = LogFactory.getInstance().
            getLogger(CLASS_NAME);

    /**
     * Constructs a Credential object with the specified
     * id and password.
     * @param id  the login id for this credentials set.
     * @param password  corresponding password to the login id for this pair.
     */
    public Credentials(String id, String password){
         final String METHOD_NAME = "Credentials";
         log.entering(CLASS_NAME, METHOD_NAME);
        this.id = id;
        this.password = password;
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Access the login id for this credential pair.
     * @return the login id for this pair.
     */
    public String getId() {
    	 final String METHOD_NAME = "getId";
         log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME, id);
        return this.id;
    }


    /**
     * Access the password for this credential pair.
     * @return the password for this pair.
     */
    public String getPassword() {
    	final String METHOD_NAME = "getPassword";
        log.entering(CLASS_NAME, METHOD_NAME);
		 //****************************************************
	     // *** DO NOT LOG THIS FOR ANY LEVEL!!! ***
	     //****************************************************
        final String displayValue = "value of this.password";
        log.exiting(CLASS_NAME, METHOD_NAME, displayValue);
        return this.password;
    }
    
    /**
     * Generates a string representation of this Credentials instance.
     * 
     * @return  our string representation, with confidential information
     *          suppressed.
     */
    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        // The id is printed as is. Only the password is masked, so this string is safe to log
        // through the exit tracing in CredentialsManager.
        buffer.append("id=").append(id);
        buffer.append(", password=<suppressed>");
        final String displayValue = buffer.toString();
        return displayValue;
    }
}
