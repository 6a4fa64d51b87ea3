/*
 * Exercises PropertyGroup loading from XML files and streams: typed getters, defaults, nested
 * groups, optional lookup in enclosing groups, PropertyException error codes, decryption of
 * symmetric and certificate-based encrypted values, and an XML round trip through
 * PropertyGroupXmlGeneratingVisitor. secrets() builds the encrypted input at run time from a
 * template resource, so each call encrypts with the key it is given. Encryption keys are read from
 * system properties, which clearKeys removes after every test.
 */
package com.melbevan.it.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melbevan.it.crypt.symmetric.SymmetricCrypt;
import com.melbevan.it.fjfconfig.FjfConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.junit.After;
import org.junit.Test;

public class PropertyGroupTest {

    private static final String SAMPLE = "/com/melbevan/it/properties/sample.xml";
    private static final String SECRETS = "/com/melbevan/it/properties/secrets.xml";
    /** Non-ASCII as far as the platform charset, which the crypt classes use, carries it. */
    private static final String DB_PASSWORD = new String("db-pässword".getBytes());

    @After
    public void clearKeys() {
        System.clearProperty("property.encryption.key");
        System.clearProperty("vault.property.encryption.key");
    }

    /** The secrets file with its two encrypted values filled in, as an application would ship it. */
    private static InputStream secrets(String symmetricKey) throws Exception {
        SymmetricCrypt crypt = new SymmetricCrypt();
        crypt.setSecretKeyFromString(symmetricKey);
        // FjfConfig is initialised before its asymmetric crypt is used; the value is encrypted for
        // the certificate name fjfcurrent, which the loaded property later reports.
        FjfConfig.getInstance().init();
        String asym = FjfConfig.getInstance().getFjfAsymmCrypt().encrypt(DB_PASSWORD, "fjfcurrent");
        String xml;
        try (InputStream in = PropertyGroupTest.class.getResourceAsStream(SECRETS)) {
            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The symmetric value s3cret and the asymmetric DB password replace the placeholders, and
        // the result is re-encoded as UTF-8.
        xml = xml.replace("@SYMMETRIC@", crypt.encrypt("s3cret")).replace("@ASYMMETRIC@", asym);
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void loadsAndReadsTypedValuesNestedGroupsAndDefaults() {
        PropertyManager.getInstance().load(SAMPLE);
        PropertyGroup app = PropertyManager.getInstance().getGroup("app");
        assertEquals("Grüße", app.getString("title"));
        assertEquals(42, app.getInt("count"));
        assertTrue(app.getBoolean("flag"));
        assertEquals(1.5, app.getDouble("ratio"), 0.0);
        assertEquals("localhost", app.getURL("home").getHost());
        assertEquals("scott", app.getString("db.user"));
        assertEquals(5, app.getGroup("db.pool").getInt("size"));
        // A missing name with a default returns the default instead of throwing, also when a group
        // on the path is missing.
        assertEquals(9, app.getInt("missing", 9));
        assertEquals("x", app.getString("nogroup.missing", "x"));
        assertEquals(7, app.getGroup("db").getInt("count", 7));   // searchParentGroup off: no parent lookup

        // Exactly two child groups, cache then db.
        Iterator children = app.getChildGroups();
        assertEquals("cache", ((PropertyGroup) children.next()).getName());
        assertEquals("db", ((PropertyGroup) children.next()).getName());
        assertFalse(children.hasNext());
    }

    @Test
    public void searchParentGroupFindsValuesOfEnclosingGroups() {
        PropertyGroup root = new PropertyGroup("root");
        // true turns on lookup in enclosing groups: user is found in app.db and count in app, one
        // and two levels above app.db.pool.
        root.load(SAMPLE, true);
        PropertyGroup pool = root.getGroup("app.db.pool");
        assertEquals("scott", pool.getString("user"));
        assertEquals(42, pool.getInt("count"));
        assertEquals("s", pool.getString("absent", "s"));
    }

    @Test
    public void failuresEndInPropertyException() throws Exception {
        PropertyGroup root = new PropertyGroup("root");
        root.load(SAMPLE);
        PropertyGroup app = root.getGroup("app");
        // Code 3 marks a value of the wrong type or a group read as a string, code 2 a missing
        // property or group, code 0 a load failure.
        assertCode(3, () -> app.getInt("ratio"));
        assertCode(3, () -> app.getBoolean("count"));
        assertCode(3, () -> app.getURL("count", new URL("http://localhost/")));
        assertCode(3, () -> app.getString("db"));
        assertCode(2, () -> app.getString("missing"));
        assertCode(2, () -> app.getGroup("db.nothere"));
        // Loading fails with code 0 for a missing file, XML without a DOCTYPE, and XML that breaks
        // the DTD.
        assertCode(0, () -> new PropertyGroup("x").load("/no/such/file.xml"));
        String noDoctype = "<?xml version=\"1.0\"?><property-group name=\"q\"><property name=\"a\">1</property></property-group>";
        assertCode(0, () -> new PropertyGroup("x").load(new ByteArrayInputStream(noDoctype.getBytes())));
        String invalid = "<?xml version=\"1.0\"?><!DOCTYPE property-group SYSTEM \"PropertyGroup.dtd\">"
            + "<property-group name=\"q\"><value>1</value></property-group>";
        assertCode(0, () -> new PropertyGroup("x").load(new ByteArrayInputStream(invalid.getBytes())));
    }

    @Test
    public void decryptsSymmetricAndFjfAsymmetricValuesOnLoad() throws Exception {
        String key = new SymmetricCrypt().generateSymmetricKey();
        // the group-specific key wins over the generic one; the "KEY=" prefix is optional
        System.setProperty("property.encryption.key", new SymmetricCrypt().generateSymmetricKey());
        System.setProperty("vault.property.encryption.key", key.substring(4));
        PropertyGroup root = new PropertyGroup("root");
        root.load(secrets(key));
        assertEquals("s3cret", root.getString("vault.secret"));
        assertEquals(DB_PASSWORD, root.getString("vault.dbpass"));
        // The certificate name used for encryption is kept on the loaded property.
        assertEquals("fjfcurrent", root.getProperty("vault.dbpass").getCertName());

        System.clearProperty("property.encryption.key");
        System.clearProperty("vault.property.encryption.key");
        // With both keys removed, the encrypted input fails to load with code 0.
        InputStream noKey = secrets(key);
        assertCode(0, () -> new PropertyGroup("root").load(noKey));
    }

    @Test
    public void generatedXmlLoadsIntoAnEqualGroup() throws Exception {
        String key = new SymmetricCrypt().generateSymmetricKey();
        // Only the generic key is set here, and it alone decrypts the vault group.
        System.setProperty("property.encryption.key", key);
        PropertyGroup root = new PropertyGroup("root");
        root.load(SAMPLE);
        root.load(secrets(key));
        // Characters that need escaping in XML, so the round trip shows the generator escapes
        // them.
        root.getGroup("app").addProperty("query", "a < b & \"c\"");

        PropertyGroupXmlGeneratingVisitor visitor = new PropertyGroupXmlGeneratingVisitor();
        root.accept(visitor);
        // Loaded into a group named top, the generated root group is reached as root, and its
        // values as root.app.title and so on.
        PropertyGroup again = new PropertyGroup("top");
        again.load(new ByteArrayInputStream(visitor.getXmlString().getBytes(StandardCharsets.UTF_8)));

        assertTrue(again.getGroup("root").equals(root));
        assertEquals("Grüße", again.getString("root.app.title"));
        assertEquals("a < b & \"c\"", again.getString("root.app.query"));
        assertEquals("s3cret", again.getString("root.vault.secret"));
        assertEquals(DB_PASSWORD, again.getString("root.vault.dbpass"));
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, such as MalformedURLException from
     * the URL constructor.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only when a PropertyException with the given code is thrown; the exception message
     * serves as the assertion message.
     */
    private static void assertCode(int code, Call call) throws Exception {
        try {
            call.run();
            fail("expected PropertyException " + code);
        } catch (PropertyException e) {
            assertEquals(e.getMessage(), code, e.getErrorCode());
        }
    }
}
