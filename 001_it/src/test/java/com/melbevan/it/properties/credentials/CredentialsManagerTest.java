/*
 * Checks that CredentialsManager reads an id and password from a property group, caches the result
 * for the timeout period, and serves that same object through CredentialsContext during a request.
 * loadNamespace reloads the credtest namespace through PropertyManager, either plain or with a
 * symmetrically encrypted password whose key is set as credtest.property.encryption.key. The test
 * shortens the timeout to 1000, puts TIMEOUT_PERIOD back at the end, and removes the key property.
 */
package com.melbevan.it.properties.credentials;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import com.melbevan.it.context.RequestContext;
import com.melbevan.it.crypt.symmetric.SymmetricCrypt;
import com.melbevan.it.properties.PropertyException;
import com.melbevan.it.properties.PropertyManager;

public class CredentialsManagerTest {

    /** Loads the namespace "credtest"; an encrypted password is written the way the code reads it. */
    private static void loadNamespace(String password, boolean encrypted) throws Exception {
        // Stays empty for a plain password, so the property element then carries no encrypted
        // attribute.
        String attribute = "";
        if (encrypted) {
            SymmetricCrypt crypt = new SymmetricCrypt();
            String key = crypt.generateSymmetricKey();
            System.setProperty("credtest.property.encryption.key", key);
            crypt.setSecretKeyFromString(key);
            password = crypt.encrypt(password);
            attribute = " encrypted=\"true\"";
        }
        String xml = "<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE property-group SYSTEM \"PropertyGroup.dtd\">\n"
            + "<property-group name=\"credtest\"><property-group name=\"db\">"
            + "<property name=\"id\">appuser</property>"
            + "<property name=\"password\"" + attribute + ">" + password + "</property>"
            + "</property-group></property-group>";
        PropertyManager.getInstance().load(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void credentialsComeFromTheGroupAndAreCachedUntilTheTimeout() throws Exception {
        CredentialsManager manager = CredentialsManager.getInstance();
        // 1000 against the 1100 ms sleep below, so the cache expires within the test.
        manager.setTimeoutPeriod(1000);
        loadNamespace("first", false);
        Credentials creds = manager.getCredentials("credtest.db");
        assertEquals("appuser", creds.getId());
        assertEquals("first", creds.getPassword());

        loadNamespace("second", true);
        // Within the timeout the cached object comes back even though the group now holds the
        // encrypted password second.
        assertSame(creds, manager.getCredentials("credtest.db"));
        Thread.sleep(1100);
        // After expiry the group is read again and the encrypted password decrypts to second.
        creds = manager.getCredentials("credtest.db");
        assertEquals("second", creds.getPassword());

        // With a request initialised on this thread, the context returns the object the manager
        // cached; clearRequest in finally ends the request.
        RequestContext request = RequestContext.getLocalInstance();
        request.initRequest("someone");
        try {
            assertSame(creds, CredentialsContext.getLocalInstance().getCredentials("credtest.db"));
        } finally {
            request.clearRequest();
        }

        try {
            // An unknown group ends in PropertyException.
            manager.getCredentials("credtest.nosuch");
            fail();
        } catch (PropertyException expected) {
        }
        manager.setTimeoutPeriod(CredentialsManager.TIMEOUT_PERIOD);
        System.clearProperty("credtest.property.encryption.key");
    }
}
