package com.melbevan.it.fjfconfig;

import com.melbevan.it.crypt.CryptoException;
import com.melbevan.it.exception.FjfConfigurationException;
import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;
import com.melbevan.it.properties.PropertyException;
import com.melbevan.it.properties.PropertyGroup;

/**
 * Use this class to initialize the Java Framework (FJF) Configuration, and get objects
 * such as the {@link FjfConfigAsymmCrypt} which can be used to encrypt and decrypt passwords.
 *<p>
 * You can see the file: <tt>/com/melbevan/it/fjfconfig/fjf-config.xml</tt> in this package for
 * more documentation on the types of properties expected in the FJF Keystore.
 *<p>
 * Currently, this class is a Singleton and a static instance of this class has
 * to be initialized manually via the {@link #init()} method in order to use this class for
 * Cryptography operations.
 *
 */
public class FjfConfig {
    private static final String    CLASS_NAME =
        FjfConfig.class.getName();
    private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

    /**
     * Created eagerly when the class loads, but empty until init() runs; the getters return null
     * before a successful init.
     */
    private static FjfConfig theInstance = new FjfConfig();
    /**
     * Set only after every step of init succeeds, so a failed attempt leaves it false and a later
     * init() call tries the whole load again.
     */
    private boolean initialized = false;
    private String dynaPropProxyId;
    private String dynaPropProxyPassword;
    private FjfConfigAsymmCrypt fjfConfigAsymmCrypt;

    //XML Tags that correspond to Tags defined in the <tt>fjf-config.xml</tt> file.
    static final String FJFCONFIG_FILENAME =
        "/com/melbevan/it/fjfconfig/fjf-config.xml";

    static final String FJF_KEYSTORE_NAME = "fileName";
    static final String FJF_KEYSTORE_PASSWORD = "password";

    static final String FJF_CERTS_GROUP = "certificates";
    static final String FJF_CERT_ALIAS = "alias";
    static final String FJF_CERT_PASSWORD = "password";
    static final String FJF_CERT_FILENAME = "certFileName";
    static final String FJF_CERT_EXPIRATION = "expiration";

    private static final String FJFCONFIG_GROUP = "FJFConfig";
    private static final String FJFKEYSTORE_GROUP = "fjfKeystore";
    private static final String DYNAPROP_PROXY_GROUP = "dynaPropProxy";
    private static final String DYNAPROP_PROXYID = "userid";
    private static final String DYNAPROP_PROXY_PWD = "password";

    /**
     * Private so theInstance stays the one shared object; it loads nothing, because loading can
     * fail and belongs in init().
     */
    private FjfConfig() {
        final String METHOD_NAME = "FjfConfig";
        log.entering(CLASS_NAME, METHOD_NAME);

        log.exiting(CLASS_NAME, METHOD_NAME);
        return;
    }


    /**
     * Get the Singleton instance of the FjfConfig class.
     *<p>
     * This method does NOT automatically
     * initialize the FjfConfig properties. These properties must
     * be initialized by a call to {@link #init()} before using
     * the {@link FjfConfigAsymmCrypt} object to
     * decrypt passwords.
     * @return The Singleton FjfConfig instance.
     */
    public static FjfConfig getInstance() {
        final String METHOD_NAME = "getInstance";
        log.entering(CLASS_NAME, METHOD_NAME);

        log.exiting(CLASS_NAME, METHOD_NAME);
        return theInstance;
    }

    /**
     * Initialize the FJF Configuration.
     * @throws FjfConfigurationException When an unexpected problem is encountered
     * when initializing the FJF Configuration and related Keystores.
     */
    public synchronized void init() throws FjfConfigurationException {
        final String METHOD_NAME = "init";
        log.entering(CLASS_NAME, METHOD_NAME);

        if (!initialized) {
            String logmsg = "Attempting initialization since a valid FjfConfig has NOT yet been ";
            logmsg +=       "initialized";
            log.logp(Level.INFO, CLASS_NAME, METHOD_NAME, logmsg);
            try {
                final PropertyGroup mainGroup = new PropertyGroup("MainGroup");
                // Proxy credentials are read before the keystore, so if the keystore fails they
                // are already set while initialized stays false.
                mainGroup.load(FJFCONFIG_FILENAME, true);
                final PropertyGroup configGroup = mainGroup.getGroup(FJFCONFIG_GROUP);

                final PropertyGroup proxyGroup = configGroup.getGroup(DYNAPROP_PROXY_GROUP);
                dynaPropProxyId = proxyGroup.getString(DYNAPROP_PROXYID);
                dynaPropProxyPassword = proxyGroup.getString(DYNAPROP_PROXY_PWD);

                final PropertyGroup keystoreGroup = configGroup.getGroup(FJFKEYSTORE_GROUP);
                // Building this loads the keystore and every certificate; any CryptoException from
                // it makes init fail, with the flag still unset.
                fjfConfigAsymmCrypt = new FjfConfigAsymmCrypt(keystoreGroup);

                initialized = true;
                logmsg = "Successfully initialized FjfConfig";
                log.logp(Level.INFO, CLASS_NAME, METHOD_NAME, logmsg);
            }
            catch (CryptoException ce) {
                String msg = "CryptoException thrown when trying to initialize FJFConfig!  ";
                // getAllMessages is used here, while the property branch logs only getMessage;
                // both wrap the original exception as the nested cause.
                log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg + ce.getAllMessages());
                final FjfConfigurationException exp =
                    new FjfConfigurationException(msg, ce);
                log.throwing(CLASS_NAME, METHOD_NAME, exp);
                throw exp;
            }
            catch (PropertyException pe) {
                String msg = "PropertyException thrown when trying to initialize FJFConfig!  ";
                log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg + pe.getMessage());
                final FjfConfigurationException exp =
                    new FjfConfigurationException(msg, pe);
                log.throwing(CLASS_NAME, METHOD_NAME, exp);
                throw exp;
            }
        }
        else {
            String logmsg = "Bypassing initialization since a valid FjfConfig has already been ";
            logmsg +=       "initialized";
            log.logp(Level.INFO, CLASS_NAME, METHOD_NAME, logmsg);
        }
        log.exiting(CLASS_NAME, METHOD_NAME);
        return;

    }

    /**
     * Get the Asymmetric Crypt Object to decrypt passwords.
     * @return The Asymmetric Crypt Object to decrypt passwords.
     */
    public FjfConfigAsymmCrypt getFjfAsymmCrypt() {
        final String METHOD_NAME = "getFjfAsymmCrypt";
        log.entering(CLASS_NAME, METHOD_NAME);

        log.exiting(CLASS_NAME, METHOD_NAME);
        return fjfConfigAsymmCrypt;
    }

    /**
     * Get the DynaProp Proxy Id read from the <tt>dynaPropProxy</tt> group.
     * @return The DynaPropProperties Proxy Id
     */
    public String getDynaPropProxyId() {
        final String METHOD_NAME = "getDynaPropProxyId";
        log.entering(CLASS_NAME, METHOD_NAME);

        log.exiting(CLASS_NAME, METHOD_NAME);
        return dynaPropProxyId;
    }

    /**
     * Get the DynaProp Proxy Password read from the <tt>dynaPropProxy</tt> group.
     * @return The DynaPropProperties Proxy Password
     */
    public String getDynaPropProxyPassword() {
        final String METHOD_NAME = "getDynaPropProxyPassword";
        log.entering(CLASS_NAME, METHOD_NAME);

        log.exiting(CLASS_NAME, METHOD_NAME);
        return dynaPropProxyPassword;
    }

}
