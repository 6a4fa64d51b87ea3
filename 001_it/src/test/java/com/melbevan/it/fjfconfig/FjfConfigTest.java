/*
 * Checks the FjfConfig singleton loading its shipped configuration and the certificate-backed
 * FjfConfigAsymmCrypt it exposes, then AsymmetricCrypt used directly on a test keystore. Each test
 * asserts the successful round trips and also the inputs that must end in CryptoException. These
 * inputs are an expired or unknown alias, a wrong key or store password, text that is not Base64
 * and a keystore that does not exist.
 */
package com.melbevan.it.fjfconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melbevan.it.crypt.CryptoException;
import com.melbevan.it.crypt.asymmetric.AsymmetricCrypt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class FjfConfigTest {

    /**
     * Keystore handed to AsymmetricCrypt; it holds the fjfold and fjfcurrent entries, each with
     * its own key password.
     */
    private static final String KEYSTORE = "com/melbevan/it/fjfconfig/fjf-keystore.jks";

    @Test
    public void initLoadsTheShippedConfigurationAndItsCertificates() throws Exception {
        FjfConfig config = FjfConfig.getInstance();
        // The getters below read values that init loads from the shipped configuration.
        config.init();
        assertEquals("dynaprop", config.getDynaPropProxyId());
        assertEquals("dynaprop", config.getDynaPropProxyPassword());

        FjfConfigAsymmCrypt crypt = config.getFjfAsymmCrypt();
        assertEquals("fjfcurrent", crypt.getCurrentCertName());
        // getValidCertNames returns a raw Iterator, so it is drained into a list to compare with
        // the single expected name.
        List valid = new ArrayList();
        for (Iterator i = crypt.getValidCertNames(); i.hasNext();) {
            valid.add(i.next());
        }
        assertEquals(List.of("fjfcurrent"), valid);
        assertTrue(crypt.contains("fjfold"));
        // fjfold is present in the store but is not valid because its certificate has expired; an
        // unknown name is reported as not valid rather than raising an error.
        assertFalse("expired", crypt.isValid("fjfold"));
        assertFalse(crypt.isValid("nosuch"));

        String encrypted = crypt.encrypt("db password", "fjfcurrent");
        assertEquals("db password", crypt.decrypt(encrypted, "fjfcurrent"));
        // Encrypting needs a valid certificate, so the expired alias is refused, and decrypting
        // fails for an alias that is not present.
        expectCryptoException(() -> crypt.encrypt("x", "fjfold"));
        expectCryptoException(() -> crypt.decrypt(encrypted, "nosuch"));
    }

    @Test
    public void asymmetricCryptRoundTripAndWrongAliasOrPassword() throws Exception {
        AsymmetricCrypt crypt = new AsymmetricCrypt(KEYSTORE, "fjfstorepass");
        String encrypted = crypt.encrypt("hello", "fjfold");
        assertEquals("hello", crypt.decrypt(encrypted, "fjfold", "fjfoldpass"));

        expectCryptoException(() -> crypt.decrypt(encrypted, "fjfold", "wrong"));
        // The other alias's key fails even with its correct password, so a ciphertext opens only
        // with the key of the alias it was encrypted for.
        expectCryptoException(() -> crypt.decrypt(encrypted, "fjfcurrent", "fjfcurrentpass"));
        expectCryptoException(() -> crypt.decrypt("not base64!", "fjfold", "fjfoldpass"));
        expectCryptoException(() -> crypt.encrypt("hello", "nosuch"));
        expectCryptoException(() -> new AsymmetricCrypt(KEYSTORE, "wrong"));
        expectCryptoException(() -> new AsymmetricCrypt("no/such.jks", "fjfstorepass"));
    }

    private interface Call {
        void run() throws Exception;
    }

    private static void expectCryptoException(Call call) throws Exception {
        try {
            call.run();
            fail("expected CryptoException");
        } catch (CryptoException expected) {
            // expected
        }
    }
}
