/*
 * Converts between a CMS EnvelopedData ASN.1 structure and flat fields: the encrypted content, the
 * content cipher and its IV, the recipient's issuer and serial number, and the RSA-wrapped content
 * key. Decoding starts from a ContentInfo: the constructor decodes its content and runs the parse
 * helpers to fill the fields. Encoding goes the other way: the caller fills the fields through the
 * setters, and generateEnvelopedContent builds and BER-encodes a new ContentInfo from them. Only
 * RC2-CBC and DES-EDE3-CBC content encryption and a single RSA key-transport recipient are
 * handled.
 */
package com.melbevan.it.cms;

import com.melbevan.it.asn.cms.CMS;
import com.melbevan.it.asn.cms.CMSVersion;
import com.melbevan.it.asn.cms.ContentInfo;
import com.melbevan.it.asn.cms.EncryptedContentInfo;
import com.melbevan.it.asn.cms.EnvelopedData;
import com.melbevan.it.asn.cms.IssuerAndSerialNumber;
import com.melbevan.it.asn.cms.KeyTransRecipientInfo;
import com.melbevan.it.asn.cms.RC2CBCParameter;
import com.melbevan.it.asn.cms.RecipientIdentifier;
import com.melbevan.it.asn.cms.RecipientInfo;
import com.melbevan.it.asn.x509.AlgorithmIdentifier;
import com.melbevan.it.asn.x509.Certificate;
import com.ibm.asn1.ASN1Any;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1OID;
import com.ibm.asn1.BERAny;
import com.ibm.asn1.BEREncoder;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Iterator;

public class ASN1EnvelopedData {
    /**
     * Ciphertext of the content, taken from encryptedContent on decode or given by setData before
     * encoding.
     */
    private byte[] data;
    private Algorithm algorithm;
    /**
     * For RC2 the IV sits inside the RC2CBCParameter, for triple DES it is the whole parameters
     * OCTET STRING, and for any other type it stays null.
     */
    private byte[] cipherIV;
    private IssuerAndSerialNumber ias;
    /**
     * Content-encryption key encrypted with the recipient's RSA public key.
     */
    private byte[] wrappedKey;
    
    /**
     * Used before encoding; algorithm must be set before generateEnvelopedContent, because
     * buildAlgId reads its type.
     */
    public ASN1EnvelopedData(){}
    
    /**
     * Construcs a ASN1EnvelopedData instance based on a BER encoded message.
     * @param info ASN.1
     * @throws Exception
     */
    public ASN1EnvelopedData( ContentInfo info )throws Exception{
        // The content holds the BER encoding of an EnvelopedData, which is decoded through its own
        // decoder.
        ASN1Decoder decoder = info.content.getDecoder();
        EnvelopedData envData = new EnvelopedData();
        envData.decode( decoder );
        
        this.data = envData.encryptedContentInfo.encryptedContent;
        // parseAlgorithm has to run before parseCipherIV, which reads this.algorithm to decide how
        // to decode the algorithm parameters.
        this.algorithm = parseAlgorithm( envData );
        this.ias = parseIAS( envData );
        this.cipherIV = parseCipherIV( envData );
        this.wrappedKey = parseWrappedKey( envData );
    }
    
    /**
     * Builds the ASN.1 from the fields.
     * @return
     * @throws ASN1Exception
     */
    public ContentInfo generateEnvelopedContent() throws ASN1Exception{
        //Build context info.
        EncryptedContentInfo info = new EncryptedContentInfo();
        info.contentType = CMS.ID_DATA;
        info.encryptedContent = this.data;
        // The IV is placed in the algorithm parameters, which is how parseCipherIV recovers it on
        // decode.
        info.contentEncryptionAlgorithm = buildAlgId( this.algorithm, this.cipherIV);
        
        //Build recipient
        RecipientInfo recip = new RecipientInfo();
        recip.choiceId = RecipientInfo.KTRI_CID;
        recip.ktri = new KeyTransRecipientInfo();
        recip.ktri.version = new CMSVersion( CMSVersion.V0  );
        recip.ktri.encryptedKey  = this.wrappedKey;
        // The recipient is identified by issuer and serial number, the same form that
        // getRecipientInfo in EnvelopedContent turns into a CertificateID.
        recip.ktri.rid.choiceId = RecipientIdentifier.ISSUERANDSERIALNUMBER_CID;
        recip.ktri.rid.issuerAndSerialNumber = this.ias;
        // Key encryption is set to rsaEncryption, the only value parseWrappedKey accepts, so
        // output from this method can be decoded again by this class.
        recip.ktri.keyEncryptionAlgorithm.algorithm = CMS.RSAENCRYPTION;
        
        //Build final data.
        EnvelopedData envData = new EnvelopedData();
        envData.version = new CMSVersion( CMSVersion.V0 );
        envData.encryptedContentInfo = info;
        // recipientInfos is a map keyed by the RecipientInfo itself, and here it holds one entry.
        envData.recipientInfos.put( recip, recip );
        
        BEREncoder encoder = new BEREncoder();
        envData.encode( encoder );
        // finish completes the encoding before toByteArray reads the bytes.
        encoder.finish();
        
        ContentInfo contentInfo = new ContentInfo();
        contentInfo.contentType = CMS.ID_ENVELOPEDDATA;
        // The EnvelopedData bytes become the content of a ContentInfo typed ID_ENVELOPEDDATA, the
        // type that EnvelopedContent.decode checks for.
        contentInfo.content = new BERAny( encoder.toByteArray() );
        
        return contentInfo;
    }

    protected byte[] parseWrappedKey( EnvelopedData data ) throws NoSuchAlgorithmException{
        byte[] encryptedKey = null;
        
        //Extract data
        Iterator itr = data.recipientInfos.values().iterator();
        // With no recipients the result is null; with several, only the first in the map's
        // iteration order is used.
        if ( itr.hasNext() ){  //Get a single recipient.
            RecipientInfo info = (RecipientInfo) itr.next();
            encryptedKey = info.ktri.encryptedKey;
            // Any key-encryption algorithm other than rsaEncryption throws, because decryptImpl
            // unwraps the key with an RSA cipher.
            if( !info.ktri.keyEncryptionAlgorithm.algorithm.equals( CMS.RSAENCRYPTION ) ){
                throw new NoSuchAlgorithmException( "Only RSA currently support" );
            }
        }
        
        return encryptedKey;
    }
    
    protected IssuerAndSerialNumber parseIAS( EnvelopedData data ){
        IssuerAndSerialNumber ias = null;
        
        Iterator itr = data.recipientInfos.values().iterator();
        if( itr.hasNext() ){
            RecipientInfo info = (RecipientInfo) itr.next();
            ias = info.ktri.rid.issuerAndSerialNumber;
        }
        
        return ias;
    }
    
    protected RC2CBCParameter parseRC2CBCParameter( EnvelopedData data ) throws ASN1Exception{
        ASN1Any parameters = data.encryptedContentInfo.contentEncryptionAlgorithm.parameters;
        // On decode of an RC2 message this runs twice, once from parseAlgorithm for the key size
        // and once from parseCipherIV for the IV.
        ASN1Decoder decoder = parameters.getDecoder();
        RC2CBCParameter rc2parameter = new RC2CBCParameter();
        rc2parameter.decode( decoder );
        
        return rc2parameter;
    }

    protected byte[] parseCipherIV( EnvelopedData data )throws ASN1Exception{
        byte[] cipherIV = null;

        if (algorithm.getType() == Algorithm.RC2) {
            RC2CBCParameter rc2 = parseRC2CBCParameter( data );
            cipherIV = rc2.iv;
        } else if (algorithm.getType() == Algorithm.TRIPLE_DES) {
            ASN1Any iv = data.encryptedContentInfo.contentEncryptionAlgorithm.parameters;
            // Triple-DES parameters are a bare OCTET STRING holding the IV, which matches what
            // buildAlgId writes.
            cipherIV = iv.getDecoder().decodeOctetString();
        }
        
        return cipherIV;
    }
    
    protected Algorithm parseAlgorithm( EnvelopedData data )throws ASN1Exception, InvalidAlgorithmParameterException, NoSuchAlgorithmException{
        ASN1OID id = data.encryptedContentInfo.contentEncryptionAlgorithm.algorithm;
        ASN1Any parameters = data.encryptedContentInfo.contentEncryptionAlgorithm.parameters;
        
        if ( CMS.RC2_CBC.equals( id ) ) { //No need to parse for anything else.
            RC2CBCParameter rc2parameter = parseRC2CBCParameter( data );
            // The version code selects the key size: for example, 120 gives a 64-bit RC2
            // Algorithm, and any code other than 58, 120 or 160 throws. buildAlgId uses the
            // reverse mapping, so the two switches must change together.
            int sizeCode = rc2parameter.rc2ParameterVersion.intValue();

            switch (sizeCode) {
            case 58:
                return new Algorithm( Algorithm.RC2, 128 );
            case 120:
                return new Algorithm( Algorithm.RC2, 64 );
            case 160:
                return new Algorithm( Algorithm.RC2, 40 );
            default:
                throw new InvalidAlgorithmParameterException( "RC2 key size invalid." );
            }
        }else if (CMS.DES_EDE3_CBC.equals(id)) {
            // The one-argument constructor gives triple DES its default 168-bit key size.
            return new Algorithm( Algorithm.TRIPLE_DES );
        }
        
        // Any other content-encryption OID is rejected here, before the IV or the recipient is
        // parsed.
        throw new NoSuchAlgorithmException( "Algorithm not supported: " + id );
    }

    public Algorithm getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(Algorithm algorithm) {
        this.algorithm = algorithm;
    }

    public byte[] getCipherIV() {
        return cipherIV;
    }

    public void setCipherIV(byte[] cipherIV) {
        this.cipherIV = cipherIV;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public IssuerAndSerialNumber getIas() {
        return ias;
    }

    public void setIas(IssuerAndSerialNumber ias) {
        this.ias = ias;
    }
    
    /**
     * The certificate is decoded to ASN.1 so that the issuer Name and serial come from its own
     * encoding; this replaces any ias set earlier.
     */
    public void setIas( X509Certificate x509cert ) throws ASN1Exception, CertificateEncodingException{
        Certificate cert = ASN1Utils.convert( x509cert );
        IssuerAndSerialNumber ias = new IssuerAndSerialNumber();
        ias.issuer = cert.certificateInfo.issuer;
        ias.serialNumber = cert.certificateInfo.serialNumber;
        
        this.ias = ias;
    }

    public byte[] getWrappedKey() {
        return wrappedKey;
    }

    public void setWrappedKey(byte[] wrappedKey) {
        this.wrappedKey = wrappedKey;
    }

    //Builds algorithm.
    private AlgorithmIdentifier buildAlgId( Algorithm algorithm, byte[] cipherIV ) throws ASN1Exception{
        AlgorithmIdentifier identifier = new AlgorithmIdentifier();
        
        if ( algorithm.getType() == Algorithm.RC2 ) {
            identifier.algorithm = CMS.RC2_CBC;
            
            RC2CBCParameter rc2cbc = new RC2CBCParameter();
            rc2cbc.iv = cipherIV;

            // This reverses the switch in parseAlgorithm: for example, a 40-bit key writes version
            // 160.
            switch( algorithm.getKeySize() ){
            case 40:
                rc2cbc.rc2ParameterVersion = new BigInteger( "160" );
                break;
            case 64:
                rc2cbc.rc2ParameterVersion = new BigInteger( "120" );
                break;
            case 128:
                rc2cbc.rc2ParameterVersion = new BigInteger( "58" );
                break;
            }
            
            //Encode parmaters.
            BEREncoder encoder = new BEREncoder();
            rc2cbc.encode( encoder );
            encoder.finish();
            
            identifier.parameters = new BERAny( encoder.toByteArray() );
        }else if ( algorithm.getType() == Algorithm.TRIPLE_DES ) {
            identifier.algorithm = CMS.DES_EDE3_CBC;
            
            //Encode parmaters.
            BEREncoder encoder = new BEREncoder();
            // The IV is written as a plain OCTET STRING, mirroring parseCipherIV.
            encoder.encodeOctetString( cipherIV );
            encoder.finish();
            
            identifier.parameters = new BERAny( encoder.toByteArray() );
        }
        
        return identifier;
    }
}
