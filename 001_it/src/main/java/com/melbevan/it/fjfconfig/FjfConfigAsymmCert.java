package com.melbevan.it.fjfconfig;

import com.melbevan.it.exception.FordProgrammingException;
import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This class represents an asymmetric certificate in the
 * {@link FjfConfigAsymmCrypt} FJF Asymmetric Keystore.
 *
 */
public class FjfConfigAsymmCert {
    private static final String    CLASS_NAME =
        FjfConfigAsymmCert.class.getName();
    private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

    /**
     * A {@link String} representing no certificate expiration.
     */
    public static final String    NO_CERT_EXPIRATION = "none";
    /**
     * Parsed with a default lenient SimpleDateFormat, so out-of-range parts roll over, for example
     * 13/01/2024 becomes 01/01/2025. Time is midnight in the default zone.
     */
    private static final String    DATE_FORMAT = "MM/dd/yyyy";

    private final String certName;
    private final String alias;
    private final String password;
    private final String certFileName;
    private final String expirationDateString;
    private final Date expirationDate;


    /**
     * A null expiration throws NullPointerException from equalsIgnoreCase, not the formatted error
     * below.
     */
    public FjfConfigAsymmCert(final String certName, final String alias, final String password,
            final String certFileName, final String expiration) {
        final String METHOD_NAME = "FjfConfigAsymmCert";
        log.entering(CLASS_NAME, METHOD_NAME);
        this.certName = certName;
        this.alias = alias;
        this.password = password;
        this.certFileName = certFileName;
        this.expirationDateString = expiration;
        // "none" is matched case-insensitively, here and where the loader picks the current cert.
        if (expiration.equalsIgnoreCase(NO_CERT_EXPIRATION)) {
            this.expirationDate = null;
        }
        else {
            try {
                final DateFormat df = new SimpleDateFormat(DATE_FORMAT);
                this.expirationDate = df.parse(expiration);
            }
            catch (final ParseException e) {
                final StringBuffer msg = new StringBuffer("Error converting date: ");
                msg.append(expiration);
                msg.append(". Please check that the date is in the format: ");
                msg.append(DATE_FORMAT);
                msg.append(", or equals the string \"");
                msg.append(NO_CERT_EXPIRATION);
                msg.append("\".");
                log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
                final FordProgrammingException fpe =
                    new FordProgrammingException(msg.toString(), e);
                log.throwing(CLASS_NAME, METHOD_NAME, fpe);
                throw fpe;
            }
        }
        log.exiting(CLASS_NAME, METHOD_NAME);
        return;
    }

    /**
     * Get the Alias Name associated with the FjfConfig Certificate.
     * @return The Alias Name associated with the FjfConfig Certificate.
     */
    public String getAliasName() {
        final String METHOD_NAME = "getAliasName";
        log.entering(CLASS_NAME, METHOD_NAME);

        log.exiting(CLASS_NAME, METHOD_NAME);
        return alias;
    }

    /**
     * Get the File Name containing the FjfConfig Certificate view.
     * @return The File Name containing the FjfConfig Certificate view.
     */
    public String getFileName() {
        final String METHOD_NAME = "getFileName";
        log.entering(CLASS_NAME, METHOD_NAME);

        log.exiting(CLASS_NAME, METHOD_NAME);
        return certFileName;
    }

    /**
     * Get the Certificate Name.
     * @return The name of the Certificate as it appears in the
     * <tt>/com/melbevan/it/fjfconfig/fjf-config.xml</tt> file.
     */
    public String getCertName() {
        final String METHOD_NAME = "getCertName";
        log.entering(CLASS_NAME, METHOD_NAME);

        log.exiting(CLASS_NAME, METHOD_NAME);
        return certName;
    }

    /**
     * Get a flag as to whether the certificate has expired.  This uses the expiration date
     * found in the FjfConfig Keystore.
     * @return True if the certificate has expired, since it compares what is in the xml property
     * file to the current date, and {@link #NO_CERT_EXPIRATION}, yields FALSE.  This generally
     * means that the encypted data is now invalid, and cannot be decrypted.
     */
    public boolean isExpired() {
        final String METHOD_NAME = "isExpired";
        log.entering(CLASS_NAME, METHOD_NAME);

        boolean isExpired = false;
        if (expirationDate != null) {
            final Calendar cal = Calendar.getInstance();
            final Date today = cal.getTime();
            if (expirationDate.before(today)) {
                isExpired = true;
            }
            else {
                final StringBuffer msg = new StringBuffer("The certificate: ");
                msg.append(certName);
                msg.append(" in the FJFConfig Keystore is set to expire on:  ");
                msg.append(getExpirationDate());
                msg.append(". Please re-encrypt your data with ");
                msg.append("the current certificate.");
                log.logp(Level.WARNING,
                        CLASS_NAME,
                        METHOD_NAME,
                        msg.toString());
            }
        }
        log.exiting(CLASS_NAME, METHOD_NAME);
        return isExpired;
    }

    /**
     * Get the Unencrypted Alias Password associated with the FjfConfig Certificate.
     * @return The Unencrypted Alias Password associated with the FjfConfig Certificate.
     */
    public String getAliasPassword() {
        final String METHOD_NAME = "getAliasPassword";
        log.entering(CLASS_NAME, METHOD_NAME);

        log.exiting(CLASS_NAME, METHOD_NAME);
        return password;
    }

    /**
     * Get the expiration date associated with the FjfConfig Certificate.
     * @return The expiration date associated with the FjfConfig Certificate, as the
     * String read from the configuration.
     */
    public String getExpirationDate() {
        final String METHOD_NAME = "getExpirationDate";
        log.entering(CLASS_NAME, METHOD_NAME);

        log.exiting(CLASS_NAME, METHOD_NAME);
        return expirationDateString;
    }
}
