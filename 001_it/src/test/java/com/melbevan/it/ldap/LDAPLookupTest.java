package com.melbevan.it.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.File;
import java.net.InetAddress;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** LDAPLookup against an UnboundID in-memory directory on 127.0.0.1 and a free port. */
public class LDAPLookupTest {

    /**
     * Bind DN and password of the application user; both the bound search succeeding and the
     * wrong-password test failing depend on this entry and password being in directory.ldif.
     */
    static final String APP_DN = "uid=app1,ou=Application Users,ou=Applications,o=Ford,c=US";
    static final String APP_PASSWORD = "app1-password";

    private static InMemoryDirectoryServer directory;
    private static String url;

    /** The directory of directory.ldif, listening on 127.0.0.1 at each port given. */
    static InMemoryDirectoryServer startDirectory(int... ports) throws Exception {
        // The in-memory server holds only entries under the base DN c=US, so every entry imported
        // from directory.ldif has to sit below it.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("c=US");
        InMemoryListenerConfig[] listeners = new InMemoryListenerConfig[ports.length];
        for (int i = 0; i < ports.length; i++) {
            // One plain LDAP listener per requested port, named ldap0, ldap1 and so on; port 0
            // lets the OS pick a free port, and the null socket factory leaves StartTLS off.
            listeners[i] = InMemoryListenerConfig.createLDAPConfig(
                    "ldap" + i, InetAddress.getByName("127.0.0.1"), ports[i], null);
        }
        config.setListenerConfigs(listeners);
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        // true clears any existing data before importing; the resource is found next to this class
        // and turned into a File, which works only while it sits on the file system rather than
        // inside a jar.
        server.importFromLDIF(true, new File(LDAPLookupTest.class.getResource("directory.ldif").toURI()));
        server.startListening();
        return server;
    }

    /** Entry DN -> its attributes, in DN order. */
    static Map<String, Attributes> entries(NamingEnumeration results) throws Exception {
        // TreeMap orders DNs as strings, so uid=asmithers sorts before uid=jsmith and
        // keySet().toString() stays stable whatever order the server returns.
        Map<String, Attributes> found = new TreeMap<>();
        while (results.hasMore()) {
            SearchResult r = (SearchResult) results.next();
            // getNameInNamespace gives the full DN, not the name relative to the search base.
            found.put(r.getNameInNamespace(), r.getAttributes());
        }
        return found;
    }

    @BeforeClass
    public static void start() throws Exception {
        directory = startDirectory(0);
        url = "ldap://127.0.0.1:" + directory.getListenPort();
    }

    @AfterClass
    public static void stop() {
        directory.shutDown(true);
    }

    @Test
    public void anonymousSearchReturnsMatchesWithTheAskedAttributes() throws Exception {
        LDAPLookup lookup = new LDAPLookup(url);
        lookup.setBaseDN("o=Ford,c=US");
        // A bare filter without parentheses; the expected result shows it matches both entries
        // whose sn starts with Smith.
        lookup.setSearchCriteria("sn=Smith*");
        lookup.setAttributes(new String[] {"cn", "mail"});
        Map<String, Attributes> found = entries(lookup.search());

        assertEquals("[uid=asmithers,ou=People,o=Ford,c=US, uid=jsmith,ou=People,o=Ford,c=US]",
                found.keySet().toString());
        Attributes smith = found.get("uid=jsmith,ou=People,o=Ford,c=US");
        // Only the two requested attributes come back; sn, though used in the filter, is absent.
        assertEquals(2, smith.size());
        assertEquals("John Smith", smith.get("cn").get());
        assertEquals("jsmith@example.com", smith.get("mail").get());
        assertNull(smith.get("sn"));
        lookup.closeConnection();
    }

    @Test
    public void boundSearchTakesFilterWithOperators() throws Exception {
        LDAPLookup lookup = new LDAPLookup(url, APP_DN, APP_PASSWORD);
        lookup.setBaseDN("ou=People,o=Ford,c=US");
        // An OR filter: bdoe matches on uid and jsmith on its cn prefix John.
        lookup.setSearchCriteria("(|(uid=bdoe)(cn=John*))");
        lookup.setAttributes(new String[] {"uid"});
        Map<String, Attributes> found = entries(lookup.search());
        assertEquals("[uid=bdoe,ou=People,o=Ford,c=US, uid=jsmith,ou=People,o=Ford,c=US]",
                found.keySet().toString());
        assertEquals("bdoe", found.get("uid=bdoe,ou=People,o=Ford,c=US").get("uid").get());
        lookup.closeConnection();
    }

    @Test
    public void wrongPasswordEndsInLDAPLookupException() {
        try {
            // The bind with a wrong password has to fail in the constructor itself and surface as
            // LDAPLookupException.
            new LDAPLookup(url, APP_DN, "wrong");
            fail("bound with a wrong password");
        } catch (LDAPLookupException expected) {
        }
    }
}
