package com.melbevan.it.security.plugins;

/**
 * The methods in this interface determine a user's specific authorization privileges.  
 * The <code>isAuthorized(String)</code> method may be used when privileges
 * are not specified. The <code>isAuthorized(String, String, DataConditions)</code>
 * and <code>isAuthorized(String, DataConditions)</code> methods extend the 
 * behavior of <code>isAuthorized(String, String)</code> and <code>isAuthorized(String)</code>,
 * allowing the caller to supply arbitrary authorization filters.
 *
 * @see com.melbevan.it.security.plugins.DataConditions
 *
 */
public interface AuthorizationProvider
{
    /**
     * Standard privilege strings. SimpleAuthorizationProvider compares privileges with equals, so
     * case must match exactly: "Read" does not grant "read".
     */
    public static final String READ_PRIVILEGE = "read";    
    public static final String UPDATE_PRIVILEGE = "update";
    public static final String CREATE_PRIVILEGE = "create";
    public static final String DELETE_PRIVILEGE = "delete";
    public static final String EXECUTE_PRIVILEGE = "execute";
    
    /**
     * Determine if a user has access to a particular resource.
     *
     * @param resourceID The ID assigned to this resource
     * @param privilege The string that indicates the level of access requested
     *
     * @return <code>true</code> if the user is authorized; <code>false</code> 
     * otherwise.
     * 
     * @throws AuthorizationException If an error occurs while checking the user's authorization.
     */
    public boolean isAuthorized(String resourceID, String privilege) throws AuthorizationException;
    
    /**
     * Determine if a user has access to a particular resource.
     *
     * @param resourceID The ID assigned to this resource
     * @param privilege The string that indicates the level of access requested
     * @param conditions Filters that must be met when checking authorization
     *
     * @return <code>true</code> if the user is authorized; <code>false</code> 
     * otherwise.
     * 
     * @throws AuthorizationException If an error occurs while checking the user's authorization.
     *
     * @see com.melbevan.it.security.plugins.DataConditions
     */
    public boolean isAuthorized(String resourceID, String privilege, DataConditions conditions) throws AuthorizationException;
    
    /**
     * Determine if a user has access to a particular resource.
     *
     * @param resourceID The ID assigned to this resource
     *
     * @return <code>true</code> if the user is authorized; <code>false</code> 
     * otherwise.
     * 
     * @throws AuthorizationException If an error occurs while checking the user's authorization.
     */
    public boolean isAuthorized(String resourceID) throws AuthorizationException;
    
    
    /**
     * Determine if a user has access to a particular resource.
     *
     * @param resourceID The ID assigned to this resource
     * @param conditions Filters that must be met when checking authorization
     *
     * @return <code>true</code> if the user is authorized; <code>false</code> 
     * otherwise.
     * 
     * @throws AuthorizationException If an error occurs while checking the user's authorization.
     *
     * @see com.melbevan.it.security.plugins.DataConditions
     */
    public boolean isAuthorized(String resourceID, DataConditions conditions) throws AuthorizationException;

}//end interface AuthorizationProvider
