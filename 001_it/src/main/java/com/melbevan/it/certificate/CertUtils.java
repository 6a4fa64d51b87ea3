package com.melbevan.it.certificate;

import com.melbevan.it.util.TextUtil;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;

/**
 * Basic utilities class for doing common functions with X509Certificates.
 */
public class CertUtils {
    //Private to prevent instantiation.
    private CertUtils(){}

    /**
     * Returns the hash of an X509Certifcate.
     * @param cert
     * @return hash as a byte array
     */
    public static byte[] thumbPrint( X509Certificate cert ){
        // The digest is named by the signature algorithm: "SHA256withRSA" gives "SHA256", and a
        // name without "with" is used whole.
        try{
            byte[] data = cert.getEncoded();  //Raw encoding.
            String name = cert.getSigAlgName();  //Sig algorithm, e.g. SHA256withRSA
            // The search ignores case, and the index it finds is then applied to the original
            // name.
            int with = name.toLowerCase().indexOf( "with" );
            MessageDigest digest = MessageDigest.getInstance( with < 0 ? name : name.substring( 0, with ) );  //Digest it names
            return digest.digest( data );
        }catch( Exception exp ){
            // Any failure, including an unknown digest name, surfaces as an unchecked
            // RuntimeException that carries only the message.
            throw new RuntimeException( exp.getMessage() );
        }
    }

    /**
     * Returns the hash of an X509Certificate.
     * @param cert
     * @return hash in hex string format.
     */
    public static String thumbPrintStr( X509Certificate cert ){
        return TextUtil.toHex( thumbPrint( cert ) );
    }
}
