package com.melbevan.it.certificate;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * Handles the management of certificates from a KeyStore.
 */
public class KeyStoreManager {
    private KeyStore store;

    public KeyStoreManager( KeyStore store ){ 
        this.store = store;
    }

    /**
     * Returns the X509Certificate in the KeyStore which matches the CertificateID.
     * Matching is done with the Issuer Name and Serial Number.
     * @param id of certificate to find
     * @return
     * @throws CertificateException if not found.
     * @throws KeyStoreException if problem with KeyStore.
     */
    public java.security.cert.X509Certificate getCertificate( CertificateID id ) throws CertificateException, KeyStoreException{
        // Returns the first match in alias enumeration order. Entries that are not X.509 are
        // skipped.
        Enumeration e = store.aliases();  //Get entries.
        Certificate cert;  //Holder.

        while( e.hasMoreElements() ){  //Iterate over entries
            String alias = (String) e.nextElement();
            cert = store.getCertificate( alias );  //Get certificate from store.
            if( cert.getType().equals( "X.509" ) ){  //Is X509Certificate
                if( id.isMatch( (X509Certificate) cert ) ){
                    return (X509Certificate) cert;  //Match!!
                }
            }
        }

        //ID has not been found.
        throw new CertificateException( "Ceritificate not found: " + id.toString() );
    }

    /**
     * Returns the <code>String</code> alias of the certificate with
     * matches the <code>CertificateID</code> in the KeyStore.
     * @param id
     * @return
     * @throws CertificateException thrown if no certificate can be found
     * @throws KeyStoreException thrown if problem with keystore
     */
    public String getAlias( CertificateID id ) throws CertificateException, KeyStoreException{
        // The lookup goes through the matching certificate, so an unknown ID throws here rather
        // than giving a null alias.
        X509Certificate cert = getCertificate( id ); //Get cert.
        return store.getCertificateAlias( cert );
    }

    /**
     * Returns the alias for a given <code>X509Certificate</code>.
     * @param cert
     * @return
     * @throws KeyStoreException
     */
    public String getAlias( java.security.cert.X509Certificate cert )throws KeyStoreException{
        return store.getCertificateAlias( cert );
    }

    public java.security.cert.X509Certificate getCertificate( String alias ) throws KeyStoreException{
        // Gives null for an unknown alias. A non-X.509 entry fails the cast with
        // ClassCastException.
        return (java.security.cert.X509Certificate) store.getCertificate( alias );
    }

    public KeyStore getKeyStore(){
        return store;
    }
}
