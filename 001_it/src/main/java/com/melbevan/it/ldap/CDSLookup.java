package com.melbevan.it.ldap;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.LogFactory;

/**
 * This class allows the user to search CDS for first name, last name, and other attributes.
 * <p>When using the CDSLookup class to do a search, attribute value assertions need to be passed to
 * the setSearchCriteria() method, preceded by an '&'.
 * <pre>
 *   CDSLookup cds = new CDSLookup(appUid, password);
 *   String attributes[] = {"ibm-timeLastUnlock", "cn", "mail", "ibm-verificationDates", "uid"}; //String array of attributes
 *   cds.setAttributes(attributes);
 *   cds.setSearchCriteria("(&(mail=a*@example.com)(ibm-timeLastUnlock<=*))");
 *   NamingEnumeration namingEnumeration = cds.search();
 *   ....perform search through result set (see javax.naming.directory.*)
 * </pre><p>
 * 
 * @see LDAPLookup
 *
 */
public class CDSLookup extends LDAPLookup {

    private static final String CLASS_NAME = CDSLookup.class.getName();
    private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

    public static final String DEFAULT_BASEDN = "ou=People,o=Ford,c=US";

    public static final String DEFAULT_CDS_URL = "ldap://ldap-directory.example:389";

    private static final String CDS_APPID_KEY = "uid=";

    private static final String CDS_PRINCIPAL_DN = ", ou=Application Users, ou=Applications, o=Ford, c=US";

    /**
     * This constructor will perform an Anonymous search with the default basedn and the default url.
     * <p>Search through the NamingEnumeration for your first name, last name, or any other attributes
     * against the CDS backend.
     * <p>
     *
     */
    public CDSLookup() throws LDAPLookupException {
        final String METHOD_NAME = "CDSLookup";

        log.entering(CLASS_NAME, METHOD_NAME);
        init(DEFAULT_CDS_URL);
        setBaseDN(DEFAULT_BASEDN);
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * This constructor is able to enter the CDS backend with your authorized appUid and password.
     * <p>
     * 
     * @param appUid
     *            The user id of your application.
     * @param password
     *            The current password assigned to the application user id.
     * @throws LDAPLookupException
     *             &nbsp;
     */
    public CDSLookup(String appUid, String password)
        throws LDAPLookupException {
        final String METHOD_NAME = "CDSLookup(appUid, password)";

        log.entering(CLASS_NAME, METHOD_NAME);

        // The principal is built as "uid=" + appUid + the fixed DN suffix; getAppUserid relies on
        // exactly this shape to recover appUid, so both must change together.
        StringBuffer principalsb = new StringBuffer();
        principalsb.append(CDS_APPID_KEY);
        principalsb.append(appUid);
        principalsb.append(CDS_PRINCIPAL_DN);
        String principal = principalsb.toString();

        // Binding happens inside init, so a bad URL or rejected credentials fail the constructor
        // with LDAPLookupException.
        init(DEFAULT_CDS_URL, principal, password);
        setBaseDN(DEFAULT_BASEDN);
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Returns the appUserId of the application or returns null if not specified.
     * <p>
     * 
     * @return &nbsp;
     */
    public String getAppUserid() {
        final String METHOD_NAME = "getAppUserid";

        log.entering(CLASS_NAME, METHOD_NAME);
        String appUid = null;

        String principal = getPrincipal();
        // Only a principal built by this class starts with the key; anonymous lookups have a null
        // principal and yield null.
        if (principal != null && principal.startsWith(CDS_APPID_KEY)) {
            int endIndex = principal.indexOf(CDS_PRINCIPAL_DN);
            // Takes the text between "uid=" and the DN suffix, e.g. "uid=app1, ou=Application
            // Users, ..." gives "app1". If the suffix is absent, indexOf returns -1 and substring
            // throws.
            appUid = principal.substring(CDS_APPID_KEY.length(), endIndex);
        }

        log.exiting(CLASS_NAME, METHOD_NAME, appUid);

        return appUid;
    }

}
