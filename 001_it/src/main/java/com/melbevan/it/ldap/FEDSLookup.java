package com.melbevan.it.ldap;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;

/**
 * This class sets up a connection to the Enterprise Directory Server using an optional
 * <em>environment</em> parameter.  One of the following string values can be used: 
 * <code>DESKTOP</code>, <code>DEV</code>, <code>QA</code>, <code>EDU</code>, or <code>PROD</code>.  
 * <p>The environment property can also be set using the following system property:
 * <code>DEPLOYED_ENVIRONMENT</code>. If no environment property is specified, the 
 * default of <code>DEV</code> will be used.
 * <pre>    System.setProperty("DEPLOYED_ENVIRONMENT", "QA");</pre>
 * <p>This class allows a user to search various fields with included attributes.  Only the
 * attributes passed to <code>setAttributes()</code> are returned by <code>search()</code>.
 * <pre>
 *   FEDSLookup fed = new FEDSLookup(appUid, password);
 *   String attributes[] = {"firstname", "lastname", "phone"}; //String array of attributes
 *   fed.setAttributes(attributes);
 *   fed.setSearchCriteria("(|(lastname=a*)(firstname=b*))");
 *   NamingEnumeration namingEnumeration = fed.search();
 *   ....perform search through result set (see javax.naming.directory.*)
 * </pre>
 * <p>
 *
 */

public class FEDSLookup extends LDAPLookup {

    public static final String ENV_DEV = "DEV";
    public static final String ENV_QA = "QA";
    public static final String ENV_EDU = "EDU";
    public static final String ENV_PROD = "PROD";
    public static final String ENV_DESKTOP = "DESKTOP";

    public static final String ENVIRONMENT_SYSTEM_PROPERTY = "DEPLOYED_ENVIRONMENT";

    public static final String URL_DEV = "ldap://ldap-dev.example:389";
    public static final String URL_QA = "ldap://ldap-qa.example:10983";
    public static final String URL_PROD = "ldap://ldap-prod.example:389";

    public static final String DEFAULT_BASEDN = "ou=People,o=Ford,c=US";

    private static final String CLASS_NAME = FEDSLookup.class.getName();
    private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

    private static final String FEDS_APPID_KEY = "uid=";

    private static final String FEDS_PRINCIPAL_DN = ", ou=Application Users, ou=Applications, o=Ford, c=US";
    
    /**
     * Recorded by determineURL(String) before the name is validated, so it holds the raw value as
     * passed, in its original case.
     */
    private String environment;

    /**
     * This constructor sets up an anonymous connection to the 
     * Enterprise Directory Server using the environment from the system property,
     * or DEV if none is set.
     * <p>
     *
     * @throws LDAPLookupException
     *            &nbsp;
     */
    public FEDSLookup()
        throws LDAPLookupException {
        final String METHOD_NAME = "FEDSLookup()";

        log.entering(CLASS_NAME, METHOD_NAME);

        // Reads DEPLOYED_ENVIRONMENT, falling back to DEV with a warning when it is unset or
        // empty.
        String url = determineURL();
        init(url);
        setBaseDN(DEFAULT_BASEDN);


        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * This constructor allows the user to set up a connection to the 
     * Enterprise Directory Server (FEDS) against a valid environment.
     * <p>The valid string values enforced through this constructor include:
     * DESKTOP, DEV, QA, EDU, or PROD.
     * 
     * @param environment
     *            The environment to sign on to FEDS.
     * @throws LDAPLookupException
     *             &nbsp;
     */
    public FEDSLookup(String environment)
        throws LDAPLookupException {
        final String METHOD_NAME = "FEDSLookup(environment)";

        log.entering(CLASS_NAME, METHOD_NAME);

        // An unknown environment throws here, before any connection attempt.
        String url = determineURL(environment);
        init(url);
        setBaseDN(DEFAULT_BASEDN);

        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * This constructor sets up a connection to the FEDS backend using your
     * authorized appUid and password. The environment is taken from the
     * system property, or DEV if none is set.
     * <p>
     * 
     * @param appUid
     *            The user id of your application.
     * @param password
     *            The current password assigned to the application user id.
     * @throws LDAPLookupException
     *             &nbsp;
     */
    public FEDSLookup(String appUid, String password)
        throws LDAPLookupException {
        final String METHOD_NAME = "FEDSLookup(appUid, password)";

        log.entering(CLASS_NAME, METHOD_NAME);

        String url = determineURL();

        // Same "uid=" + appUid + suffix shape that getAppUserid parses back; keep them in step.
        StringBuffer principalsb = new StringBuffer();
        principalsb.append(FEDS_APPID_KEY);
        principalsb.append(appUid);
        principalsb.append(FEDS_PRINCIPAL_DN);
        String principal = principalsb.toString();

        // init binds immediately, so authentication failures surface from the constructor.
        init(url, principal, password);
        setBaseDN(DEFAULT_BASEDN);

        log.exiting(CLASS_NAME, METHOD_NAME);

    }

    /**
     * This constructor sets up a connection to the FEDS backend using your
     * authorized appUid and password.
     * <p>Valid values for environemnt are: DESKTOP, DEV, QA, EDU, or PROD.  
     * <p>
     * 
     * @param environment
     *            The environment to sign on to FEDS.
     * @param appUid
     *            The user id of your application.
     * @param password
     *            The current password assigned to the application user id.
     * @throws LDAPLookupException
     *             &nbsp;
     */
    public FEDSLookup(String environment, String appUid, String password)
        throws LDAPLookupException {
        final String METHOD_NAME = "FEDSLookup(environment, appUid, password)";

        log.entering(CLASS_NAME, METHOD_NAME);

        String url = determineURL(environment);

        StringBuffer principalsb = new StringBuffer();
        principalsb.append(FEDS_APPID_KEY);
        principalsb.append(appUid);
        principalsb.append(FEDS_PRINCIPAL_DN);
        String principal = principalsb.toString();

        init(url, principal, password);
        setBaseDN(DEFAULT_BASEDN);

        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    private String determineURL()
        throws LDAPLookupException {
        final String METHOD_NAME = "determineURL()";

        log.entering(CLASS_NAME, METHOD_NAME);

        String env = System.getProperty(ENVIRONMENT_SYSTEM_PROPERTY);
        // An empty string is treated the same as an unset property rather than being rejected as
        // unknown.
        if (env == null || env.equals("")) {
            StringBuffer msg = new StringBuffer();
            msg.append("No system property found for [");
            msg.append(ENVIRONMENT_SYSTEM_PROPERTY);
            msg.append("]. Defaulting environment to [");
            msg.append(ENV_DEV);
            msg.append(
                "].  A system property should be set to indicate the ");
            msg.append("environment or the application should use the ");
            msg.append("alternate constructor FEDSLookup(environment), ");
            msg.append("which accepts an environment as a parameter.");

            log.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                    msg.toString());
            env = ENV_DEV;
        }

        String url = determineURL(env);

        log.exiting(CLASS_NAME, METHOD_NAME, url);
        return url;
    }

    private String determineURL(String environment)
        throws LDAPLookupException {
        final String METHOD_NAME = "determineURL(environment)";

        log.entering(CLASS_NAME, METHOD_NAME);

        String returnURL = null;
        // Stored even when the name turns out to be invalid; a null environment throws
        // NullPointerException on the next line instead of LDAPLookupException.
        this.environment = environment;
        // Matching ignores case, so "prod" and "Prod" both select PROD. DESKTOP shares the DEV
        // URL, and EDU shares the QA URL.
        if (environment.equalsIgnoreCase(ENV_DESKTOP)
            || environment.equalsIgnoreCase(ENV_DEV)) {

            returnURL = URL_DEV;

        } else if (environment.equalsIgnoreCase(ENV_QA)
            || environment.equalsIgnoreCase(ENV_EDU)) {

            returnURL = URL_QA;

        } else if (environment.equalsIgnoreCase(ENV_PROD)) {

            returnURL = URL_PROD;

        } else {
            // throw exception
            StringBuffer msg = new StringBuffer();
            msg.append("Unknown environment [");
            msg.append(environment);
            msg.append("]. Valid environment values are: ");
            msg.append(ENV_DESKTOP);
            msg.append(", ");
            msg.append(ENV_DEV);
            msg.append(", ");
            msg.append(ENV_QA);
            msg.append(", ");
            msg.append(ENV_EDU);
            msg.append(", ");
            msg.append(ENV_PROD);
            msg.append(". ");

            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());

            LDAPLookupException ex = new LDAPLookupException(msg.toString());

            log.throwing(CLASS_NAME, METHOD_NAME, ex);

            throw ex;
        }

        log.exiting(CLASS_NAME, METHOD_NAME, returnURL);
        return returnURL;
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
        // Principals not built with the "uid=" key, or anonymous lookups, give null.
        if (principal != null && principal.startsWith(FEDS_APPID_KEY)) {
            int endIndex = principal.indexOf(FEDS_PRINCIPAL_DN);
            // If the DN suffix is missing, indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException.
            appUid = principal.substring(FEDS_APPID_KEY.length(), endIndex);
        }

        log.exiting(CLASS_NAME, METHOD_NAME, appUid);

        return appUid;
    }

    /**
     * This method is used to return the environment this lookup was set up with.
     * <p>
     * 
     * @return &nbsp;
     */
    public String getEnvironment() {
        final String METHOD_NAME = "getEnvironment";

        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);

        return this.environment;
    }

}
