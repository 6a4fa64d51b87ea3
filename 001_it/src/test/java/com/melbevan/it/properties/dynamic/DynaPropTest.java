/*
 * Runs the DynaProp namespace table, DAO and credentials file against an in-memory H2 database in
 * DB2 mode created from /fjf/dynaprop-db2.sql. database() runs once: it writes a plain-text
 * credentials file, points DYNAPROP_FILENAME at it, creates the schema as that user, binds the
 * DataSource at java:comp/env/jdbc/DynaPropDB and only then calls initDynaProp. Tests add, update
 * and delete namespaces through DAOs from PropertyDaoFactory, each ended by commitAndClose,
 * rollbackAndClose or close, and then check what PropertyManager and the table hold.
 */
package com.melbevan.it.properties.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melbevan.it.properties.PropertyManager;
import com.melbevan.it.properties.PropertyResourceException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DynaProp against H2 in DB2 mode (the DB2 stand-in), with the shipped DDL and /fjf/dynaprop-config.xml,
 * its DataSource bound where the server would bind it.
 */
public class DynaPropTest {

    /**
     * The folder lives for the whole class, since every test relies on the credentials file.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept in a field so tests can rewrite or read the file.
     */
    private static File credentials;

    @BeforeClass
    public static void database() throws Exception {
        credentials = new File(tmp.getRoot(), "dynaprop/credentials");
        credentials.getParentFile().mkdirs();
        writeCredentials("dynaprop", "dbpw");
        System.setProperty("DYNAPROP_FILENAME", credentials.getPath());

        JdbcDataSource ds = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after the try closes its only
        // connection; without it the schema would vanish.
        ds.setURL("jdbc:h2:mem:dynaprop;MODE=DB2;DB_CLOSE_DELAY=-1");
        // The first connection to a new H2 database creates its admin user with these credentials,
        // which is why they match the credentials file.
        try (Connection c = ds.getConnection("dynaprop", "dbpw"); Statement s = c.createStatement()) {
            s.execute("RUNSCRIPT FROM 'classpath:/fjf/dynaprop-db2.sql'");
        }
        // rebind replaces any existing binding under the name DynaProp looks up.
        new InitialContext().rebind("java:comp/env/jdbc/DynaPropDB", ds);
        // Needs the DataSource binding and DYNAPROP_FILENAME in place first.
        PropertyManager.getInstance().initDynaProp();
    }

    private static void writeCredentials(String user, String password) throws Exception {
        // One value per line: user, password, then the encrypted flag.
        Files.write(credentials.toPath(), (user + "\n" + password + "\nencrypted=false\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Namespace XML with the greeting at <namespace>.a.b.greeting.
     */
    private static String xml(String namespace, String greeting) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE property-group SYSTEM \"PropertyGroup.dtd\">\n"
            + "<property-group name=\"" + namespace + "\">\n"
            + "    <property-group name=\"a\">\n"
            + "        <property-group name=\"b\">\n"
            + "            <property name=\"greeting\">" + greeting + "</property>\n"
            + "        </property-group>\n"
            + "    </property-group>\n"
            + "</property-group>\n";
    }

    private static PropertyDAO dao() throws PropertyResourceException {
        return PropertyDaoFactory.getInstance().getPropertyDAO();
    }

    /**
     * Commits and closes in finally, so a failing query still releases the connection.
     */
    private static List names() throws PropertyResourceException {
        PropertyDAO dao = dao();
        try {
            return dao.getAllNamespaceNames();
        } finally {
            dao.commitAndClose();
        }
    }

    @Test
    public void loadsNamespacesFromTheTableAndReloadsHighlyDynamicOnes() throws Exception {
        PropertyManager pm = PropertyManager.getInstance();
        assertTrue(pm.hasValidDynaPropDB());
        PropertyDAO dao = dao();
        // After the description come the highly dynamic flag and the search-parent-group flag; the
        // admin test below confirms that order through the getters.
        dao.addNamespace(new NamespaceDTO("live", "highly dynamic", true, false, xml("live", "hello"), "tester"));
        dao.addNamespace(new NamespaceDTO("fixed", "static", false, false, xml("fixed", "hello"), "tester"));
        dao.commitAndClose();

        pm.loadFromDB("live");
        pm.loadFromDB("fixed");
        assertEquals("hello", pm.getGroup("live.a.b").getString("greeting"));
        // A freshly added namespace loads with version 1.
        assertEquals(1, pm.getGroup("live").getDynaVersionNumber());

        dao = dao();
        dao.updateNamespace(new NamespaceDTO("live", "highly dynamic", true, false, xml("live", "changed"), "tester"));
        dao.updateNamespace(new NamespaceDTO("fixed", "static", false, false, xml("fixed", "changed"), "tester"));
        dao.commitAndClose();
        // The highly dynamic namespace shows the update without another loadFromDB and reports
        // version 2, while the static one keeps hello.
        assertEquals("changed", pm.getGroup("live.a.b").getString("greeting"));
        assertEquals(2, pm.getGroup("live").getDynaVersionNumber());
        assertEquals("hello", pm.getGroup("fixed.a.b").getString("greeting"));

        try {
            pm.loadFromDB("absent");
            fail("absent namespace loaded");
        } catch (PropertyResourceException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("NOT found"));
        }
    }

    @Test
    public void administersNamespacesThroughTheDao() throws Exception {
        PropertyDAO dao = dao();
        dao.testConnection();
        // addNamespace returns the number of rows written, 1.
        assertEquals(1, dao.addNamespace(new NamespaceDTO("admin", "first", false, true, xml("admin", "v1"), "tester")));
        dao.commitAndClose();
        assertTrue(dao.isClosed());

        dao = dao();
        NamespaceDTO ns = dao.getNamespace("admin");
        assertEquals("first", ns.getNamespaceDesc());
        assertEquals(1, ns.getVersion());
        assertFalse(ns.isHighlyDynamic());
        assertTrue(ns.isSearchParentGroup());
        assertTrue(ns.getXmlData().contains("<property name=\"greeting\">v1</property>"));
        assertEquals(1, dao.updateNamespace(new NamespaceDTO("admin", "second", false, true, xml("admin", "v2"), "tester")));
        // Each update raises the version, here from 1 to 2.
        assertEquals(2, dao.getNamespaceVersion("admin"));
        assertEquals("second", dao.getNamespace("admin").getNamespaceDesc());
        dao.commitAndClose();
        assertTrue(names().contains("admin"));

        dao = dao();
        dao.addNamespace(new NamespaceDTO("undone", "rolled back", false, false, xml("undone", "x"), "tester"));
        // Rolled back, so the namespace list read through a fresh DAO lacks it.
        dao.rollbackAndClose();
        assertFalse(names().contains("undone"));

        // inside an active global transaction commitAndClose leaves the outcome to that transaction
        UserTransaction ut = (UserTransaction) new InitialContext().lookup("java:comp/UserTransaction");
        ut.begin();
        dao = dao();
        dao.addNamespace(new NamespaceDTO("global", "not committed here", false, false, xml("global", "x"), "tester"));
        // Inside the global transaction this does not commit, so ut.rollback undoes the insert.
        dao.commitAndClose();
        ut.rollback();
        assertFalse(names().contains("global"));

        dao = dao();
        // deleteNamespace returns the row count; a later getNamespace on that name throws
        // PropertyResourceException.
        assertEquals(1, dao.deleteNamespace("admin"));
        dao.commitAndClose();
        assertFalse(names().contains("admin"));
        dao = dao();
        try {
            dao.getNamespace("admin");
            fail("deleted namespace found");
        } catch (PropertyResourceException expected) {
            // expected
        } finally {
            // Plain close after a lookup that wrote nothing.
            dao.close();
        }
    }

    @Test
    public void credentialsFileIsCheckedRewrittenEncryptedAndRead() throws Exception {
        // Reads and writes the file named by DYNAPROP_FILENAME.
        PropertyCredentialsManager manager = new PropertyCredentialsManager();
        try {
            assertEquals(new CredentialsDTO("dynaprop", "dbpw"), manager.getCredentials());
            assertTrue(manager.hasValidCredentials(new CredentialsDTO("dynaprop", "dbpw")));
            assertFalse(manager.hasValidCredentials(new CredentialsDTO("dynaprop", "wrong")));
            // An empty DTO does not equal a filled one.
            assertFalse(new CredentialsDTO().equals(new CredentialsDTO("dynaprop", "dbpw")));

            // Saving rewrites the file as four lines, with the password encrypted for certificate
            // fjfcurrent, and it still reads back as dbpw.
            manager.setCredentials(new CredentialsDTO("dynaprop", "dbpw"));
            List<String> lines = Files.readAllLines(credentials.toPath());
            assertEquals("dynaprop", lines.get(0));
            assertFalse(lines.get(1).contains("dbpw"));
            assertEquals("encrypted=true", lines.get(2));
            assertEquals("certname=fjfcurrent", lines.get(3));
            assertEquals(new CredentialsDTO("dynaprop", "dbpw"), manager.getCredentials());
            // The reset reconnects using the rewritten file.
            PropertyManager.getInstance().resetDynaPropDB();
            assertTrue(PropertyManager.getInstance().hasValidDynaPropDB());

            try {
                // Credentials that cannot connect are rejected, and the file is left exactly as it
                // was.
                manager.setCredentials(new CredentialsDTO("dynaprop", "wrong"));
                fail("credentials that cannot connect were saved");
            } catch (PropertyResourceException expected) {
                assertEquals(lines, Files.readAllLines(credentials.toPath()));
            }

            // Writing a wrong password straight to the file skips that check, so the reset fails
            // and marks the database invalid.
            writeCredentials("dynaprop", "wrong");
            try {
                PropertyManager.getInstance().resetDynaPropDB();
                fail("a wrong password connected");
            } catch (PropertyResourceException expected) {
                assertFalse(PropertyManager.getInstance().hasValidDynaPropDB());
            }
            // Called with true, the reset returns false in this state rather than throwing.
            assertFalse(PropertyManager.getInstance().resetDynaPropDB(true));
        } finally {
            // Restores working credentials and the connection so the shared PropertyManager stays
            // usable by other tests.
            writeCredentials("dynaprop", "dbpw");
            PropertyManager.getInstance().resetDynaPropDB();
        }
    }
}
