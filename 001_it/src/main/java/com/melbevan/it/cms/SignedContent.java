/*
 * Builds, signs, serializes, parses and checks CMS SignedData messages wrapped in a ContentInfo,
 * with the signed bytes either carried inside (PKCS7_MIME) or left out (PKCS7_SIGNATURE). Signing
 * runs entity → digest → signed attributes → BER-encoded attributes → RSA signature → SignerInfo →
 * SignedData → ContentInfo, and stores the last two in fields. decode fills the same fields plus
 * entity from a BER stream, and encode writes contentInfo back as DER. As a result, encode,
 * validate and getSignerInfo only work after sign or decode has run. When decoded data has no
 * eContent, entity is null, and validate refuses until setEntity supplies the content.
 */
package com.melbevan.it.cms;

import com.melbevan.it.asn.cms.Attribute;
import com.melbevan.it.asn.cms.CMS;
import com.melbevan.it.asn.cms.CMSVersion;
import com.melbevan.it.asn.cms.CertificateChoices;
import com.melbevan.it.asn.cms.CertificateSet;
import com.melbevan.it.asn.cms.ContentInfo;
import com.melbevan.it.asn.cms.IssuerAndSerialNumber;
import com.melbevan.it.asn.cms.SignedAttributes;
import com.melbevan.it.asn.cms.SignedData;
import com.melbevan.it.asn.cms.SignerIdentifier;
import com.melbevan.it.asn.cms.SignerInfo;
import com.melbevan.it.asn.cms.Time;
import com.melbevan.it.asn.smime.SMIME;
import com.melbevan.it.asn.smime.SMIMECapabilities;
import com.melbevan.it.asn.smime.SMIMECapability;
import com.melbevan.it.asn.x509.Certificate;
import com.melbevan.it.certificate.CertificateID;
import com.melbevan.it.util.TextUtil;
import com.ibm.asn1.ASN1Any;
import com.ibm.asn1.ASN1Decoder;
import com.ibm.asn1.ASN1Encoder;
import com.ibm.asn1.ASN1Exception;
import com.ibm.asn1.ASN1OID;
import com.ibm.asn1.BERAny;
import com.ibm.asn1.BERDecoder;
import com.ibm.asn1.BEREncoder;
import com.ibm.asn1.BaseBEREncoder;
import com.ibm.asn1.DEREncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SignedContent
{
	/**
	 * Type codes passed to the constructor; sign embeds the content for PKCS7_MIME and leaves it
	 * out for PKCS7_SIGNATURE.
	 */
	public static final int PKCS7_MIME = 1;
	public static final int PKCS7_SIGNATURE = 2;
	
	/**
	 * Raw bytes that are signed and hashed; decode replaces them with the embedded eContent, which
	 * may be null.
	 */
	private byte[] entity;
	/**
	 * Outer structure that encode writes; null until sign or decode succeeds.
	 */
	private ContentInfo contentInfo;
	/**
	 * SignedData read by validate and getSignerInfo; set together with contentInfo.
	 */
	private SignedData signedData;
	
	/**
	 * Only sign reads this, and it throws for any value other than the two constants.
	 */
	private int type;

	/**
	 * Constructor for SignedContent.
	 */
	public SignedContent(int type)
	{
		this.type = type;
	}

	/**
	 * Sets the entity.
	 * @param entity The entity to set
	 */
	public void setEntity(byte[] entity)
	{
		this.entity = entity;
	}

	/**
	 * Gets the entity.
	 * @return Returns a byte[]
	 */
	public byte[] getEntity()
	{
		return this.entity;
	}
	
	/**
	 * Reads a BER ContentInfo, rejects any content type other than signed-data, then parses its
	 * inner content as SignedData. An ASN1Exception becomes an IOException without the cause
	 * attached.
	 */
	public void decode(InputStream in)
			throws IOException
	{
		try
		{
			ASN1Decoder decoder = new BERDecoder(in);

			// parse base
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.decode(decoder);

			// validate
			if (!contentInfo.contentType.equals(CMS.ID_SIGNEDDATA))
			{
				throw new IOException("Invalid content type!");
			}

			// decode SignedData instance
			SignedData signedData = new SignedData();
			// The content field holds the SignedData encoding as an ANY, so it gets its own
			// decoder rather than reusing the outer one.
			decoder = contentInfo.content.getDecoder();

			signedData.decode(decoder);

			// Fields are assigned only after both decodes succeed, so a failed decode leaves the
			// earlier state untouched.
			this.contentInfo = contentInfo;
			this.signedData = signedData;
			
			// extract content
			this.entity = signedData.encapContentInfo.eContent;
		}
		catch (ASN1Exception exp)
		{
			throw new IOException("Error decoding ASN.1");
		}
	}
	
	/**
	 * Writes contentInfo as DER. It needs a prior sign or decode and throws IOException otherwise.
	 */
	public void encode(OutputStream out)
			throws IOException
	{
		// validate
		if (contentInfo==null)throw new IOException("Data has not been signed yet!");
		
		try
		{
			// build encoder
			DEREncoder encoder = new DEREncoder();

			// encode body part
			contentInfo.encode(encoder);
			encoder.finish();

			// write out
			encoder.writeTo(out);
		}
		catch (ASN1Exception exp)
		{
			throw new IOException("Unable to DER encode body part.");
		}
	}

	public void sign(X509Certificate x509cert, PrivateKey key)
			throws SigningException
	{
		// Defaults the digest to SHA1.
		sign(x509cert, key, SignAlgorithm.SHA1);
	}
	
	/**
	 * The RSA signature covers the BER encoding of the signed attributes, not the entity itself.
	 * The entity is bound to it only through the messageDigest attribute, which holds the hash
	 * computed in step 0. Any failing step throws before the fields are changed, so a failed sign
	 * keeps the previous state.
	 */
	public void sign(X509Certificate x509cert, PrivateKey key, SignAlgorithm algorithm)
			throws SigningException
	{
		// validate
		if (entity==null)throw new SigningException("Nothing to sign!");
		
		// create signer info		
		try
		{
			// (0) build digest
			byte[] digest = calculateHash(entity, algorithm);
			
			// (1) create signed attributes
			SignedAttributes signedAttributes = buildSignedAttributes(digest);
			
			// (2) encode signed attributes to a byte array
			BEREncoder encoder = new BEREncoder();
			// These exact bytes are what gets signed; validate re-encodes signedAttrs the same way
			// to check them.
			signedAttributes.encode(encoder);
			encoder.finish();
			byte[] encodedSignedAttr = encoder.toByteArray();

			// (3) generate digital signature
			byte[] signature = calculateSignature(encodedSignedAttr, key, algorithm);

			// (4) create Signerinfo
			SignerInfo signer = new SignerInfo();
			// Version 1 goes with the issuer-and-serial signer identifier chosen below.
			signer.version.value = CMSVersion.V1; // no choice here
			signer.signedAttrs = signedAttributes;
			signer.signatureAlgorithm.algorithm = CMS.RSAENCRYPTION;
			// The digest OID is set only for SHA1 or MD5, matching the two branches in
			// calculateHash and calculateSignature.
			if (algorithm.isSHA1())
			{
				signer.digestAlgorithm.algorithm = CMS.SHA_1;
			}
			else if (algorithm.isMD5())
			{
				signer.digestAlgorithm.algorithm = CMS.MD5;
			}

			// signer identifier (certificate), issuer and serial number choice
			SignerIdentifier sid = new SignerIdentifier();
			sid.choiceId = SignerIdentifier.ISSUERANDSERIALNUMBER_CID;
			// The signer certificate is converted to its ASN.1 form so its issuer and serial
			// number can identify the signer. This is also the certificate embedded below.
			Certificate cert = ASN1Utils.convert(x509cert);
			sid.issuerAndSerialNumber = new IssuerAndSerialNumber();
			sid.issuerAndSerialNumber.issuer = cert.certificateInfo.issuer;
			sid.issuerAndSerialNumber.serialNumber = cert.certificateInfo.serialNumber;
			signer.sid = sid;

			signer.signature = signature;

			// (5) create signed data
			SignedData signed = new SignedData();
			signed.version.value = CMSVersion.V1;
			// Both sets are kept as maps keyed by the element itself, so the same object is passed
			// as key and value.
			signed.digestAlgorithms.put(signer.digestAlgorithm, signer.digestAlgorithm);
			signed.signerInfos.put(signer,signer);

			// The content type is id-data in both modes; only eContent differs.
			signed.encapContentInfo.eContentType = CMS.ID_DATA;
			// certificate choice
			CertificateChoices certChoice = new CertificateChoices();
			certChoice.choiceId = CertificateChoices.CERTIFICATE_CID;
			certChoice.certificate = cert;
			signed.certificates = new CertificateSet();
			signed.certificates.put(certChoice, certChoice);
			
			// The type is checked only here, after the signature is already computed. An invalid
			// type throws before any field is assigned.
			switch(type)
			{
				// MIME ENCODED SIGNATURE
				case PKCS7_MIME:
					signed.encapContentInfo.eContent = entity;
					break;
					
				// DETACHED SIGNATURE
				case PKCS7_SIGNATURE:
					signed.encapContentInfo.eContent = null;
					break;
					
				// INVALID SIGNATURE TYPE
				default:
					throw new SigningException("Invalid signing type: "+type);
			}
			
			// (6) build the content info
			ContentInfo contentInfo = new ContentInfo();
			contentInfo.contentType = CMS.ID_SIGNEDDATA;
			
			BEREncoder signedDataEncoder = new BEREncoder();
			signed.encode(signedDataEncoder);
			signedDataEncoder.finish();
			// SignedData is encoded on its own and wrapped as an ANY, mirroring how decode reads
			// it back.
			contentInfo.content = new BERAny(signedDataEncoder.toByteArray());
			this.contentInfo = contentInfo;
			this.signedData = signed;
		}
		catch (ASN1Exception exp)
		{
			throw new SigningException("ASN1 decoding error", exp);
		}
		catch (CertificateEncodingException exp)
		{
			throw new SigningException("Error decoding signing certificate", exp);
		}
	}
	
	/**
	 * Returns four attributes in this order: messageDigest, signingTime, contentType (id-data) and
	 * smimeCapabilities. Each value is BER-encoded separately and wrapped in a BERAny, because
	 * attribute values are stored as ANY. It is protected, so subclasses can change the attribute
	 * set.
	 */
	protected SignedAttributes buildSignedAttributes(byte[] digest)
			throws ASN1Exception
	{
		SignedAttributes signedAttributes = new SignedAttributes();
		
		// MESSAGE-DIGEST ATTRIBUTE
		Attribute digestAttr = new Attribute();
		digestAttr.attrType = CMS.ID_MESSAGEDIGEST;
		
		// encode digest to any type
		BEREncoder digEnc = new BEREncoder();
		digEnc.encodeOctetString(digest);
		digEnc.finish();
		BERAny digestValue = new BERAny(digEnc.toByteArray());
		digestAttr.attrValues.add(digestValue);
		
		signedAttributes.add(digestAttr);
		
		// TIME ATTRIBUTE
		Attribute timeAttr = new Attribute();
		timeAttr.attrType = CMS.ID_SIGNINGTIME;

		// utc time choice
		Time timeValue = new Time();
		timeValue.choiceId = Time.UTCTIME_CID;
		// Current time, so two signings of the same entity yield different attribute bytes and
		// different signatures.
		timeValue.utcTime = Calendar.getInstance();
		
		BEREncoder timeEncoder = new BEREncoder();
		timeValue.encode(timeEncoder);
		timeEncoder.finish();
		BERAny timeValueAny = new BERAny(timeEncoder.toByteArray());
		
		timeAttr.attrValues.add(timeValueAny);
		signedAttributes.add(timeAttr);


		// CONTENT TYPE ATTRIBUTE
		Attribute contentAttr = new Attribute();
		contentAttr.attrType = CMS.ID_CONTENTTYPE;

		ASN1OID idData = CMS.ID_DATA;
		BEREncoder contentTypeEncoder = new BEREncoder();
		idData.encode(contentTypeEncoder);
		contentTypeEncoder.finish();
		BERAny contentValueAny = new BERAny(contentTypeEncoder.toByteArray());
		
		contentAttr.attrValues.add(contentValueAny);
		signedAttributes.add(contentAttr);

		// SMIME CAPABILITIES ATTRIBUTE
		Attribute smimeAttr = new Attribute();
		smimeAttr.attrType = SMIME.SMIMECAPABILITIES;

		SMIMECapabilities smimeCaps = new SMIMECapabilities();
		
		// sha-1
		SMIMECapability cap = new SMIMECapability();
		cap.capabilityID = CMS.SHA_1;
		smimeCaps.add(cap);

		// md5
		cap = new SMIMECapability();
		cap.capabilityID = CMS.MD5;
		smimeCaps.add(cap);
		
		// rsa encryption
		cap = new SMIMECapability();
		cap.capabilityID = CMS.RSAENCRYPTION;
		smimeCaps.add(cap);
		
		// sha-1 with rsa encryption
		cap = new SMIMECapability();
		cap.capabilityID = SMIME.SHA_1WITHRSAENCRYPTION;
		smimeCaps.add(cap);

		// md5 with rsa encryption
		cap = new SMIMECapability();
		cap.capabilityID = SMIME.MD5WITHRSAENCRYPTION;
		smimeCaps.add(cap);
		
		// rc2-cbc w/ 128 size
		cap = new SMIMECapability();
		cap.capabilityID = CMS.RC2_CBC;
		// The RC2 capability carries its key size as an INTEGER parameter; three entries advertise
		// 128, 64 and 40.
		cap.parameters = createAny(128);
		smimeCaps.add(cap);

		// rc2-cbc w/ 64 size
		cap = new SMIMECapability();
		cap.capabilityID = CMS.RC2_CBC;
		cap.parameters = createAny(64);
		smimeCaps.add(cap);

		// rc2-cbc w/ 40 size
		cap = new SMIMECapability();
		cap.capabilityID = CMS.RC2_CBC;
		cap.parameters = createAny(40);
		smimeCaps.add(cap);
		
		// des-ede3 (3des)
		cap = new SMIMECapability();
		cap.capabilityID = CMS.DES_EDE3_CBC;
		smimeCaps.add(cap);
		
		BEREncoder smimeCapsEncoder = new BEREncoder();
		smimeCaps.encode(smimeCapsEncoder);
		smimeCapsEncoder.finish();
		BERAny smimeCapAny = new BERAny(smimeCapsEncoder.toByteArray());

		smimeAttr.attrValues.add(smimeCapAny);
		signedAttributes.add(smimeAttr);
		
		return signedAttributes;
	}
	
	/**
	 * Checks only the first signer and rejects anything other than RSA with SHA1 or MD5. With
	 * signed attributes, the RSA check runs over their re-encoding, and verifyHash then ties the
	 * entity to the messageDigest value. Without them, the RSA check runs over the entity
	 * directly. Only the given certificate's public key is used; embedded certificates are
	 * ignored.
	 */
	public void validate(X509Certificate cert)
			throws SigningException
	{
		// validate
		if (entity==null)throw new SigningException("Entity not found!");
		
		try
		{
			// If neither sign nor decode ran, signedData is null, and the resulting exception is
			// wrapped by the final catch.
			SignerInfo[] signers = getSigners(signedData);
			
			// make sure there is at least one signer
			if (signers.length==0)
			{
				throw new SigningException("Unable to locate SignerInfo");
			}
			
			// get digest algorithm
			SignAlgorithm algorithm = getDigestAlgorithm(signers[0]);
			if (algorithm==null)
			{
				String msg = "Unsupported digest algorithm";
				throw new SigningException(msg);
			}

			// only support rsa signatures
			ASN1OID sig = signers[0].signatureAlgorithm.algorithm;
			if (!sig.equals(CMS.RSAENCRYPTION))
			{
				String msg = "Unsupported signature algorithm: "+sig;
				throw new SigningException(msg);
			}

			// locate the signed data (either the entity itself, or the attributes)
			byte[] signature = signers[0].signature;
			// Despite the name, this holds the bytes that were signed, not a hash.
			byte[] digest = null;
			
			if (signers[0].signedAttrs != null)
			{
				BEREncoder encoder = new BEREncoder();
				signers[0].signedAttrs.encode(encoder);
				encoder.finish();
				digest = encoder.toByteArray();
			}
			else
			{
				digest = entity;
			}
			
			// crypto user signature
			PublicKey key = cert.getPublicKey();
			verifySignature(digest, signature, key, algorithm);
			
			// validate HASH
			verifyHash(signers, algorithm);
		}
		catch (ASN1Exception exp)
		{
			throw new SigningException("Error in ASN1", exp);
		}
		catch (SigningException exp)
		{
			// Rethrown as is, so the generic catch below does not wrap it a second time.
			throw exp;
		}
		catch (Exception exp)
		{
			throw new SigningException("Error validing signature", exp);
		}
	}
	
	/**
	 * Identifies the first signer in the signerInfos iteration order by DER-encoding its issuer
	 * and serial number into a CertificateID. Returns null when there are no signers, and expects
	 * sid to be the issuer-and-serial choice.
	 */
	public CertificateID getSignerInfo()
			throws SigningException
	{
		Iterator itr = signedData.signerInfos.values().iterator();
		if (itr.hasNext())
		{
			SignerInfo info = (SignerInfo)itr.next();
			try
			{
				// extract signer cert name
				DEREncoder encoder = new DEREncoder();
				info.sid.issuerAndSerialNumber.encode(encoder);
				encoder.finish();
				return new CertificateID(encoder.toByteArray());
			}
			catch (ASN1Exception exp)
			{
				throw new SigningException("Error extracting signer info", exp);
			}
			catch (CertificateException exp)
			{
				throw new SigningException("Error encoding signer info", exp);
			}
		}
		return null;
	}
	
	/**
	 * Uses the JCA names SHA1 or MD5. Every exception, including a provider lookup failure, comes
	 * back as a SigningException.
	 */
	protected byte[] calculateHash(byte[] data, SignAlgorithm algorithm)
			throws SigningException
	{
		try
		{
			// crypto
			MessageDigest digest = null;
			if (algorithm.isSHA1())
			{
				digest = MessageDigest.getInstance("SHA1");
			}
			else if (algorithm.isMD5())
			{
				digest = MessageDigest.getInstance("MD5");
			}
			digest.update(data);
			
			return digest.digest();
		}
		catch (Exception exp)
		{
			throw new SigningException("Failure calculating digest", exp);
		}
	}
	
	/**
	 * In sign, the data here is the encoded signed attributes. The signature algorithm is
	 * SHA1withRSA or MD5withRSA, following the same branch as the digest.
	 */
	protected byte[] calculateSignature(byte[] data, PrivateKey key, SignAlgorithm algorithm)
			throws SigningException
	{
		try
		{
			Signature signature = null;
			if (algorithm.isSHA1())
			{
				signature = Signature.getInstance("SHA1withRSA");
			}
			else if (algorithm.isMD5())
			{
				signature = Signature.getInstance("MD5withRSA");
			}
			
			signature.initSign(key);
			signature.update(data);
			
			return signature.sign();
		}
		catch (Exception exp)
		{
			throw new SigningException("Failure calculating signature", exp);
		}
	}
	
	/**
	 * The catch below also catches the SigningException thrown on a false verify. The caller then
	 * sees the outer message with that failure nested inside it.
	 */
	protected void verifySignature(byte[] data, byte[] sig, PublicKey key, SignAlgorithm algorithm)
			throws SigningException
	{
		try
		{
			Signature signature = null;
			if (algorithm.isSHA1())
			{
				signature = Signature.getInstance("SHA1withRSA");
			}
			else if (algorithm.isMD5())
			{
				signature = Signature.getInstance("MD5withRSA");
			}
			
			signature.initVerify(key);
			signature.update(data);
			
			boolean valid = signature.verify(sig);
			if (!valid)
			{
				throw new SigningException("Signature failed verify.");
			}
		}
		catch (Exception exp)
		{
			throw new SigningException("Exception verifing signature", exp);
		}
	}
	
	/**
	 * Runs only when signed attributes exist, because without them the signature already covered
	 * the entity. If no messageDigest attribute is found, signedHash is null, Arrays.equals
	 * returns false, and the mismatch error is thrown with both hashes in hex.
	 */
	private void verifyHash(SignerInfo[] signers, SignAlgorithm algorithm)
			throws ASN1Exception, SigningException
	{
		// make sure there is a signer attribute
		if (signers[0].signedAttrs!=null)
		{
			byte[] calculatedHash = calculateHash(entity, algorithm);
			
			// get hash value from the signed attributes
			byte[] signedHash = getSignedHash(signers[0]);
			
			if (!Arrays.equals(signedHash, calculatedHash))
			{
				StringBuffer msg = new StringBuffer();
				msg.append("HASH invalid! \r\n");
				msg.append("Calculated Hash: [");
				msg.append(TextUtil.toHex(calculatedHash));
				msg.append("] \r\n");
				msg.append("Signed Hash:     [");
				msg.append(TextUtil.toHex(signedHash));
				msg.append("] \r\n");
				
				throw new SigningException(msg.toString());
			}
		}
	}
	
	/**
	 * Copies every SignerInfo value into an array in the map's iteration order; validate uses
	 * index 0.
	 */
	private SignerInfo[] getSigners(SignedData data)
	{
		Collection c = data.signerInfos.values();
		return (SignerInfo[])c.toArray( new SignerInfo[c.size()] );
	}

	/**
	 * Returns the first value of the first messageDigest attribute, decoded as an OCTET STRING, or
	 * null if there is none.
	 */
	private byte[] getSignedHash(SignerInfo signer)
			throws ASN1Exception
	{
		for (Iterator attrs=signer.signedAttrs.iterator(); attrs.hasNext(); )
		{
			Attribute attr = (Attribute)attrs.next();
			if (attr.attrType.equals(CMS.ID_MESSAGEDIGEST))
			{
				ASN1Any any = (ASN1Any)attr.attrValues.iterator().next();
				ASN1Decoder decoder = any.getDecoder();
				return decoder.decodeOctetString();
			}
		}
		
		return null;
	}
	
	/**
	 * Encodes the value as a BER INTEGER inside an ANY; for example, createAny(40) gives the
	 * 40-bit RC2 parameter.
	 */
	private ASN1Any createAny(int value)
			throws ASN1Exception
	{
		BEREncoder encoder = new BEREncoder();
		encoder.encodeInteger(value);
		encoder.finish();
		return new BERAny(encoder.toByteArray());
	}
	
	/**
	 * Accepts both the plain digest OIDs and the combined digest-with-RSA OIDs. Returns null for
	 * anything else, which validate reports as unsupported.
	 */
	private SignAlgorithm getDigestAlgorithm(SignerInfo info)
	{
		if (info.digestAlgorithm.algorithm.equals(CMS.SHA_1))return SignAlgorithm.SHA1;
		if (info.digestAlgorithm.algorithm.equals(SMIME.SHA_1WITHRSAENCRYPTION))return SignAlgorithm.SHA1;
		if (info.digestAlgorithm.algorithm.equals(CMS.MD5))return SignAlgorithm.MD5;
		if (info.digestAlgorithm.algorithm.equals(SMIME.MD5WITHRSAENCRYPTION))return SignAlgorithm.MD5;
		
		return null;
	}
}
