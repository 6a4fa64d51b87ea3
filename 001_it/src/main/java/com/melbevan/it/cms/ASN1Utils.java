/*
 * Turns an X509Certificate into the ASN.1 Certificate type by decoding its encoded bytes, so that
 * issuer and serial can be used as ASN.1 values.
 */
package com.melbevan.it.cms;

import com.melbevan.it.asn.x509.Certificate;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.BERDecoder;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

class ASN1Utils {
    private ASN1Utils(){}
    
    /**
     * Encoding and decoding failures are passed to the caller as thrown exceptions.
     */
    static Certificate convert( X509Certificate cert )throws CertificateEncodingException, ASN1Exception{
        BERDecoder decoder = new BERDecoder( cert.getEncoded() );
        Certificate asnCert = new Certificate( cert.getEncoded() );
        asnCert.decode( decoder );
        return asnCert;
    }
}
