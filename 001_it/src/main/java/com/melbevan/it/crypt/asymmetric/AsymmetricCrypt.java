package com.melbevan.it.crypt.asymmetric;

import com.melbevan.it.crypt.CryptoException;
import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.crypto.Cipher;

import java.util.Base64;

/**
 * Asymmetric encryption and decryption is accomplished using a key pair defined
 * in a keystore. This class provides for specifying the location of the
 * Keystore as well as encrypting and decrypting data.
 * 
 * <p>
 * NOTE: The keystore file referenced in the constructor must be locatable in
 * the classpath.
 * 
 *
 */
public class AsymmetricCrypt {

	private static final String CLASS_NAME = AsymmetricCrypt.class.getName();

	private static final ILogger log = LogFactory.getInstance().getLogger(
			CLASS_NAME);
	/**
	 * Always stored with a leading slash; see the constructor.
	 */
	private String keyStoreName;
	/**
	 * Set only by the public constructor. Every encrypt and decrypt call on this instance uses the
	 * same loaded keystore.
	 */
	private KeyStore keyStore;

	/**
	 * Default constructor.
	 */
	private AsymmetricCrypt() {
		// Private, so every usable instance comes through the loading constructor.
		String METHOD_NAME = "AsymmetricCrypt()";
		log.entering(CLASS_NAME, METHOD_NAME);

		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Constructor that loads and prepares the keystore.
	 * 
	 * @param keyStoreName
	 *            The name of the JKS keystore to be used. The keystore should
	 *            be locateable in the application classpath.
	 * @param keyStorePassword
	 *            The password to the keyStore.
	 * @throws CryptoException
	 *             If failures occur relating to keyStore load errors.
	 */
	public AsymmetricCrypt(String keyStoreName, String keyStorePassword)
			throws CryptoException {
		String METHOD_NAME = "AsymmetricCrypt(String, String)";
		log.entering(CLASS_NAME, METHOD_NAME, keyStoreName);

		InputStream inStream = null;

		// Class.getResourceAsStream resolves a name without a leading slash relative to this
		// class's package. Adding the slash makes it relative to the classpath root, so
		// "keys/app.jks" becomes "/keys/app.jks". A null name throws NullPointerException here,
		// before the try.
		if (keyStoreName.startsWith("/")) {
			this.keyStoreName = keyStoreName;
		} else {
			this.keyStoreName = "/" + keyStoreName;
		}

		try {
			keyStore = KeyStore.getInstance("JKS");
			inStream = getClass().getResourceAsStream(this.keyStoreName);

			// Rejected explicitly, because KeyStore.load with a null stream would create an empty
			// keystore instead of failing.
			if (inStream == null) {
				StringBuffer msg = new StringBuffer();
				msg.append("\n        ");
				msg.append("Can not find Keystore file: [");
				// The message shows the name as passed in, not the normalized one.
				msg.append(keyStoreName);
				msg.append("]. Ensure that the file is on the classpath.");
				log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
				CryptoException exp = new CryptoException(msg.toString());
				log.throwing(CLASS_NAME, METHOD_NAME, exp);
				throw exp;

			}

			// A wrong password or a non-JKS file fails here with IOException or
			// GeneralSecurityException. A null password throws NullPointerException, which is not
			// wrapped.
			keyStore.load(inStream, keyStorePassword.toCharArray());

			String logmsg = "Successfully loaded JKS keystore "
					+ this.keyStoreName;
			log.logp(Level.FINE, CLASS_NAME, METHOD_NAME, logmsg);

		} catch (IOException e) {
			StringBuffer msg = new StringBuffer();
			msg.append("\n        ");
			msg.append("Error loading Keystore file: [");
			msg.append(keyStoreName);
			msg
					.append("]. Ensure that the password supplied is correct.");
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
			CryptoException ex = new CryptoException(msg.toString(), e);
			log.throwing(CLASS_NAME, METHOD_NAME, ex);
			throw ex;

		} catch (GeneralSecurityException e) {
			StringBuffer msg = new StringBuffer();
			msg.append("\n        ");
			msg.append("Error loading Keystore file: [");
			msg.append(keyStoreName);
			msg.append("]. Ensure that the file is a Java KeyStore file and ");
			msg.append("the proper password is being used.");
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
			CryptoException ex = new CryptoException(msg.toString(), e);
			log.throwing(CLASS_NAME, METHOD_NAME, ex);
			throw ex;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					// The keystore is already loaded or the load has failed.
				}
			}
		}

		log.exiting(CLASS_NAME, METHOD_NAME, keyStoreName);
	}

	/**
	 * Encrypts the specified clear text data using the public certificate of
	 * the alias specified. Encrypted string is returned as a Base64 encoded
	 * String.
	 * 
	 * @param dataToEncrypt
	 *            The string of data to encrypt asymetrically.
	 * @param aliasName
	 *            The name of the alias that whose certificate will be used to
	 *            encrypt the data.
	 * @return A Base64-encoded, asymmetrically encrypted, String that
	 *         represents the input dataToEncrypt parameter.
	 * @throws CryptoException
	 */
	public String encrypt(String dataToEncrypt, String aliasName)
			throws CryptoException {
		String METHOD_NAME = "encrypt";
		log.entering(CLASS_NAME, METHOD_NAME, aliasName);

		String encryptedData = "";

		// Only the alias is written to the log. For the data, the message states only whether it
		// is null.
		if ((dataToEncrypt == null) || (aliasName == null)) {
			StringBuffer msg = new StringBuffer();
			msg.append("\n        ");
			msg.append("dataToEncrypt and aliasName are required parameters ");
			msg.append("when calling AsymmetricCrypt.encrypt(). One or both ");
			msg.append("of these parameters has been detected to be null: ");
			msg.append("\n        aliasName: [");
			msg.append(aliasName);
			msg.append("]\n        dataToEncrypt [");
			msg.append((dataToEncrypt == null) ? "null"
					: "value is not null");
			msg.append("]");
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());

			CryptoException exp = new CryptoException(msg.toString());
			log.throwing(CLASS_NAME, METHOD_NAME, exp);
			throw exp;

		}
		Certificate cert;
		Cipher cipher;
		byte[] encryptedBytes;

		try {
			// Returns null for an unknown alias, which is reported below instead of failing inside
			// the cipher.
			cert = keyStore.getCertificate(aliasName);

			if (cert == null) {
				StringBuffer msg = new StringBuffer();
				msg.append("\n        ");
				msg.append("Can't find certificate for alias [");
				msg.append(aliasName);
				msg.append("] in the keyStore [");
				msg.append(keyStoreName);
				msg.append("]");
				log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
				CryptoException exp = new CryptoException(msg.toString());
				log.throwing(CLASS_NAME, METHOD_NAME, exp);
				throw exp;
			}
			// The transformation "RSA" uses the provider's default mode and padding, and decrypt
			// uses the same string. With PKCS#1 v1.5 padding, a 2048-bit key accepts at most 256 −
			// 11 = 245 input bytes. Longer input throws IllegalBlockSizeException, which the catch
			// below wraps.
			cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.ENCRYPT_MODE, cert);
			// Uses the platform default charset, which decrypt also uses, so both sides must share
			// that default to round-trip non-ASCII text.
			encryptedBytes = cipher.doFinal(dataToEncrypt.getBytes());

			encryptedData = base64Encode(encryptedBytes);
		} catch (GeneralSecurityException e) {
			StringBuffer msg = new StringBuffer();
			msg.append("\n        ");
			msg.append("Error encrypting data. ");
			msg.append("Ensure that the proper keystore/alias is being ");
			msg.append("used to access the appropriate certificate. ");
			msg.append("Also ensure a JCE provider is registered that ");
			msg.append("supports the RSA algorithm. ");
			msg.append("aliasName: [");
			msg.append(aliasName);
			msg.append("]");
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
			CryptoException ex = new CryptoException(msg.toString(), e);
			log.throwing(CLASS_NAME, METHOD_NAME, ex);
			throw ex;
		}

		log.exiting(CLASS_NAME, METHOD_NAME);
		return encryptedData;
	}

	/**
	 * Decrypts the specified base 64 encoded asymmetric cipher text using the
	 * private key of the alias specified.
	 * 
	 * @param dataToDecrypt
	 *            The base 64 encoded, asymmetric cipher text to be decrypted.
	 * @param aliasName
	 *            The name of the alias that whose private key will be used to
	 *            decrypt the data.
	 * @param aliasPassword
	 *            The password of the alias that whose private key will be used
	 *            to decrypt the data.
	 * @return - A String representing the decrypted data derived from the input
	 *         dataToDecrypt parameter.
	 * @throws CryptoException
	 */
	public String decrypt(String dataToDecrypt, String aliasName,
			String aliasPassword) throws CryptoException {
		String METHOD_NAME = "decrypt";
		log.entering(CLASS_NAME, METHOD_NAME, aliasName);

		String decryptedData = "";

		if ((dataToDecrypt == null) || (aliasName == null)
				|| (aliasPassword == null)) {
			StringBuffer msg = new StringBuffer();
			msg.append("\n        ");
			msg.append("dataToDecrypt, aliasName and aliasPassword are required ");
			msg.append("parameters when calling AsymmetricCrypt.decrypt(). ");
			msg.append("At least one of these parameters has been detected to be null: ");
			msg.append("\n        aliasName: [");
			msg.append(aliasName);
			msg.append("]\n        aliasPassword: [");
			msg.append((aliasPassword == null) ? "null"
					: "value is not null");
			msg.append("]\n        dataToDecrypt [");
			msg.append(dataToDecrypt);
			msg.append("]");
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());

			CryptoException exp = new CryptoException(msg.toString());
			log.throwing(CLASS_NAME, METHOD_NAME, exp);
			throw exp;

		}

		Key privateKey;
		Cipher cipher;
		byte[] decryptedBytes;
		byte[] decodedBytes;

		try {

			Base64.Decoder base64 = Base64.getMimeDecoder();
			// Decoding happens before the key lookup, so malformed input is reported as
			// IllegalArgumentException with the Base64 message.
			decodedBytes = base64.decode(dataToDecrypt);

			// Returns null when the alias has no key entry. A wrong alias password throws
			// UnrecoverableKeyException, which is handled as a GeneralSecurityException.
			privateKey = keyStore.getKey(aliasName, aliasPassword
					.toCharArray());

			if (privateKey == null) {
				StringBuffer msg = new StringBuffer();
				msg.append("\n        ");
				msg
						.append("Can't find the private key for alias [");
				msg.append(aliasName);
				msg.append("] in the keyStore [");
				msg.append(keyStoreName);
				msg.append("]");
				log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
				CryptoException exp = new CryptoException(msg.toString());
				log.throwing(CLASS_NAME, METHOD_NAME, exp);
				throw exp;
			}

			cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			decryptedBytes = cipher.doFinal(decodedBytes);

			// Decoded with the platform default charset, the same one encrypt used.
			decryptedData = new String(decryptedBytes);

		} catch (IllegalArgumentException e) {
			StringBuffer msg = new StringBuffer();
			msg.append("\n        ");
			msg
					.append("Error decoding encrypted data prior to decryption. ");
			msg.append("The data to decrypt must be a valid BASE64 encoded ");
			msg
					.append("string. The length must be divisible by 4 and only ");
			msg.append("include characters A-Z, a-z, 0-9, +, /, =). ");
			msg.append("Use the encrypt() function to ensure a properly ");
			msg.append("encrypted string to decrypt. ");
			msg.append("\n        Encrypted String: [");
			msg.append(dataToDecrypt);
			msg.append("]");
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());

			CryptoException ex = new CryptoException(msg.toString(), e);
			log.throwing(CLASS_NAME, METHOD_NAME, ex);
			throw ex;
		} catch (GeneralSecurityException e) {
			StringBuffer msg = new StringBuffer();
			msg.append("\n        ");
			msg.append("Error decrypting data. ");
			msg.append("Ensure the proper keystore/alias/aliasPassword ");
			msg.append("is being used to access the private key. ");
			msg.append("Also ensure a JCE provider is registered that ");
			msg.append("supports the RSA algorithm. ");
			msg.append("\n        aliasName: [");
			msg.append(aliasName);
			msg.append("]\n        Encrypted String: [");
			msg.append(dataToDecrypt);
			msg.append("]");

			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());

			CryptoException ex = new CryptoException(msg.toString(), e);
			log.throwing(CLASS_NAME, METHOD_NAME, ex);
			throw ex;
		}

		log.exiting(CLASS_NAME, METHOD_NAME);
		return decryptedData;
	}

	/**
	 * Returns a Base64-encoded String representing the byte array input
	 * parameter bytesToEncode.
	 * 
	 * @param bytesToEncode
	 *            A byte[] representing the raw bytes to be encoded into
	 *            base64.
	 * @return A Base64-encoded String.
	 */
	private String base64Encode(byte[] bytesToEncode) {
		String METHOD_NAME = "base64Encode";
		log.entering(CLASS_NAME, METHOD_NAME);

		Base64.Encoder base64 = Base64.getMimeEncoder();

		// The MIME encoder breaks its output into lines of 76 characters. A 256-byte RSA block
		// becomes 344 characters, which are split across several lines before the scrub below
		// joins them.
		String encodedData = base64.encodeToString(bytesToEncode);

		// remove any/all line-breaks/carriage returns from the encoded data
		byte[] encodedBytes = encodedData.getBytes();
		// Sized for the worst case, where nothing is removed. Slots past scrubbedLength stay zero.
		byte[] scrubbedBytes = new byte[encodedBytes.length];
		int scrubbedLength = 0;
		// Base64 output is ASCII, so casting each byte to char compares it correctly against CR
		// and LF.
		for (int i = 0; i < encodedBytes.length; i++) {
			if (((char) encodedBytes[i] != '\r')
					&& ((char) encodedBytes[i]) != '\n') {
				scrubbedBytes[scrubbedLength] = (encodedBytes[i]);
				scrubbedLength++;
			}
		}

		// Strip data and trim whitespace:
		log.exiting(CLASS_NAME, METHOD_NAME);
		// trim() strips characters at or below U+0020, which removes the zero bytes left in the
		// unused tail of scrubbedBytes.
		return new String(scrubbedBytes).trim();
	}

}
