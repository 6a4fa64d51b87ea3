/*
 * Command-line driver that reads one packed argument, checks that it names a usable request, and
 * then runs key generation, encryption and decryption through a shared SymmetricCrypt.
 * parseInputParms fills the four string fields, validateInputParms reads them to decide whether to
 * go on, and processRequests reads them again to choose which steps to run. Steps run in a fixed
 * order (genkey, then encrypt, then decrypt), so a keyfile naming the file just generated is read
 * only after it has been written. Each step catches its own CryptException, prints it and returns
 * null, so one failed step does not stop the later ones.
 */
package com.melbevan.it.crypt.symmetric;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

public class CryptTest {

    /**
     * Each of these four fields is set only when its keyword token appears in args[0]; null means
     * that keyword was absent.
     */
    String inEncryptString = null;
    String inDecryptString = null;
    String inKeyFile = null;
    String genKeyFile = null;

    /**
     * One instance serves every request; encryptTest and decryptTest each reload its key from
     * inKeyFile before use.
     */
    SymmetricCrypt cryptFW = new SymmetricCrypt();

    public static void main(String[] args) {

        // Besides checked failures, this also catches runtime errors such as
        // NoSuchElementException when a keyword is the last token and has no value after it.
        try {
            if (args.length == 0) {
                System.out.println("*** No arguments supplied for processing ***");
            } else {
                CryptTest thisCryptTest = new CryptTest();

                // args[0] contains all parameters
                thisCryptTest.parseInputParms(args);

                // Nothing is processed unless at least one request is present and its required key
                // file is named.
                if (thisCryptTest.validateInputParms(args)) {
                    thisCryptTest.processRequests();
                }

            }
        } catch (Exception e) {
            System.out.println("*** EXCEPTION caught in main()");
            System.out.println("*** " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Only args[0] is read, and it is split on '-' alone, so spaces stay inside tokens and a value
     * cannot contain '-'. For example, "-encrypt-hello-keyfile-k.properties" yields the tokens
     * encrypt, hello, keyfile and k.properties, which sets inEncryptString to "hello" and
     * inKeyFile to "k.properties". Unknown tokens are skipped. A repeated keyword keeps its last
     * value.
     */
    private void parseInputParms(String[] args) {
        StringTokenizer inputArgs = new StringTokenizer(args[0], "-");

        while (inputArgs.hasMoreTokens()) {
            String temp = inputArgs.nextToken();

            if (temp.equals("encrypt")) {
                inEncryptString = inputArgs.nextToken();
            } else if (temp.equals("decrypt")) {
                inDecryptString = inputArgs.nextToken();
            } else if (temp.equals("keyfile")) {
                inKeyFile = inputArgs.nextToken();
            } else if (temp.equals("genkey")) {
                genKeyFile = inputArgs.nextToken();
            }

        }

    }

    private boolean validateInputParms(String[] args) {

        boolean validInput = true;

        // A -keyfile on its own is rejected here, because it requests nothing.
        if (inEncryptString == null && inDecryptString == null && genKeyFile == null) {
            validInput = false;
            System.out.println("*** None of the input arguments in arg[0] are valid!!");
            System.out.println("*** Must supply one of the following arguments:");
            System.out.println("*** -encrypt or -decrypt along with a -keyfile");
            System.out.println("*** OR -genkey");
            System.out.println("*** args[0] = " + args[0]);

        } else if ((inEncryptString != null || inDecryptString != null) && inKeyFile == null) {
            validInput = false;
            System.out.println("*** Must supply a -keyfile to perform the following operations:");
            System.out.println("*** -encrypt -decrypt");
            System.out.println("*** args[0] = " + args[0]);
        }

        return validInput;
    }

    /**
     * The three checks are independent ifs, so one run can do all three; a failed step prints
     * "null" as its result.
     */
    private void processRequests() {

        if (genKeyFile != null) {
            System.out.println("\n*** Generating Key for: " + genKeyFile);
            System.out.println("\n*** Key string ===> " + genSecretKey());
        }

        if (inEncryptString != null) {
            System.out.println("\n*** Encrypting: " + inEncryptString);
            System.out.println("\n*** Encryped string ===> " + encryptTest());
        }

        if (inDecryptString != null) {
            System.out.println("\n*** Decrypting: " + inDecryptString);
            System.out.println("\n*** Decrypted string ===> " + decryptTest());
        }
    }

    /**
     * The key file is loaded just before encrypting, because the cipher holds no key until
     * setSecretKeyFile succeeds; with no key, encrypt throws.
     */
    private String encryptTest() {
        //Get the String to encrypt
        String inToEncrypt = inEncryptString;
        String encryptedString = null;

        try {
            //Use the Crypt FW to Encrypt the string
            cryptFW.setSecretKeyFile(inKeyFile);
            encryptedString = cryptFW.encrypt(inToEncrypt);

            //If no exception is thrown, the encryption was successful
            System.out.println("*** Encryption SUCCESSFUL");
        } catch (CryptException e) {
            System.out.println("*** Encryption UNSUCCESSFUL");
            System.out.println("*** EXCEPTION caught in encryptTest()");
            System.out.println("*** " + e.toString());
            e.printStackTrace();
        }

        return encryptedString;
    }

    /**
     * Needs the same key file that produced the Base64 string; the result is null if loading the
     * key or decoding fails.
     */
    private String decryptTest() {
        //Get the String to decrypt
        String inToDecrypt = inDecryptString;
        String decryptedString = null;

        try {
            //Use the Crypt FW to Decrypt the string
            cryptFW.setSecretKeyFile(inKeyFile);
            decryptedString = cryptFW.decrypt(inToDecrypt);

            //If no exception is thrown, the decryption was successful
            System.out.println("*** Decryption SUCCESSFUL");
        } catch (CryptException e) {
            System.out.println("*** Decryption UNSUCCESSFUL");
            System.out.println("*** EXCEPTION caught in decryptTest()");
            System.out.println("*** " + e.toString());
            e.printStackTrace();
        }

        return decryptedString;
    }

    /**
     * The returned text has the form "KEY=<Base64 key>", which setSecretKeyFile can later read as
     * a properties file. If writing the file fails, keyString is already set, so the new key is
     * still returned and printed even though it was not saved.
     */
    private String genSecretKey() {

        String keyString = null;

        try {
            //Generate a new key with the Crypt FW
            keyString = cryptFW.generateSymmetricKey();

            //Send String to a File
            sendToFile(genKeyFile, keyString);

            //If no exception is thrown, the key generation was successful
            System.out.println("*** Key Generation SUCCESSFUL");
        } catch (CryptException e) {
            System.out.println("*** Key Generation UNSUCCESSFUL");
            System.out.println("*** EXCEPTION caught in genSecretKey()");
            System.out.println("*** " + e.toString());
            e.printStackTrace();
        }

        return keyString;
    }

    /**
     * Creates or overwrites fileName and writes the trimmed text in the platform default charset.
     * The IOException is turned into a CryptException whose text carries its message.
     */
    private void sendToFile(String fileName, String dataToWrite) throws CryptException {

        //Send the data to a flat file
        try {
            try (FileOutputStream outGoing = new FileOutputStream(fileName);
                    OutputStreamWriter out = new OutputStreamWriter(outGoing)) {
                out.write(dataToWrite.trim());
            }
        } catch (IOException e) {
            throw new CryptException("*** IOException caught in .sendToFile() " + e.getMessage());
        }
    }
}
