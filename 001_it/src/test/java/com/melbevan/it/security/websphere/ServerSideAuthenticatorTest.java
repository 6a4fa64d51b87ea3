/*
 * Tests that a ServerSideAuthenticator runs as the configured server identity until a login
 * succeeds, and that it falls back to that identity whenever a login fails. Each test writes a
 * user file to a temporary folder and points system properties at it. It also checks the
 * credentials that LoginHelper reports, not only what the authenticator says.
 */
package com.melbevan.it.security.websphere;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerSideAuthenticatorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads and sets the invocation credentials independently of the authenticator, so the tests
     * can check the thread state it leaves behind.
     */
    private final LoginHelper helper = new LoginHelper();

    @Before
    public void configureUsers() throws Exception {
        File users = tmp.newFile("users.properties");
        Files.write(users.toPath(), "alice=Wonder1and\nbob=Bui1der\n".getBytes("UTF-8"));
        // The user file and server id travel only through these properties, so they must be set
        // before any ServerSideAuthenticator is built; the last test shows the constructor throws
        // without the server id.
        System.setProperty("websphere.security.users", users.getPath());
        System.setProperty("websphere.security.serverId", "wasadmin");
    }

    @After
    public void clearUsers() {
        // Resets the invocation credentials so a user logged in by one test is not seen by the
        // next.
        helper.setInvocationCredentials(null);
        System.clearProperty("websphere.security.users");
        System.clearProperty("websphere.security.serverId");
    }

    @Test
    public void serverLoginPutsTheUserInForce() throws Exception {
        ServerSideAuthenticator auth = new ServerSideAuthenticator();
        assertEquals("wasadmin", auth.getCurrentUserName());
        auth.serverLogin("alice", "Wonder1and");
        assertEquals("alice", auth.getCurrentUserName());
        assertEquals("alice", helper.getUserName(helper.getInvocationCredentials()));
    }

    @Test
    public void failedLoginsKeepTheServerIdentity() throws Exception {
        ServerSideAuthenticator auth = new ServerSideAuthenticator();
        // Three ways to fail: the password with its first letter in the wrong case, a user missing
        // from the file, and an empty password.
        String[][] attempts = {{"alice", "wonder1and"}, {"mallory", "Wonder1and"}, {"alice", ""}};
        for (String[] attempt : attempts) {
            try {
                auth.serverLogin(attempt[0], attempt[1]);
                fail(attempt[0] + "/" + attempt[1]);
            } catch (SecurityAuthenticationException expected) {
            }
            assertEquals("wasadmin", auth.getCurrentUserName());
            assertEquals("wasadmin", helper.getUserName(helper.getInvocationCredentials()));
        }
    }

    @Test
    public void failedLoginAfterASuccessfulOnePutsTheServerCredentialsBack() throws Exception {
        // Checks that a failed login after a successful one restores the server identity rather
        // than keeping alice, and that a later good login still works.
        ServerSideAuthenticator auth = new ServerSideAuthenticator();
        auth.serverLogin("alice", "Wonder1and");
        try {
            auth.serverLogin("bob", "wrong");
            fail("bob/wrong");
        } catch (SecurityAuthenticationException expected) {
        }
        assertEquals("wasadmin", helper.getUserName(helper.getInvocationCredentials()));
        auth.serverLogin("bob", "Bui1der");
        assertEquals("bob", auth.getCurrentUserName());
        assertEquals("bob", helper.getUserName(helper.getInvocationCredentials()));
    }

    @Test(expected = IllegalStateException.class)
    public void noServerCredentialsFailsTheConstructor() throws Exception {
        System.clearProperty("websphere.security.serverId");
        new ServerSideAuthenticator();
    }
}
