package com.melbevan.it.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FtpProxyClient (active mode) against an Apache FtpServer on 127.0.0.1. */
public class FtpProxyClientTest {

    /**
     * A class rule gives one folder for the whole class, so files from earlier tests remain; tests
     * therefore use distinct names.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static FtpServer server;
    private static int port;
    private static File home;
    /** Command -> replies the server gives instead of running it, once. */
    private static final Map<String, String[]> canned = new ConcurrentHashMap<>();

    private FtpProxyClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        home = tmp.getRoot();
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port; the real one is read back from the listener
        // after start.
        listenerFactory.setPort(0);
        serverFactory.addListener("default", listenerFactory.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("joe");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // WritePermission lets the user store, rename and delete, which the put, rename and delete
        // tests depend on.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
        serverFactory.setUserManager(users);
        serverFactory.setFtplets(new HashMap<>(Collections.singletonMap("canned", new DefaultFtplet() {
            @Override
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException {
                // remove rather than get makes each canned answer apply to one command only; later
                // commands of the same name run normally.
                String[] replies = canned.remove(request.getCommand());
                if (replies == null) {
                    return FtpletResult.DEFAULT;
                }
                for (String reply : replies) {
                    // Each canned reply is a code and text split at the first space: "425 Cannot
                    // open data connection" gives status 425 and text "Cannot open data
                    // connection".
                    session.write(new DefaultFtpReply(Integer.parseInt(reply.substring(0, 3)), reply.substring(4)));
                }
                // SKIP stops the server from running the real command, so only the canned lines
                // reach the client.
                return FtpletResult.SKIP;
            }
        })));
        server = serverFactory.createServer();
        server.start();
        port = ((Listener) serverFactory.getListeners().get("default")).getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void login() throws Exception {
        client = new FtpProxyClient("127.0.0.1", port, "joe", "secret");
    }

    @After
    public void logout() {
        // Clearing the map keeps an entry that a failed test never used from answering a command
        // in a later test.
        canned.clear();
        client.cleanup();
    }

    private static File remote(String name) {
        return new File(home, name);
    }

    /** The session's current data socket. */
    private DataSocket dataSocket() throws Exception {
        // Reads the private ftp field of the client, then the private dataSocket field of that
        // FtpProxy; renaming either field breaks this helper.
        Field ftp = FtpProxyClient.class.getDeclaredField("ftp");
        ftp.setAccessible(true);
        Field data = FtpProxy.class.getDeclaredField("dataSocket");
        data.setAccessible(true);
        return (DataSocket) data.get(ftp.get(client));
    }

    @Test
    public void listingGivesNamesSizesAndDirectories() throws Exception {
        new File(home, "listdir").mkdir();
        Files.write(remote("listed.txt").toPath(), new byte[1234]);
        // A name with two spaces checks that the listing parser keeps whitespace runs inside
        // names.
        Files.write(remote("two  words.txt").toPath(), new byte[5]);
        Map<String, IRemoteFile> byName = new HashMap<>();
        for (Object o : client.getDirectoryListing()) {
            IRemoteFile f = (IRemoteFile) o;
            byName.put(f.getFileName(), f);
        }
        IRemoteFile file = byName.get("listed.txt");
        assertEquals("1234", file.getSize());
        assertTrue(file.isFile());
        assertFalse(file.isDirectory());
        assertTrue(byName.get("listdir").isDirectory());
        assertEquals("5", byName.get("two  words.txt").getSize());
    }

    @Test
    public void listingAnsweredWithoutDataConnectionIsEmpty() throws Exception {
        // A 550 and a 226 both end the listing without any data transfer; each must give an empty
        // list, and the NOOP afterwards shows replies are still read in step.
        for (String reply : new String[] {"550 No files found", "226 Nothing to list"}) {
            canned.put("LIST", new String[] {reply});
            assertTrue(reply, client.getDirectoryListing().isEmpty());
        }
        assertEquals(200, client.sendCommand("NOOP").getStatusCode());
    }

    @Test
    public void transferWithoutDataConnectionEndsInTheServerReply() throws Exception {
        // This client is built with an extra argument of 500, unlike the shared one, and is
        // cleaned up in finally because logout only handles the shared client.
        FtpProxyClient quick = new FtpProxyClient("127.0.0.1", port, "joe", "secret", 500);
        try {
            // The server announces a transfer with 150 and then reports 425 without opening a data
            // connection; the client must surface that 425 in the FtpProxyException.
            String[] noConnection = {"150 Opening data connection", "425 Cannot open data connection"};
            canned.put("STOR", noConnection);
            try {
                quick.putFile(new ByteArrayInputStream(new byte[] {1}), "never.bin");
                fail("put without data connection");
            } catch (FtpProxyException expected) {
                assertEquals(425, expected.getFtpResult().getStatusCode());
            }
            canned.put("RETR", noConnection);
            try {
                quick.getFile(new ByteArrayOutputStream(), "never.bin");
                fail("get without data connection");
            } catch (FtpProxyException expected) {
                assertEquals(425, expected.getFtpResult().getStatusCode());
            }
        } finally {
            quick.cleanup();
        }
    }

    @Test
    public void getFileCopiesTheRemoteBytes() throws Exception {
        byte[] content = new byte[5000];
        // A fixed seed keeps the 5000 bytes the same on every run.
        new Random(7).nextBytes(content);
        Files.write(remote("get.bin").toPath(), content);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(226, client.getFile(out, "get.bin").getStatusCode());
        assertArrayEquals(content, out.toByteArray());
    }

    @Test
    public void putFileStoresTheBytes() throws Exception {
        // CR, LF and a byte above 127 check that a stored file is written exactly as sent.
        byte[] content = {0, 1, (byte) 200, '\r', '\n', 13};
        client.putFile(new ByteArrayInputStream(content), "put.bin");
        assertArrayEquals(content, Files.readAllBytes(remote("put.bin").toPath()));
    }

    @Test
    public void asciiModeRewritesLineEndsAndBinaryModeDoesNot() throws Exception {
        Files.write(remote("lines.txt").toPath(), "x\r\ny\r\n".getBytes(StandardCharsets.US_ASCII));
        String nl = System.lineSeparator();

        // In ASCII mode, CRLF comes back as the platform separator, so "x\r\ny\r\n" becomes
        // "x\ny\n" where that is "\n"; binary mode returns the stored bytes unchanged.
        assertEquals(200, client.setAsciiMode().getStatusCode());
        ByteArrayOutputStream ascii = new ByteArrayOutputStream();
        client.getFile(ascii, "lines.txt");
        assertEquals("x" + nl + "y" + nl, ascii.toString("US-ASCII"));

        assertEquals(200, client.setBinaryMode().getStatusCode());
        ByteArrayOutputStream binary = new ByteArrayOutputStream();
        client.getFile(binary, "lines.txt");
        assertEquals("x\r\ny\r\n", binary.toString("US-ASCII"));
    }

    @Test
    public void renameFileMovesIt() throws Exception {
        Files.write(remote("old.txt").toPath(), new byte[] {1});
        assertEquals(250, client.renameFile("old.txt", "new.txt").getStatusCode());
        assertFalse(remote("old.txt").exists());
        assertTrue(remote("new.txt").exists());
    }

    @Test
    public void deleteFileRemovesIt() throws Exception {
        Files.write(remote("gone.txt").toPath(), new byte[] {1});
        assertEquals(250, client.deleteFile("gone.txt").getStatusCode());
        assertFalse(remote("gone.txt").exists());
        // the socket the delete announced is closed when the next command replaces it
        DataSocket unused = dataSocket();
        client.getDirectoryListing();
        assertTrue(unused.getDataSocket().isClosed());
    }

    @Test
    public void changeDirectoryMovesListingAndTransfers() throws Exception {
        new File(home, "sub").mkdir();
        assertEquals(250, client.changeDirectory("sub").getStatusCode());
        client.putFile(new ByteArrayInputStream(new byte[] {9}), "inside.bin");
        assertTrue(remote("sub/inside.bin").exists());
        IRemoteFile listed = (IRemoteFile) client.getDirectoryListing().get(0);
        assertEquals("inside.bin", listed.getFileName());
        // The working directory is reported with a slash at both ends, relative to the user's
        // home.
        assertEquals("/sub/", listed.getCurrentDirectory());
    }

    @Test
    public void sendCommandTakesOnly200AndReadsWholeMultiLineReplies() throws Exception {
        // sendCommand returns only for 200; any other code ends in FtpProxyException carrying the
        // parsed reply.
        FtpResult noop = client.sendCommand("NOOP");
        assertEquals(200, noop.getStatusCode());
        try {
            client.sendCommand("FEAT");    // 211-... several lines ... 211 End
            fail("211 accepted");
        } catch (FtpProxyException expected) {
            assertEquals(211, expected.getFtpResult().getStatusCode());
        }
        // the rest of the multi-line reply must not be taken for the next command's reply
        assertEquals(200, client.sendCommand("NOOP").getStatusCode());
    }

    @Test
    public void cleanupEndsTheSession() throws Exception {
        client.cleanup();
        try {
            // After cleanup any command ends in FtpProxyException instead of a reply.
            client.sendCommand("NOOP");
            fail("session still open after cleanup");
        } catch (FtpProxyException expected) {
        }
    }

    @Test
    public void wrongPasswordAndMissingFileEndInFtpProxyException() throws Exception {
        try {
            // A refused login already fails in the constructor, so no client object remains to
            // clean up.
            new FtpProxyClient("127.0.0.1", port, "joe", "wrong");
            fail("logged in with a wrong password");
        } catch (FtpProxyException expected) {
        }
        try {
            client.getFile(new ByteArrayOutputStream(), "no-such-file");
            fail("missing file read");
        } catch (FtpProxyException expected) {
            assertEquals(550, expected.getFtpResult().getStatusCode());
        }
    }
}
