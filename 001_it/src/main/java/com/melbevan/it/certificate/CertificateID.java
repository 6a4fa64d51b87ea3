package com.melbevan.it.certificate;

import com.melbevan.it.asn.cms.IssuerAndSerialNumber;
import com.melbevan.it.asn.x501.Name;
import com.melbevan.it.asn.x509.Certificate;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.BERDecoder;
import com.ibm.asn1.BEREncoder;
import com.ibm.util.x500name.X500Name;

import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Class used to represent a CertificateID.  This class allows for
 * validation against targeting X509Certificates, and is built from
 * binary DER formatted IssuerAndSerialNumber entities.
 */
public class CertificateID {
    private IssuerAndSerialNumber asn1;
    private X500Name name;

    /**
     * Input must be an encoded IssuerAndSerialNumber. Any decode failure becomes a
     * CertificateException without the cause.
     */
    public CertificateID( byte[] asn1 )throws CertificateException{
        try{
            IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber();
            BERDecoder decoder = new BERDecoder( asn1 );
            issuerAndSerial.decode( decoder );
            this.asn1 = issuerAndSerial;
            // The issuer is kept as an X500Name, so matching compares both names in the same
            // parsed form.
            this.name = getX500Name(this.asn1.issuer);
        }catch( Exception exp ){
            throw new CertificateException( "Error encoding issuer and serial" );
        }
    }

    /**
     * Return the serial number of the certificate ID.
     * @return
     */
    public BigInteger getSerialNumber(){
        return asn1.serialNumber;
    }

    /**
     * Returns the issuer distinguished name.
     * @return
     */
    public String getIssuerDN(){
        return name.toString();
    }

    /**
     * Tests of given certificate matches the reference value of the
     * certificate ID.  This is done by comparing issuer name and serial number.
     * @param x509
     * @return
     * @throws CertificateException
     */
    public boolean isMatch( X509Certificate x509 ) throws CertificateException{
        // Both issuer and serial number must be equal. The serial is compared with the
        // certificate's own value, and the issuer with its re-encoded ASN.1 issuer.
        boolean match = true;

        try{
            Certificate cert = convert( x509 );  //Convert to ASN
            X500Name issuer = getX500Name(cert.certificateInfo.issuer);
            match &= issuer.equals(name);  //test name
            match &= getSerialNumber().equals(x509.getSerialNumber());  //test serial number
        }catch( ASN1Exception exp ){
            throw new CertificateException( "Error converting cert to asn1" );
        }

        return match;
    }

    public String toString(){
        return getIssuerDN();
    }

    /**
     * Re-encodes the ASN.1 name and parses the bytes. finish() must run before toByteArray().
     */
    private X500Name getX500Name(Name asn1) throws ASN1Exception{
        BEREncoder encoder = new BEREncoder();
        asn1.encode( encoder );
        encoder.finish();
        return new X500Name(encoder.toByteArray());
    }

    private Certificate convert( X509Certificate cert )throws CertificateEncodingException, ASN1Exception{
        BERDecoder decoder = new BERDecoder( cert.getEncoded() );
        Certificate asnCert = new Certificate();
        asnCert.decode( decoder );
        return asnCert;
    }
}
