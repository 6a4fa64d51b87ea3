package com.melbevan.it.smime;

import com.melbevan.it.certificate.CertificateID;
import com.melbevan.it.cms.SignAlgorithm;
import com.melbevan.it.cms.SignedContent;
import com.melbevan.it.cms.SigningException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;

/**
 * A SignedBodyPart object represents an S/MIME signed MIME body part.
 */
public class SignedBodyPart extends MimeBodyPart {
    // Types and disposition.
    static final String PKCS7_MIME_TYPE = "application/pkcs7-mime;\r\n\tsmime-type=signed-data;\r\n\tname=\"smime.p7m\"";
    /**
     * Differs from PKCS7_MIME_TYPE only in the "x-" prefix. It is used only when setOldStyle(true)
     * is called.
     */
    static final String PKCS7_MIME_TYPE_OLD_STYLE = "application/x-pkcs7-mime;\r\n\tsmime-type=signed-data;\r\n\tname=\"smime.p7m\"";
    static final String PKCS7_MIME_DISPOSITION = "attachment;\r\n\tfilename=\"smime.p7m\"";
    // Common headers.
    static final String CONTENT_TYPE_HEADER = "Content-Type";

    /**
     * Constructs a SignedBodyPart object.
     *
     * @param entity the entity to sign. 
     * @exception javax.mail.MessagingException
     */
    public SignedBodyPart(MimeBodyPart entity) throws MessagingException {
        // Headers are updated before canonicalization, so the bytes handed to loadSignedContent
        // are taken after the update.
        MimeUtils.updateHeaders(entity);
        loadSignedContent(MimeUtils.canonicalization(entity));
        // This runs after setContent, so the Content-Type set here is the last one written, and
        // the disposition is added alongside it.
        loadHeaders();
    }

    /**
     * Constructs a SignedBodyPart object and initializes it 
     * with the specified input stream.  
     *
     * @param in an InputStream containing a MIME SignedBodyPart object.
     * @exception javax.mail.MessagingException
     */
    public SignedBodyPart(InputStream in) throws MessagingException {
        // Parses an existing part. No signing and no header loading happen here.
        super(in);
    }

    /**
     * Constructs a SignedBodyPart object and initializes it 
     * with the specified headers and content.  
     *
     * @param headers the MIME internet headers.
     * @param content the signed content.
     * @exception javax.mail.MessagingException
     */
    public SignedBodyPart(InternetHeaders headers, byte[] content) throws MessagingException {
        // The headers and content are kept as given. Nothing is signed or re-encoded.
        super(headers, content);
    }

    /**
     * Loads the signed content in PKCS #7 format.
     *
     * @param entity the entity to sign. 
     * @exception javax.mail.MessagingException
     */
    protected void loadSignedContent(byte[] entity) throws MessagingException {
        // The entity is stored unsigned. sign() later reaches this same object through
        // getSignedContent.
        SignedContent signedContent = new SignedContent(SignedContent.PKCS7_MIME);
        signedContent.setEntity(entity);
        setContent(signedContent, PKCS7_MIME_TYPE);
    }

    /**
     * Loads the signed content headers.
     *
     * @exception javax.mail.MessagingException
     */
    protected void loadHeaders() throws MessagingException {
        setHeader(CONTENT_TYPE_HEADER, PKCS7_MIME_TYPE);
        setDisposition(PKCS7_MIME_DISPOSITION);
    }

    /**
     * Specifies whether this method should set the header to the old style.
     *
     * @param enabled If set to true, this method uses the old style, else it
     *        uses the common style.
     * @exception javax.mail.MessagingException
     */
    public void setOldStyle(boolean enabled) throws MessagingException {
        // Only Content-Type changes. The disposition and the content stay as they are, so this can
        // be called before or after sign().
        setHeader(CONTENT_TYPE_HEADER, enabled ? PKCS7_MIME_TYPE_OLD_STYLE : PKCS7_MIME_TYPE);
    }

    /**
     * Digitally signs the payload using the specific X509Certificate and
     * a SHA1 message digest.
     *
     * @param x509cert the X509Certificate to use
     * @param key the Private Key to use.
     * @exception SigningException
     */
    public void sign(X509Certificate x509cert, PrivateKey key) throws SigningException {
        sign(x509cert, key, SignAlgorithm.SHA1);
    }

    /**
     * Digitally signs the payload using the specific X509Certificate and
     * the specific signature algorithm.
     *
     * @param x509cert the X509Certificate to use
     * @param key the Private Key to use.
     * @param algorithm the SignAlgorithm to use.
     * @exception SigningException.
     */
    public void sign(X509Certificate x509cert, PrivateKey key, SignAlgorithm algorithm) throws SigningException {
        SignedContent signedContent = null;

        // Catching Exception also turns a ClassCastException from getSignedContent into a
        // SigningException.
        try {
            signedContent = getSignedContent();
        } catch (Exception exp) {
            throw new SigningException("Unable to retrieve SignedContent", exp);
        }

        signedContent.sign(x509cert, key, algorithm);
    }

    /**
     * Validates the signed content.
     *
     * @param cert the X509Certificate to use.
     * @exception SigningException
     */
    public void validate(X509Certificate cert) throws SigningException {
        SignedContent signedContent = null;

        // Any failure while retrieving, including content that is not a SignedContent, is reported
        // as a SigningException.
        try {
            signedContent = getSignedContent();
        } catch (Exception exp) {
            throw new SigningException("Unable to retrieve SignedContent", exp);
        }

        signedContent.validate(cert);
    }

    /**
     * Returns the entity encapsulated inside this body part.
     *
     * @return A MimeBodyPart.
     * @exception javax.mail.MessagingException
     */
    public MimeBodyPart getEntity() throws MessagingException {
        SignedContent signed = getSignedContent();
        // The entity bytes are parsed into a new MimeBodyPart. Changing that part does not change
        // this one.
        ByteArrayInputStream in = new ByteArrayInputStream(signed.getEntity());
        return new MimeBodyPart(in);
    }

    /**
     * Returns the CertificateID object representing the signer information.
     *
     * @return A CertificateID object.
     * @exception com.melbevan.it.cms.SigningException
     * @exception javax.mail.MessagingException
     */
    public CertificateID getSignerInfo() throws SigningException, MessagingException {
        return getSignedContent().getSignerInfo();
    }

    /**
     * Gets the SignedContent object corresponding to the content contained
     * into this body part.
     *
     * @exception javax.mail.MessagingException
     * @see #getContent()
     */
    protected SignedContent getSignedContent() throws MessagingException {
        try {
            // Only IOException is wrapped here. If the content is not a SignedContent, the
            // ClassCastException reaches callers such as getEntity and getSignerInfo unchanged.
            return (SignedContent) getContent();
        } catch (IOException exp) {
            throw new MessagingException("Error getting content", exp);
        }
    }
}
