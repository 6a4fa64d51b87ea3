package com.melbevan.it.cms;

import com.melbevan.it.asn.cms.CMS;
import com.melbevan.it.asn.cms.ContentInfo;
import com.melbevan.it.certificate.CertificateID;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.BERDecoder;
import com.ibm.asn1.DEREncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * This class implements methods for taking in data, and envelope suitable
 * for a CMS EnvelopedData struture.  This class and be used to encrypt a block
 * of data and decrypt EnvelopedData entities.
 */
public class EnvelopedContent {
    /**
     * entity is the plain input. contentInfo and asn1 are set together by encrypt or decode, and
     * most operations need them.
     */
    private byte[] entity;
    private ContentInfo contentInfo;
    private ASN1EnvelopedData asn1;
    
    public void setEntity( byte[] entity ){
        this.entity = entity;
    }
    
    public byte[] getEntity(){
        return entity;
    }
    
    /**
     * Returns the <code>Algorithm</code> used by the
     * EnvelopeContent.  Requires that an entity has been
     * encrypted or decoded.
     * @return
     */
    public Algorithm getAlgorithm(){
        // Throws NullPointerException before encrypt or decode has run.
        return asn1.getAlgorithm();
    }
    
    /**
     * Returns the recipient info specifed in the EnvelopedContent.
     * @return the recipient certificate ID.
     * @throws EnvelopingException
     */
    public CertificateID getRecipientInfo() throws EnvelopingException{
        try{
            // Re-encodes the recipient's IssuerAndSerialNumber as DER so CertificateID can parse
            // it.
            DEREncoder encoder = new DEREncoder();  //Build
            asn1.getIas().encode( encoder );
            encoder.finish();
            return new CertificateID( encoder.toByteArray() );
        }catch( ASN1Exception exp ){
            throw new EnvelopingException( "Error extracting recipient info", exp );
        }catch( CertificateException exp ){
            throw new EnvelopingException( "Error encoding recipient info", exp );
        }
    }
    
    /**
     * Decodes the binary resource and creates an in memory representation.
     * @param in
     * @throws IOException
     */
    public void decode( InputStream in ) throws IOException{
        try{
            // Reads one ContentInfo from the stream. The stream is not closed here.
            ASN1Decoder decoder = new BERDecoder( in );
            ContentInfo contentInfo = new ContentInfo();
            contentInfo.decode( decoder );
            // This IOException is caught just below, so a wrong content type is reported as the
            // generic decoding error.
            if ( !contentInfo.contentType.equals( CMS.ID_ENVELOPEDDATA ) ) {
                throw new IOException( "Invalid content type!" );
            }
            this.contentInfo = contentInfo;
            this.asn1 = new ASN1EnvelopedData( contentInfo );
        }catch( Exception exp ){
            throw new IOException( "Error decoding ASN.1" );
        }
    }
    
    /**
     * Encoded an envelopedContent to the given output stream
     * @param out
     * @throws IOException
     */
    public void encode( OutputStream out ) throws IOException{
        //Verify data is encrypted, not decrypted
        if( contentInfo == null ){
            throw new IOException( "Data has not been enveloped yet!" );
        } 
        
        try{
            
            //Build binary
            DEREncoder encoder = new DEREncoder();
            // Output is always DER.
            contentInfo.encode( encoder );
            encoder.finish();
            
            //Write binary to stream.
            encoder.writeTo( out );
        }catch( ASN1Exception exp ){
            throw new IOException( "Error encoding ASN.1" );
        }   
    }
    
    /**
     * Encrypt the entity with the given certificate and algorithm.
     * @param cert
     * @param algorithm
     * @throws EnvelopingException
     */
    public void encrypt( X509Certificate cert, Algorithm algorithm ) throws EnvelopingException{
        //Validate op.
        if ( entity == null ) {
            // Refuses a second encryption, and also refuses encrypting after decode, since decode
            // sets contentInfo.
            throw new EnvelopingException( "Nothing to envelope!" );
        } else if ( contentInfo != null ) {
            throw new EnvelopingException( "Content already encrypted!" );
        }
        
        //Encrypt data.
        try{
            this.contentInfo = encryptImpl( cert, algorithm );
        }catch( Exception exp ){
            throw new EnvelopingException( "Error encrypting",  exp );
        }
    }
    
    /**
     * Returns the decrypted binary entity.
     * @param key used to decrept.
     * @return
     * @throws EnvelopingException
     */
    public byte[] decrypt( PrivateKey key ) throws EnvelopingException{
        //Validate op.
        if( contentInfo == null ){
            throw new EnvelopingException("Nothing to decrypt!");
        }
        
        //Decrypt data.
        try{
            // Works from asn1, so content this instance has just encrypted can be decrypted with
            // the recipient's private key.
            return this.decryptImpl( contentInfo, key );
        }catch( Exception exp ){
            throw new EnvelopingException( "Decryption error", exp );
        }
    }
    
    /**
     * Implementation of encryption operation.
     * @param cert
     * @param algorithm
     * @return
     * @throws Exception
     */
    protected ContentInfo encryptImpl( X509Certificate cert, Algorithm algorithm ) throws Exception{
        byte[] encryptedData = null;
        byte[] wrappedKey = null;
        byte[] iv = null;
        
        String name = algorithm.getJCEAlgorithm();  //Get algoritm.
        KeyGenerator keygen = KeyGenerator.getInstance( name );  //Build keygen.
        // The key size is in bits, taken from the algorithm, for example 168 for triple DES.
        keygen.init( algorithm.getKeySize() ); //Use generated keysize
        SecretKey secret = keygen.generateKey();
        
        //Encrypt data using CBC cipher
        Cipher cipher = Cipher.getInstance( name + "/CBC/PKCS5Padding" );
        // No IV is passed, so the cipher makes one. It is read back after encryption and stored
        // with the message.
        cipher.init( Cipher.ENCRYPT_MODE, secret );
        encryptedData = cipher.doFinal( entity );
        iv = cipher.getIV();
        
        //Wrap secrect using RSA cipher
        cipher = Cipher.getInstance("RSA");
        // Uses the same "RSA" transformation as decryptImpl, so wrap and unwrap padding agree.
        cipher.init( Cipher.WRAP_MODE, cert.getPublicKey() );
        wrappedKey = cipher.wrap( secret );
        
        //Build asn1 data obj.
        ASN1EnvelopedData asn1 = new ASN1EnvelopedData();
        asn1.setAlgorithm( algorithm );
        asn1.setCipherIV( iv );
        asn1.setIas( cert );
        asn1.setData( encryptedData );
        asn1.setWrappedKey( wrappedKey );
        
        // Kept so getAlgorithm and getRecipientInfo work after encrypting.
        this.asn1 = asn1;  //set for future use
        
        return asn1.generateEnvelopedContent();
    }
    
    /**
     * Implementation of decryption operation.
     * @param data
     * @param key
     * @return
     * @throws Exception
     */
    protected byte[] decryptImpl( ContentInfo data, PrivateKey key ) throws Exception{
        // The data parameter is not read; every value comes from asn1.
        Algorithm algorithm = asn1.getAlgorithm();
        byte[] encryptedData = asn1.getData();
        byte[] wrappedKey = asn1.getWrappedKey();
        byte[] iv = asn1.getCipherIV();
        
        //Unwrap secret
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init( Cipher.UNWRAP_MODE, key );
        String name = algorithm.getJCEAlgorithm();
        // The unwrapped key is typed with the content algorithm's JCE name so the CBC cipher
        // accepts it.
        SecretKey secret = (SecretKey) cipher.unwrap( wrappedKey, name, Cipher.SECRET_KEY );
        
        //Add in IV
        IvParameterSpec ivSpec = new IvParameterSpec( iv );
        
        //Decrypt Data with CBC cipher
        cipher = Cipher.getInstance( name + "/CBC/PKCS5Padding" );
        // The IV must be the one stored at encryption, or the first block decrypts wrongly.
        cipher.init( Cipher.DECRYPT_MODE, secret, ivSpec );
        
        return cipher.doFinal( encryptedData );
    }
}
