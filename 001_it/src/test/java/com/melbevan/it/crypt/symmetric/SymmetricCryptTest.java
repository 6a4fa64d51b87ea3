/*
 * Exercises SymmetricCrypt in two ways: through the CryptTest command-line entry, whose console
 * output is captured and parsed, and directly through its key-string API. The first test generates
 * a key file, then encrypts and decrypts with that file. The second hands a generated key string
 * to a second instance and checks which bad inputs end in CryptException.
 */
package com.melbevan.it.crypt.symmetric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SymmetricCryptTest {

    /** Non-ASCII as far as the platform charset, which SymmetricCrypt uses, carries it. */
    private static final String TEXT = new String("Grüße aus Köln €".getBytes());

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cryptTestProgramGeneratesAKeyFileThenEncryptsAndDecrypts() throws Exception {
        File keyFile = new File(tmp.getRoot(), "key");
        // The option and the path are joined by dashes into one argument, the form CryptTest.main
        // is given here; its console output must contain the success line.
        String out = run("-genkey-" + keyFile);
        assertTrue(out, out.contains("Key Generation SUCCESSFUL"));
        assertTrue(new String(Files.readAllBytes(keyFile.toPath())).startsWith("KEY="));

        // valueOf keeps what follows the last "===> " marker, so the encrypted text can be passed
        // straight back into the decrypt argument below.
        String encrypted = valueOf(run("-encrypt-" + TEXT + "-keyfile-" + keyFile));
        assertNotEquals(TEXT, encrypted);
        assertEquals(TEXT, valueOf(run("-decrypt-" + encrypted + "-keyfile-" + keyFile)));
    }

    @Test
    public void keyStringRoundTripAndItsErrors() throws Exception {
        SymmetricCrypt crypt = new SymmetricCrypt();
        String key = crypt.generateSymmetricKey();
        String encrypted = crypt.encrypt(TEXT);

        SymmetricCrypt other = new SymmetricCrypt();
        other.setSecretKeyFromString(key);
        assertEquals(TEXT, other.decrypt(encrypted));

        expectCryptException(() -> other.decrypt("abc"));                        // not base64 length
        expectCryptException(() -> other.setSecretKeyFromString(key.substring(4))); // no KEY= prefix
        expectCryptException(() -> new SymmetricCrypt().encrypt("no key set"));
        expectCryptException(() -> new SymmetricCrypt().setSecretKeyFile(tmp.getRoot() + "/missing"));
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only when the call throws CryptException; a normal return reaches fail, and any other
     * exception propagates and fails the test.
     */
    private static void expectCryptException(Call call) throws Exception {
        try {
            call.run();
            fail("expected CryptException");
        } catch (CryptException expected) {
            // expected
        }
    }

    private static String run(String arg) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // System.out is swapped for a buffer only while main runs and is restored in finally, so a
        // run that throws does not leave later output redirected.
        System.setOut(new PrintStream(buf, true));
        try {
            CryptTest.main(new String[] {arg});
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    private static String valueOf(String out) {
        // For "done ===> abc\n" the marker is found and "abc" is returned; output without a marker
        // gives -1, and everything after its first four characters is returned instead.
        int at = out.lastIndexOf("===> ");
        return out.substring(at + 5).trim();
    }
}
