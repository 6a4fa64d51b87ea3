/*
 * Holds one RC4 secret key and uses it with the JCE Cipher to encrypt and decrypt byte arrays,
 * plus Base64 helpers for moving keys and ciphertext as text. The key is the only shared state:
 * setSymmetricKey or genNewSymmetricKey must run before doEncryption or doDecryption, which throw
 * a CryptException while it is null. Encoding produces one line of Base64 with the MIME line
 * breaks removed, and decoding uses the MIME decoder, so both single-line and wrapped input are
 * accepted.
 */
package com.melbevan.it.crypt.symmetric;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import java.util.Base64;

public class SymmetricCipher {

    /**
     * The same name is used for the key spec, the key generator and the cipher.
     */
    public final static String ALGORITHM = "RC4";
    private SecretKey secretKey = null;

    /**
     * SecretKeySpec rejects a null or empty key array with IllegalArgumentException, which is
     * wrapped here.
     */
    protected void setSymmetricKey(byte[] keyData) throws CryptException {
        try {
            this.secretKey = new SecretKeySpec(keyData, ALGORITHM);
        } catch (IllegalArgumentException e) {
            throw new CryptException("Error setting symmetric key", e);
        }

    }

    /**
     * Returns null when no key is set; encodeToBase64 then throws "Nothing to encode."
     */
    protected byte[] getSymmetricKeyData() {
        if (this.secretKey != null) {
            return this.secretKey.getEncoded();
        } else {
            return null;
        }
    }

    protected void genNewSymmetricKey() throws CryptException {
        try {
            // NoSuchAlgorithmException arises when no installed provider offers RC4.
            KeyGenerator keygen = KeyGenerator.getInstance(ALGORITHM);

            //Create a 1024 bit key (hard coded to prevent an accidental weak key
            //from being generated)
            keygen.init(1024);

            // Replaces any earlier key, so data encrypted before cannot be decrypted afterwards.
            // The key is 1024 bits, or 128 bytes, which Base64-encodes to 172 characters.
            this.secretKey = keygen.generateKey();

        } catch (NoSuchAlgorithmException e) {
            throw new CryptException("Error generating key: " + ALGORITHM + " not supported!", e);
        }
    }

    protected byte[] doEncryption(byte[] dataToEncrypt) throws CryptException {
        if (dataToEncrypt == null) {
            throw new CryptException("Nothing to encrypt.");
        } else if (this.secretKey == null) {
            throw new CryptException("Secret Key not set.");
        } else {
            try {
                //Crypto Init
                Cipher cipher = Cipher.getInstance(ALGORITHM);
                cipher.init(Cipher.ENCRYPT_MODE, this.secretKey);
                //Encrypt the data
                return cipher.doFinal(dataToEncrypt);
            } catch (GeneralSecurityException e) {
                throw new CryptException("Error during Symmetric encryption.", e);
            }
        }
    }

    /**
     * A wrong key is not detected here; it yields different bytes rather than an exception.
     */
    protected byte[] doDecryption(byte[] dataToDecrypt) throws CryptException {
        if (dataToDecrypt == null) {
            throw new CryptException("Nothing to decrypt.");
        } else if (this.secretKey == null) {
            throw new CryptException("Secret key not set.");
        } else {
            try {
                //Crypto Init
                Cipher cipher = Cipher.getInstance(ALGORITHM);
                cipher.init(Cipher.DECRYPT_MODE, this.secretKey);

                //Decrypt the data
                return cipher.doFinal(dataToDecrypt);
            } catch (GeneralSecurityException e) {
                throw new CryptException("Error during Symmetric decryption.", e);
            }
        }
    }

    /**
     * The MIME encoder inserts CRLF after every 76 characters. For a 128-byte key it produces 172
     * characters in lines of 76, 76 and 20, which is 176 bytes with the breaks; the loop keeps 172
     * of them, and j counts the bytes kept.
     */
    protected byte[] encodeToBase64(byte[] dataToEncode) throws CryptException {
        if (dataToEncode == null) {
            throw new CryptException("Nothing to encode.");
        } else {
            Base64.Encoder base64 = Base64.getMimeEncoder();
            byte[] encodedData = base64.encodeToString(dataToEncode).getBytes();
            byte[] scrubbedData = new byte[encodedData.length];
            int j = 0;
            //Strip the line breaks the encoder inserts
            for (int i = 0; i < encodedData.length; i++) {
                if (((char) encodedData[i] != '\r')
                        && ((char) encodedData[i] != '\n')) {
                    scrubbedData[j] = encodedData[i];
                    j++;
                }
            }

            // The copy is trimmed to j, so no unused trailing zero bytes remain.
            byte[] result = new byte[j];
            System.arraycopy(scrubbedData, 0, result, 0, j);
            return result;
        }
    }

    protected byte[] decodeFromBase64(byte[] decodeBytes) throws CryptException {
        if (decodeBytes == null) {
            throw new CryptException("Nothing to decode.");
        } else {
            try {
                // The MIME decoder skips characters outside the Base64 alphabet, such as line
                // breaks. Malformed padding raises IllegalArgumentException, whose message is
                // carried into the CryptException.
                Base64.Decoder base64 = Base64.getMimeDecoder();
                return base64.decode(new String(decodeBytes));
            } catch (IllegalArgumentException exp) {
                throw new CryptException("Error decoding base64: " + exp.getMessage());
            }
        }
    }
}
