package com.melbevan.it.fjfconfig;

import com.melbevan.it.crypt.CryptoException;
import com.melbevan.it.crypt.asymmetric.AsymmetricCrypt;
import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;
import com.melbevan.it.properties.PropertyException;
import com.melbevan.it.properties.PropertyGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents a container for all the certificates that will be used to encrpyt
 * and decrypt passwords, according to the entries in the file:
 * <tt>/com/melbevan/it/fjfconfig/fjf-config.xml</tt>.  If any of the certificates
 * are not valid anymore, then any passwords encrypted with these certificates
 * generally will not be accessible.
 *
 */
public class FjfConfigAsymmCrypt {
    private static final String    CLASS_NAME =
        FjfConfigAsymmCrypt.class.getName();
    private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

    private AsymmetricCrypt fjfConfigKeystore;
    /**
     * Keyed by the certificate group name; a repeated name overwrites the earlier entry.
     */
    private Map fjfConfigCerts;
    /**
     * Stays null when no cert has expiration "none", and error messages then print "null" for the
     * current cert.
     */
    private String currentCertName;
    
    /**
    * Constructor that loads the Asymmetric Keystore Data, and then makes
    * all the certificates available.
    * @throws CryptoException When there is an error decrypting or encrpyting
    * asymmetric keystore information.
    */
    public FjfConfigAsymmCrypt(final PropertyGroup pg) throws CryptoException {
        final String METHOD_NAME = "FjfConfigAsymmCrypt";
        log.entering(CLASS_NAME, METHOD_NAME);

        this.fjfConfigCerts = new HashMap();
        loadFjfConfig(pg);

        log.exiting(CLASS_NAME, METHOD_NAME);
        return;
    }

    /**
     * Get a list of valid certificate names to use for encrpytion.
     *<p>
     * NOTE: this retrieves the certificates that either have <tt>expiration="none"</tt>, or
     * whose expiration date has not yet passed.
     * @return The Iterator of certificate names that are valid for encryption.
     */
    public Iterator getValidCertNames() {
        final String METHOD_NAME = "getValidCertNames";
        log.entering(CLASS_NAME, METHOD_NAME);

        // Returns a snapshot list, so removing through the iterator does not change the container;
        // the order follows HashMap and is unspecified.
        final List validList = new ArrayList(fjfConfigCerts.size());
        final Iterator ii = fjfConfigCerts.keySet().iterator();
        while (ii.hasNext()) {
            final String certName = (String) ii.next();
            if (isValid(certName)) {
                validList.add(certName);
            }
        }
        final Iterator retIter = validList.iterator();
        log.exiting(CLASS_NAME, METHOD_NAME);
        return retIter;

    }

    /**
     * Encrypts data with the appropriate certificate.
     * @param dataToEncrypt The data to encrypt
     * @param certName The name of the certificate to use to encrypt the data.
     * @return The encrypted data string
     * @throws CryptoException When the cert specified by the caller:<ul>
     * <li> does not exist in the certificate container</li>
     * <li> expired, and the expiration dateString is NOT <tt>none</tt></li></ul>
     */
    public String encrypt(final String dataToEncrypt, final String certName)
    throws CryptoException {
        final String METHOD_NAME = "encrypt";
        log.entering(CLASS_NAME, METHOD_NAME);

        // encrypt and decrypt both refuse expired certs, so data under an expired cert cannot be
        // decrypted here even though the keystore still holds the alias.
        final FjfConfigAsymmCert cert = (FjfConfigAsymmCert) fjfConfigCerts.get(certName);
        if ((cert == null) || (cert.isExpired())) {
            final StringBuffer msg = new StringBuffer();
            msg.append("The cert: ");
            msg.append(certName);
            msg.append(", either does not exist, or has expired. ");
            msg.append("Please update the data to use the current cert: ");
            msg.append(getCurrentCertName());
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
            final CryptoException exp = new CryptoException(msg.toString());
            log.throwing(CLASS_NAME, METHOD_NAME, exp);
            throw exp;
        }
        final String aliasName = cert.getAliasName();
        // Encryption uses only the alias; the alias password is needed only in decrypt.
        final String encryptedString = fjfConfigKeystore.encrypt(dataToEncrypt, aliasName);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return encryptedString;
    }

    /**
     * Decrypt the encoded data using the appropriate certificate.
     * @param dataToDecrypt The encoded String containing the data
     * to decrypt using the asymmetric keystore.
     * @param certName The name of the certificate in the fjf-config.xml file.
     * @return The decrypted data as a String.
     * @throws CryptoException When the cert specified by the caller:<ul>
     * <li> does not exist in the certificate container</li>
     * <li> expired, and the expiration dateString is NOT <tt>none</tt></li></ul>
     */
    public String decrypt(final String dataToDecrypt, final String certName) throws CryptoException {
        final String METHOD_NAME = "decrypt";
        log.entering(CLASS_NAME, METHOD_NAME);

        final FjfConfigAsymmCert cert = (FjfConfigAsymmCert) fjfConfigCerts.get(certName);
        if ((cert == null) || (cert.isExpired())) {
            final StringBuffer msg = new StringBuffer();
            msg.append("The cert: ");
            msg.append(certName);
            msg.append(", either does not exist, or has expired. ");
            msg.append("Please update the data to use the current cert: ");
            msg.append(getCurrentCertName());
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
            final CryptoException exp = new CryptoException(msg.toString());
            log.throwing(CLASS_NAME, METHOD_NAME, exp);
            throw exp;
        }
        final String aliasName = cert.getAliasName();
        final String password = cert.getAliasPassword();
        final String decryptedString = fjfConfigKeystore.decrypt(dataToDecrypt, aliasName, password);
        log.exiting(CLASS_NAME, METHOD_NAME);
        return decryptedString;
    }

    /**
     * Use this to find out if the certificate is currently valid,
     * {@link FjfConfigAsymmCert#NO_CERT_EXPIRATION},
     * or has an expiration date that has passed.
     * @param certName The name of the certificate in the fjf-config.xml file.
     * @return true if the cert exists and is valid, false otherwise.
     */
    public boolean isValid(final String certName) {
        final String METHOD_NAME = "isValid";
        log.entering(CLASS_NAME, METHOD_NAME);

        boolean isValid = true;
        final FjfConfigAsymmCert cert = (FjfConfigAsymmCert) fjfConfigCerts.get(certName);
        if ((cert == null) || (cert.isExpired())) {
            isValid = false;
        }
        log.exiting(CLASS_NAME, METHOD_NAME);
        return isValid;
    }

    /**
     * Use this to find out if the certificate exists.
     * @param certName The name of the certificate in the fjf-config.xml file.
     * @return true if the cert exists, false otherwise.
     */
    public boolean contains(final String certName) {
        final String METHOD_NAME = "contains";
        log.entering(CLASS_NAME, METHOD_NAME);

        boolean contains = false;
        final FjfConfigAsymmCert cert = (FjfConfigAsymmCert) fjfConfigCerts.get(certName);
        if (cert != null) {
            contains = true;
        }
        log.exiting(CLASS_NAME, METHOD_NAME);
        return contains;
    }

    /**
     * Get the currently active certificate name used to encrypt passwords.
     *<p>
     * Returns the name of the certificate that does not have an expiration date,
     * and therefore is the currently valid certificate.
     * @return The certificate name that does not have an expiration date.
     */
    public String getCurrentCertName() {
        final String METHOD_NAME = "getCurrentCertName";
        log.entering(CLASS_NAME, METHOD_NAME);

        log.exiting(CLASS_NAME, METHOD_NAME);
        return currentCertName;
    }

    private void loadFjfConfig(final PropertyGroup pg) throws CryptoException {
        final String METHOD_NAME = "loadFjfConfig";
        log.entering(CLASS_NAME, METHOD_NAME);

        try {
            final String keystoreName = pg.getString(FjfConfig.FJF_KEYSTORE_NAME);
            final String keystorePwd = pg.getString(FjfConfig.FJF_KEYSTORE_PASSWORD);
            // The keystore opens before any certificate is read, so a bad keystore name or
            // password fails before the map is filled.
            this.fjfConfigKeystore =
                new AsymmetricCrypt(keystoreName,
                                    keystorePwd);
            final PropertyGroup certsGroup = pg.getGroup(FjfConfig.FJF_CERTS_GROUP);
            final Iterator ii = certsGroup.getChildGroups();
            // Each child group of the certificates group becomes one cert, and its group name is
            // the lookup key for encrypt, decrypt and isValid.
            while (ii.hasNext()) {
                final PropertyGroup cert = (PropertyGroup) ii.next();
                final String  certName = cert.getName();
                final String alias = cert.getString(FjfConfig.FJF_CERT_ALIAS);
                final String password = cert.getString(FjfConfig.FJF_CERT_PASSWORD);
                final String certFileName = cert.getString(FjfConfig.FJF_CERT_FILENAME);
                final String expiration = cert.getString(FjfConfig.FJF_CERT_EXPIRATION);
                final FjfConfigAsymmCert asymmCert =
                    new FjfConfigAsymmCert(certName,
                                            alias,
                                            password,
                                            certFileName,
                                            expiration);
                fjfConfigCerts.put(certName, asymmCert);
                // If several certs have "none", the last one iterated wins, and that order is
                // whatever getChildGroups returns.
                if (asymmCert.getExpirationDate().equalsIgnoreCase(FjfConfigAsymmCert.NO_CERT_EXPIRATION)) {
                    this.currentCertName = certName;
                }
            }
        }
        catch (final PropertyException ex) {
            final StringBuffer msg = new StringBuffer();
            msg.append("Error loading properties from ");
            msg.append(FjfConfig.FJFCONFIG_FILENAME);
            msg.append(". Check the layout and contents of the ");
            msg.append(FjfConfig.FJF_CERTS_GROUP);
            msg.append(" property group for possible errors.");
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
            final CryptoException cex = new CryptoException(msg.toString(), ex);
            log.throwing(CLASS_NAME, METHOD_NAME, cex);
            throw cex;
        }
        log.exiting(CLASS_NAME, METHOD_NAME);
        return;
    }
}
