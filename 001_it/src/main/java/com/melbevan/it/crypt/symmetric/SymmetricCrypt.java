package com.melbevan.it.crypt.symmetric;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This Crypt FW provides symmetric encryption capability. This
 * class uses a properties file to store a generated symmteric key that
 * is BASE64encoded. The property is expressed as KEY=&lt;key&gt; where
 * &lt;key&gt; is the BASE64 encoded key.
 */

public class SymmetricCrypt {

    /**
     * One key per instance. generateSymmetricKey also replaces it, so later encrypt and decrypt
     * calls use the new key without reloading any file.
     */
    private SymmetricCipher thisCipher = new SymmetricCipher();
    public static final String KEY_CONSTANT = "KEY";
    public static final String KEY_EQUALS_CONSTANT = "KEY=";

    /**
     * Encrypts a provided String and returns an encrypted, BASE64encoded
     * String object.
     *
     * @param stringToEncrypt The String object to be encrypted
     * @see #decrypt
     */
    public String encrypt(String stringToEncrypt) throws CryptException {

        //Return buffer
        String encryptedString = null;

        // Null returns null without touching the key. An empty string encrypts to an empty string.
        if (stringToEncrypt != null) {
            //Get bytes for storage
            byte[] encryptedBuffer = thisCipher.doEncryption(stringToEncrypt.
                    getBytes());

            //Encode the encrypted buffer to BASE64
            byte[] encodedData = thisCipher.encodeToBase64(encryptedBuffer);

            // Base64 output is ASCII only, so casting each byte to char loses nothing.
            char[] tempBuffer = new char[encodedData.length];

            for (int i = 0; i < encodedData.length; i++) {
                tempBuffer[i] = (char) encodedData[i];
            }

            encryptedString = new String(tempBuffer);

        }

        return encryptedString;
    }

    /**
     * Decrypts a provided BASE64encoded encrypted String and returns decrypted String object. The
     * String object must contain encrypted data that was originally
     * provided by the encrypt method.
     *
     * @param stringToDecrypt The String to be decrypted
     * @see #encrypt
     */
    public String decrypt(String stringToDecrypt) throws CryptException {

        //Return buffer
        String decryptedString = "";

        // Null input returns an empty string, not null as encrypt does.
        if (stringToDecrypt != null) {
            // Only the length of the trimmed text is checked here, so 172 chars pass and 171 fail.
            // The untrimmed bytes are decoded, and the MIME decoder skips the surrounding
            // whitespace.
            if (stringToDecrypt.trim().length() % 4 == 0) {
                //Decode from BASE64
                byte[] decodedData = thisCipher.decodeFromBase64(stringToDecrypt.getBytes());

                //Decrypt
                byte[] decryptedBuffer = thisCipher.doDecryption(decodedData);

                //Same charset as the getBytes() in encrypt
                decryptedString = new String(decryptedBuffer);

            } else {
                throw new CryptException("*** Exception in " + SymmetricCrypt.class.getName() + ".decrypt():  " +
                        "The String to Decrypt must be a valid BASE64 encoded string " +
                        "(The length must be divisible by 4 and can only include characters A-Z, a-z, 0-9, +, /, =). " +
                        "Use the encrypt() function to ensure a properly encrypted string to decrypt."
                        );
            }

        }

        return decryptedString;
    }

    /**
     * Sets the secret key value in the Crypt FW class by passing in
     * a key file name. The key file is a properties file whose KEY
     * property holds a BASE64encoded key as produced by the
     * generateSymmetricKey() method in the Crypt FW class. The file is
     * looked up as a class path resource first and then on the file
     * system. This method must be called before the encrypt or decrypt
     * methods in the Crypt FW class are called; otherwise they throw
     * a CryptException.
     *
     * @see #generateSymmetricKey
     */
    public void setSecretKeyFile(String keyFileName) throws CryptException {

        String key = null;
        Properties prop = new Properties();

        if (keyFileName == null) {
            throw new CryptException("*** Exception in " + SymmetricCrypt.class.getName() + ".setSecretKeyFile():  The key file name is NULL ****");
        } else {
            try {

                // A name without a leading '/' is looked up as a resource relative to this class's
                // package. A matching resource takes precedence over a file of the same name.
                InputStream stream = SymmetricCrypt.class.getResourceAsStream(keyFileName);

                if (stream == null) {
                    // A missing file raises FileNotFoundException, which the IOException handler
                    // turns into CryptException.
                    File keyFile = new File(keyFileName);
                    try (FileInputStream inComing = new FileInputStream(keyFile)) {
                        prop.load(inComing);
                    }
                } else {
                    // The resource stream is closed once loaded.
                    try (stream) {
                        prop.load(stream);
                    }
                }

                key = prop.getProperty(KEY_CONSTANT);

                if (key == null) {
                    throw new CryptException("*** Exception in " + SymmetricCrypt.class.getName() + ".setSecretKeyFile():  The key file does not contain a " + KEY_CONSTANT + " property.");
                }

                // An empty KEY value decodes to an empty array, which setSymmetricKey rejects.
                byte[] decodedKey = thisCipher.decodeFromBase64(key.getBytes());

                thisCipher.setSymmetricKey(decodedKey);

            } catch (IOException e) {
                throw new CryptException("*** IOException caught in " + SymmetricCrypt.class.getName() + ".setSecretKeyFile() " + e.getMessage());
            }
        }
    }

    /**
     * Sets the secret key value in the Crypt FW class by
     * passing in a string that contains the BASE64encoded secret
     * key.  The string should be expressed in the following way:
     * <br><br>
     * <b><code>
     *    <code>KEY=<i>BASE64EncodedKeyString</i></code></code></b>
     * <br>  <br>
     * This method or setSecretKeyFile() MUST be called before the
     * encrypt or decrypt methods are called; otherwise they throw
     * a CryptException.
     *
     * @param inputKeyString The String that contains the BASE64 encoded key.
     * @see #generateSymmetricKey
     */
    public void setSecretKeyFromString(String inputKeyString) throws CryptException {

        String key = null;

        // The prefix must match exactly: case-sensitive, with no leading space and no spaces
        // around '='. Unlike the file path, no properties parsing happens here.
        if (inputKeyString != null && inputKeyString.startsWith(KEY_EQUALS_CONSTANT)) {
            key = inputKeyString.substring(KEY_EQUALS_CONSTANT.length());
            byte[] decodedKey = thisCipher.decodeFromBase64(key.getBytes());
            thisCipher.setSymmetricKey(decodedKey);
        } else {

            throw new CryptException("*** Exception in " + SymmetricCrypt.class.getName() + ".setSecretKeyFromString():  The String passed in must begin with " + KEY_EQUALS_CONSTANT);
        }
    }

    /**
     * Generates a new symmetric key and returns it as a
     * String with the following format:<br><br>
     * <b><code>KEY=<i>BASE64EncodedKeyString</i></code></b><br><br>
     * To generate a new key file, the return string should be
     * placed in a properties file so the Crypt FW can read it in.
     * Then, to set the key for encryption or decryption, the
     * setSecretKeyFile() method should be called.<br><br>
     * Because generating a new key file consitutes resetting
     * the secret key, any previously encrypted data cannot be
     * decrypted with the replacement key.
     */
    public String generateSymmetricKey() throws CryptException {

        // Produces "KEY=" plus Base64, the form accepted by both setSecretKeyFromString and a key
        // file. For example, a 1024-bit key is 128 bytes, which gives 172 Base64 chars and 176
        // chars in total.
        byte[] keyConstant = KEY_EQUALS_CONSTANT.getBytes();

        thisCipher.genNewSymmetricKey();

        byte[] keyData = thisCipher.encodeToBase64(thisCipher.getSymmetricKeyData());

        byte[] keyPropertyBytes = new byte[keyConstant.length + keyData.length];

        for (int c = 0; c < keyConstant.length; c++) {
            keyPropertyBytes[c] = keyConstant[c];
        }

        for (int c = 0; c < keyData.length; c++) {
            keyPropertyBytes[keyConstant.length + c] = keyData[c];
        }

        // Neither part contains whitespace, so trim leaves the string unchanged.
        String keyString = new String(keyPropertyBytes).trim();

        return keyString;
    }

}
