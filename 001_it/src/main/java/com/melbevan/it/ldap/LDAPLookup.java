package com.melbevan.it.ldap;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

/**
 * This module allows the user to search various fields with included attributes.  Only the
 * attributes passed to <code>setAttributes()</code> are returned by <code>search()</code>.
 * <pre>
 *   LDAPLookup lookup = new LDAPLookup(url, appUid, password);
 *   String attributes[] = {"firstname", "lastname", "phone"}; //String array of attributes
 *   lookup.setAttributes(attributes);
 *   lookup.setSearchCriteria("(|(lastname=a*)(firstname=b*))");
 *   NamingEnumeration namingEnumeration = lookup.search();
 *   ....perform search through result set (see javax.naming.directory.*)
 * </pre><p>
 * @see FEDSLookup
 * @see CDSLookup
 *
 */
public class LDAPLookup {

    private static final String CLASS_NAME = LDAPLookup.class.getName();
    private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

    protected static final String JNDI_FACTORY_CLASS = "com.sun.jndi.ldap.LdapCtxFactory";
    protected String url;
    private String principal;
    private String password;
    /**
     * Created per instance; init sets it to subtree scope, and setAttributes changes it in place.
     */
    protected SearchControls searchControl = new SearchControls();
    protected InitialDirContext ldapConnection;
    private String searchCriteria;
    private String baseDN;
    private NamingEnumeration searchResults;

    /**
     * This constructor will perform an Anonymous search and will set the SearchScope to
     * SUBTREE_SCOPE (see javax.naming.directory.SearchControls).
     * <p>
     * 
     * @param urlName
     *            URL of a directory server.
     * @throws LDAPLookupException
     *             &nbsp;
     */
    public LDAPLookup(String urlName)
        throws LDAPLookupException {
        final String METHOD_NAME = "LDAPLookup(String)";

        log.entering(CLASS_NAME, METHOD_NAME, urlName);
        // Passing a null principal leaves principal and password null, so createConnection binds
        // anonymously.
        init(urlName, null, null);
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * This constructor sets up a connection to your ldap
     * directory with an authorized principal and credential.
     * <p>With this method, your application may connect to any ldap
     * repository such as: CDS, FEDS, or any other LDAP compliant
     * repository.
     * <p>
     * 
     * @param urlName
     *            The url of the ldap repository to
     *            connect to.
     * @param principal
     *            The authorized user id of your application.
     * @param credential
     *            The current password assigned to the application user id.
     * @throws LDAPLookupException
     *             &nbsp;
     */
    public LDAPLookup(String urlName, String principal, String credential)
        throws LDAPLookupException {
        final String METHOD_NAME = "LDAPLookup(String, String, String)";

        log.entering(CLASS_NAME, METHOD_NAME, urlName);
        init(urlName, principal, credential);
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    protected void init(String urlName)
        throws LDAPLookupException {
        final String METHOD_NAME = "init(String)";

        log.entering(CLASS_NAME, METHOD_NAME, urlName);
        init(urlName, null, null);
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    protected void init(String urlName, String principal, String credentials)
        throws LDAPLookupException {
        final String METHOD_NAME = "init(String, String, String)";

        log.entering(CLASS_NAME, METHOD_NAME, urlName);

        // Subtree scope is reapplied on every init, overriding any scope set earlier on
        // searchControl.
        searchControl.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // A null principal leaves any earlier credentials in place rather than clearing them.
        if (principal != null) {
            this.principal = principal;
            this.password = credentials;
        }
        // setURL opens the connection, so the principal and password must already be stored at
        // this point.
        setURL(urlName);
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Opens no connection; subclasses must call init before searching.
     */
    protected LDAPLookup() {
        final String METHOD_NAME = "LDAPLookup";

        log.entering(CLASS_NAME, METHOD_NAME);

        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Use this method to set search criteria for the search passed into the
     * search() method.  For example, if you want to perform a search on the
     * CN attribute with a value that begins with "smith", pass in 
     * <code>cn=smith*</code> or <code>(cn=smith*)</code>.
     * <p>Valid Boolean operators include OR (<code>|</code>), AND (<code>&</code>), and NOT (<code>!</code>).
     * There are also wildcard (<code>*</code>) and escape characters <code>\(,)(*</code> to look for
     * search values that contain special characters.
     * <p>Here is another example: <code>(|(cl=360)(|(title=Engineer)(title=Developer)))</code>.  This
     * expression can be broken down to:<br>
     * <p>
     * <ul>
     *   <li>The class has a value of 360 ("360" or "cl=360")</li>
     *   <li>Boolean inclusive OR search filter (<code>|</code></li>
     *     <ul>
     *       <li>The title has a value of Engineer OR</li>
     *       <li>The title has a value of Developer</li>
     *     </ul>
     * </ul>
     * <p>
     *
     * @param searchCriteria
     *            The search criteria for the search that LDAPLookup.search()
     *            is going to preform.
     * @see SearchControls
     */
    public void setSearchCriteria(String searchCriteria) {
        final String METHOD_NAME = "setSearchCriteria";

        log.entering(CLASS_NAME, METHOD_NAME);

        // Input that already starts with "(" is stored as is; otherwise it is wrapped, e.g.
        // "cn=smith*" becomes "(cn=smith*)". A null argument throws NullPointerException.
        if (searchCriteria.startsWith("(")) {
            this.searchCriteria = searchCriteria;
        } else {
            StringBuffer newCriteria = new StringBuffer();
            newCriteria.append("(");
            newCriteria.append(searchCriteria);
            newCriteria.append(")");
            this.searchCriteria = newCriteria.toString();
        }

        log.exiting(CLASS_NAME, METHOD_NAME);

    }

    /**
     * Returns the current search criteria.
     * <p>
     * @return &nbsp;
     */
    public String getSearchCriteria() {
        final String METHOD_NAME = "getSearchCriteria";

        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);

        return searchCriteria;
    }

    /**
     * Pass an array of String objects containing the names of the desired attributes you wish to
     * have returned from the search pass in search criteria of LDAPLookup.search().
     * <pre>
     *   LDAPLookup lookup = new LDAPLookup(url, principal, credentials);
     *   String attributes[] = new String[]{"cn", "mail", "uid"};
     *   lookup.setAttributes(attributes);
     *   lookup.setSearchCriteria("(&(mail=a*)(|(uid=user01)(uid=user02)))");
     *   NamingEnumeration results = lookup.search();
     *   ...search through result object (see javax.naming.directory.SearchResult).
     * </pre>
     * @param attributes
     *            An array of String objects containing the names of the desired 
     *            attributes you wish to have returned from the search pass in 
     *            search criteria.
     * @see javax.naming.directory.DirContext
     * @see javax.naming.directory.SearchResult
     */
    public void setAttributes(String[] attributes) {
        final String METHOD_NAME = "setAttributes";

        log.entering(CLASS_NAME, METHOD_NAME);
        searchControl.setReturningAttributes(attributes);
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * This method will return the attributes that will be returned by the search.
     * <p>
     * @return &nbsp;
     */
    public String[] getAttributes() {
        final String METHOD_NAME = "getAttributes";

        log.entering(CLASS_NAME, METHOD_NAME);
        String[] returnArray = searchControl.getReturningAttributes();
        log.exiting(CLASS_NAME, METHOD_NAME);
        return returnArray;
    }

    /**
     * This method will return the baseDN that the search will commence at.  Please see setBaseDN()
     * for more information.
     * <p>
     * @return &nbsp;
     */
    public String getBaseDN() {
        final String METHOD_NAME = "getBaseDN";

        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return baseDN;
    }

    /**
    * Sets the baseDN for the search(). Search commences at the entry named by the
    * base DN and that entry's descendants. For example, if you set the base distinguished name to:
    * <tt>c=US, o=Ford, ou=People</tt>, and the the search criteria is <tt>cn=smith*</tt>, you 
    * will get all entries and their attributes matched by the search criteria under <tt>c=US, 
    * o=Ford, ou=People</tt>, e.g.:
    * <pre>
    *  LDAPLookup lookup = new LDAPLookup(url, principal, credential);
    *  String dn = "c=US, o=Ford, ou=People";
    *  lookup.setBaseDN(dn);
    *  lookup.setSearchCriteria("cn=smith*");
    *  lookup.search();
    *
    *
    * </pre><p>
    * @param baseDN The base distinguished name path.
    */
    public void setBaseDN(String baseDN) {
        final String METHOD_NAME = "setBaseDN";

        log.entering(CLASS_NAME, METHOD_NAME);
        this.baseDN = baseDN;
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * LDAPLookup will open a new connection if the url is different from the
     * one that is already bound to the lookup object. In addition, the prior ldap connection would be
     * closed.
     * <p>
     * @param newURL
     *            &nbsp;
     * @throws LDAPLookupException
     *             &nbsp;
     */
    public void setURL(String newURL)
        throws LDAPLookupException {
        final String METHOD_NAME = "setURL";

        log.entering(CLASS_NAME, METHOD_NAME);
        // Rejected before any state changes, so the current url and connection are kept.
        if (newURL == null || newURL.equals("")) {

            String msg = "The URL string is a required parameter for method setURL";
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);

            // throw exception
            LDAPLookupException lle = new LDAPLookupException(msg);

            log.throwing(CLASS_NAME, METHOD_NAME, lle);
            throw lle;
        }

        try {
            // A first URL connects without closing anything. A changed URL, or a missing
            // connection, closes the old one first. The same URL with a live connection does
            // nothing.
            if (url == null) {
                url = newURL;
                createConnection();
            } else if (!url.equals(newURL) || ldapConnection == null) {
                closeConnection();
                url = newURL;
                createConnection();
            }

        } catch (LDAPLookupException ex) {
            // clean up bad connection
            url = null;
            log.throwing(CLASS_NAME, METHOD_NAME, ex);

            throw ex;
        }

        log.exiting(CLASS_NAME, METHOD_NAME);

    }

    /**
     * Returns the current url to which LDAPLookup is bound.
     * <p>
     * @return &nbsp;
     */
    public String getURL() {
        final String METHOD_NAME = "getURL";

        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return url;
    }

    /**
     * Returns the principal used to bind, or null if not specified.
     * <p>
     * @return &nbsp;
     */
    public String getPrincipal() {
        final String METHOD_NAME = "getPrincipal";

        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return principal;
    }

    /**
     * Retrieves a NamingEnumeration through the specified search criteria.
     * It is up to the client to clean up NamingEnumeration once the search is through,
     * or close the connection by calling LDAPLookup.closeConnection().
     * <p>
     * @return &nbsp;
     * @exception LDAPLookupException
     *                &nbsp;
     */
    public NamingEnumeration search()
        throws LDAPLookupException {
        final String METHOD_NAME = "search";

        log.entering(CLASS_NAME, METHOD_NAME);

        // Both checks run before any connection is made, so misuse fails without network traffic.
        if (searchCriteria == null || searchCriteria.equals("")) {
            String msg = "The method setSearchCriteria(String) must be called before calling search().";
            log.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, msg);

            // throw Exception
            LDAPLookupException lle = new LDAPLookupException(msg);

            log.throwing(CLASS_NAME, METHOD_NAME, lle);
            throw lle;
        }
        if (baseDN == null || baseDN.equals("")) {
            String msg = "The method setBaseDN(String) must be called before calling search().";
            log.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, msg);

            // throw Exception
            LDAPLookupException lle = new LDAPLookupException(msg);

            log.throwing(CLASS_NAME, METHOD_NAME, lle);
            throw lle;
        }

        // initiate ldap connection
        if (ldapConnection == null) {
            createConnection();
        }

        try {
            // Stores and returns a live enumeration tied to this connection; closing the
            // connection can end its iteration early.
            searchResults =
                    ldapConnection.search(baseDN, searchCriteria, searchControl);

        } catch (NamingException e) {
            String msg = "Error when performing LDAPLookup.search()";

            LDAPLookupException lle = new LDAPLookupException(msg, e);

            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg, e);
            log.throwing(CLASS_NAME, METHOD_NAME, lle);
            throw lle;
        }

        log.exiting(CLASS_NAME, METHOD_NAME);

        return searchResults;
    }

    protected void createConnection()
        throws LDAPLookupException {
        final String METHOD_NAME = "createConnection";

        log.entering(CLASS_NAME, METHOD_NAME);

        // Replacing the context closes the previous one first so it is not left open.
        if (ldapConnection != null) {
            closeConnection();
        }

        // A failed setURL leaves no url to connect to.
        if (url == null) {
            throw new LDAPLookupException("The method setURL(String) must succeed before connecting.");
        }

        Properties properties = new Properties();
        properties.setProperty(Context.PROVIDER_URL, url);
        properties.setProperty(Context.INITIAL_CONTEXT_FACTORY, JNDI_FACTORY_CLASS);

        // Simple authentication is used only when a principal was given; otherwise the bind is
        // anonymous.
        if (principal != null) {
            properties.put(Context.SECURITY_AUTHENTICATION, "simple");
            properties.put(Context.SECURITY_PRINCIPAL, principal);
            properties.put(Context.SECURITY_CREDENTIALS, password);
        }

        try {
            ldapConnection = new InitialDirContext(properties);

        } catch (NamingException ne) {

            // Leaves ldapConnection null so that search and setURL try again later.
            ldapConnection = null;
            StringBuffer msg = new StringBuffer();
            msg.append("Could not establish connection to ldap directory [");
            msg.append(url);
            msg.append("]");

            LDAPLookupException le = new LDAPLookupException(msg.toString(), ne);

            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString(), ne);
            log.throwing(CLASS_NAME, METHOD_NAME, le);
            throw le;
        }

        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Closes the connection to the backend DirContext
     * (see javax.naming.directory.DirContext) managed by this
     * LDAPLookup object.
     */
    public void closeConnection() {
        final String METHOD_NAME = "closeConnection";

        log.entering(CLASS_NAME, METHOD_NAME);

        if (ldapConnection != null) {
            try {

                ldapConnection.close();
                // Cleared only after a successful close; if close throws, the reference is kept.
                ldapConnection = null;

            } catch (NamingException ne) {
                // we do not throw exception for this
                // we could be in situation where connection is closed
                // prior to the expiration of NamingEnumeration
                // when LDAPLookup.closeConnection() is called
                // log WARNING level message
                StringBuffer msg = new StringBuffer();
                msg.append("Could not close connection to ldap directory [");
                msg.append(url);
                msg.append("]");
                log.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, msg.toString(), ne);
            }
        }

        log.exiting(CLASS_NAME, METHOD_NAME);
    }

}
