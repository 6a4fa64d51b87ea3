/*
 * Authorizes one user against the SimpleAuthorizationGroup property group in the shared
 * PropertyManager, where a child group named by the lowercased user id maps resource ids to a
 * single privilege string. setUserId must be called before either isAuthorized method, since both
 * read userId. The two-argument check needs the stored privilege to equal the requested one
 * exactly, the one-argument check needs only that some value is stored, and any PropertyException
 * from the lookups is logged and treated as a denial.
 */
package com.melbevan.it.security.plugins;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;
import com.melbevan.it.properties.PropertyException;
import com.melbevan.it.properties.PropertyGroup;
import com.melbevan.it.properties.PropertyManager;

/**
 * The SimpleAuthorizationProvider is used to provide a basic authorization scheme
 * based on the userId and returns a boolean value based on privileges.
 *
 */
public class SimpleAuthorizationProvider extends AbstractAuthorizationProvider
{
  /** Used to specify the name of this class when logging. */
  private static final String CLASS_NAME = SimpleAuthorizationProvider.class.getName();

  private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

    /**
     * Top-level group holding one child group per user, keyed by lowercased user id.
     */
    public static final String SIMPLE_AUTHORIZATION_GROUP = "SimpleAuthorizationGroup";
    public static final String SIMPLE_AUTH_GROUPS = "fjf/simple_auth_groups.xml";
    
    /**
     * Per-instance user; both isAuthorized methods call toLowerCase on it.
     */
    private String userId = null;
    
    public SimpleAuthorizationProvider() {
        super();
        final String METHOD_NAME = "SimpleAuthorizationProvider";
            log.entering(CLASS_NAME, METHOD_NAME);
            
            // no operations
            
            log.exiting(CLASS_NAME, METHOD_NAME);
            
    }
    
    /**
     * @param resourceID
     * @param privilege
     * @return True if the user's configured value for the resource equals the privilege. Otherwise false is returned.
     */
    public boolean isAuthorized(String resourceID, String privilege) {
        final String METHOD_NAME = "isAuthorized(String, String)";
        
        log.entering(CLASS_NAME, METHOD_NAME);
        
        boolean authorized = false;
        
        try {
            PropertyManager pm = PropertyManager.getInstance();
            PropertyGroup pg = pm.getGroup(SIMPLE_AUTHORIZATION_GROUP);
            
            // A user id of JSmith is looked up as the child group jsmith.
            PropertyGroup userGroup = pg.getGroup(userId.toLowerCase());
            // A null default means a resource with no entry for the user reads as not authorized.
            String value = userGroup.getString(resourceID, null);

            if (value != null) {
                // Exact, case-sensitive match against one stored value per resource: a stored
                // update grants update but not read.
                authorized = value.equals(privilege);
            } else {
                authorized = false;
            }
        } catch( PropertyException e ) {
            // Lookup failures are logged with the user and resource and reported as not authorized
            // instead of being thrown.
            StringBuffer msg = new StringBuffer();

            msg.append("PropertyException occurred while processing property group '");
            msg.append(SIMPLE_AUTHORIZATION_GROUP);
            msg.append("' for user: [");
            msg.append(userId);
            msg.append("] on resourceId: [");
            msg.append(resourceID);
            msg.append("]. Error: ");
            msg.append(e.toString());

            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
            
            authorized = false;
        }

        log.exiting(CLASS_NAME, METHOD_NAME);
        
        return authorized;
    }
    
    /**
     * @param resourceID
     * @return True if the user has any value configured for the resource. Otherwise false is returned.
     */
    public boolean isAuthorized(String resourceID) throws AuthorizationException {
        final String METHOD_NAME = "isAuthorized(String)";
        
        log.entering(CLASS_NAME, METHOD_NAME);
        
        boolean authorized = false;
        
        try {
            PropertyManager pm = PropertyManager.getInstance();
            PropertyGroup pg = pm.getGroup(SIMPLE_AUTHORIZATION_GROUP);
        
            PropertyGroup userGroup = pg.getGroup(userId.toLowerCase());
            String value = userGroup.getString(resourceID, null);
        
            if(value != null) {
                // Any stored value grants access here, whatever privilege it names; for example a
                // stored read still returns true.
                authorized = true;
            } else {
                authorized = false;
            }
        } catch( PropertyException e ) {
            // Although the method declares AuthorizationException, a PropertyException is logged
            // and turned into false, as in the two-argument form.
            StringBuffer msg = new StringBuffer();

            msg.append("PropertyException occurred while processing property group '");
            msg.append(SIMPLE_AUTHORIZATION_GROUP);
            msg.append("' for user: [");
            msg.append(userId);
            msg.append("] on resourceId: [");
            msg.append(resourceID);
            msg.append("]. Error: ");
            msg.append(e.toString());

            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
            authorized = false;
        }
        
        log.exiting(CLASS_NAME, METHOD_NAME);
        
        return authorized;
    }
    
    public String getUserId() {
        final String METHOD_NAME = "getUserId";
            log.entering(CLASS_NAME, METHOD_NAME);
            
            // no operations

            log.exiting(CLASS_NAME, METHOD_NAME);
            
            return userId;
    }
    
    public void setUserId(String userId) {
        final String METHOD_NAME = "setUserId";
            log.entering(CLASS_NAME, METHOD_NAME);

            log.exiting(CLASS_NAME, METHOD_NAME);
            
            // Only stored; no lookup happens until isAuthorized is called.
            this.userId = userId;
    }
    
}//end class SimpleAuthorizationProvider
