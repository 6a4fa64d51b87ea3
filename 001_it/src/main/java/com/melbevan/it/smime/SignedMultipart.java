package com.melbevan.it.smime;

import com.melbevan.it.certificate.CertificateID;
import com.melbevan.it.cms.SignAlgorithm;
import com.melbevan.it.cms.SigningException;
import com.sun.mail.util.CRLFOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

/**
 * A SignedMultipart object represents an S/MIME multipart signed object.
 *
 */
public class SignedMultipart extends ITMultipart {
    // Common headers.
    static final String TRANSFER_ENCODING_HEADER = "Content-Transfer-Encoding";
    /**
     * The enclosing part is marked 7bit in updateHeaders.
     */
    static final String SEVEN_BIT = "7bit";
    // Content-Type subtypes.
    static final String SUB_TYPE_SHA1 = "signed;\r\n\tprotocol=\"application/pkcs7-signature\";\r\n\tmicalg=SHA1";
    /**
     * Written as the subtype only when the algorithm reports isMD5().
     */
    static final String SUB_TYPE_MD5 = "signed;\r\n\tprotocol=\"application/pkcs7-signature\";\r\n\tmicalg=MD5";

    /**
     * Constructs a SignedMultipart object.
     *
     * @param entity the MimeBodyPart to sign. 
     * @exception javax.mail.MessagingException
     */
    public SignedMultipart(MimeBodyPart entity) throws MessagingException {
        // The order is fixed: the entity is at index 0 and the signature at index 1. getEntity,
        // getSignature, sign and validate all depend on these indices.
        addBodyPart(entity);
        addBodyPart(new SignatureBodyPart(entity));
    }

    /**
     * Constructs a SignedMultipart object and initializes it 
     * with the specified DataSource. This constructor is
     * meant to be called by a content handler (JAF).
     *
     * @param ds DataSource containing a ITMultipart object.
     * @exception javax.mail.MessagingException
     */
    public SignedMultipart(DataSource ds) throws MessagingException {
        // Parts are read from the DataSource. Nothing is signed here.
        super(ds);
    }

    /**
     * Specifies whether this method should use the old style for S/MIME
     * operations.
     *
     * @param enabled If set to true, this method uses the old style, else it
     *                uses the common style.
     * @exception javax.mail.MessagingException.
     */
    public void setOldStyle(boolean enabled) throws MessagingException {
        getSignature().setOldStyle(enabled);
    }

    /**
     * Returns the entity encapsulated inside this multipart.
     *
     * @return A MimeBodyPart.
     * @exception javax.mail.MessagingException
     */
    public MimeBodyPart getEntity() throws MessagingException {
        return (MimeBodyPart) getBodyPart(0);
    }

    /**
     * Updates the headers and sets the containing part's transfer encoding.
     */
    protected void updateHeaders() throws MessagingException {
        super.updateHeaders();
        // The part containing this multipart is sent as 7bit.
        if (parent != null) {
            parent.setHeader(TRANSFER_ENCODING_HEADER, SEVEN_BIT);
        }
    }

    /**
     * Digitally sign the payload using the specific X509Certificate and
     * a SHA1 message digest.
     *
     * @param x509cert the X509Certificate to use.
     * @param key the PrivateKey to use.
     * @exception com.melbevan.it.cms.SigningException.
     */
    public void sign(X509Certificate x509cert, PrivateKey key) throws SigningException {
        sign(x509cert, key, SignAlgorithm.SHA1);
    }

    /**
     * Sign the payload using the specific X509Certificate and the specific
     * message digest.
     *
     * @param x509cert the X509Certificate to use.
     * @param key the PrivateKey to use.
     * @param algorithm the SignAlgorithm to use.
     * @exception com.melbevan.it.cms.SigningException
     */
    public void sign(X509Certificate x509cert, PrivateKey key, SignAlgorithm algorithm) throws SigningException {
        try {
            // For an algorithm that is neither SHA1 nor MD5, the subtype is left as it was before.
            if (algorithm.isSHA1())
                setSubType(SUB_TYPE_SHA1);
            else if (algorithm.isMD5())
                setSubType(SUB_TYPE_MD5);
            // Only MessagingException is wrapped. A part at index 1 that is not a
            // SignatureBodyPart throws ClassCastException.
            SignatureBodyPart signature = (SignatureBodyPart) getBodyPart(1);
            signature.sign(x509cert, key, algorithm);
        } catch (MessagingException exp) {
            throw new SigningException("Error signing", exp);
        }
    }

    /**
     * Validates the signed content.
     *
     * @param cert the X509Certificate to use.
     * @exception SigningException
     */
    public void validate(X509Certificate cert) throws SigningException {
        try {
            SignatureBodyPart signature = (SignatureBodyPart) getBodyPart(1);
            // The signature at index 1 is checked against the entity at index 0.
            signature.validate(cert, getEntity());
        } catch (MessagingException exp) {
            throw new SigningException("Error validating", exp);
        }
    }

    /**
     * Returns the CertificateID object representing the signer information.
     *
     * @return A CertificateID object.
     * @exception com.melbevan.it.cms.SigningException
     * @exception javax.mail.MessagingException
     */
    public CertificateID getSignerInfo() throws SigningException, MessagingException {
        return getSignature().getSignerInfo();
    }

    /**
     * Gets the SignatureBodyPart object corresponding to the signed body
     * part
     */
    public SignatureBodyPart getSignature() throws MessagingException {
        return (SignatureBodyPart) getBodyPart(1);
    }

    /**
     * Overrides writeTo to ensure canonicalization of CRLF.
     *
     * @param out    the OutputStream
     * @see javax.mail.Multipart#writeTo(OutputStream)
     */
    public void writeTo(OutputStream out) throws IOException, MessagingException {
        // Every write passes through CRLFOutputStream, so line endings come out as CRLF.
        super.writeTo(new CRLFOutputStream(out));
    }
}
