package com.melbevan.it.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CDSLookup and FEDSLookup name their directories (ldap-*.example, ports 389 and 10983) in code.
 * The directory here listens on 127.0.0.1 at those ports, and {@link NamedDirectoryChecks} runs in
 * a JVM of its own whose -Djdk.net.hosts.file points those names at 127.0.0.1, so no other test
 * sees the hosts file. Binding port 389 needs root (or a lowered ip_unprivileged_port_start).
 */
public class NamedDirectoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cdsAndFedsReachTheirDirectoriesByName() throws Exception {
        // These are the ports CDSLookup and FEDSLookup hold. Port 389 is privileged.
        InMemoryDirectoryServer directory = LDAPLookupTest.startDirectory(389, 10983);
        try {
            File log = tmp.newFile("checks.log");
            // The forked JVM reads the hosts file by path, so the resource must be a plain file on
            // disk.
            String hosts = new File(getClass().getResource("hosts").toURI()).getPath();
            // The child uses this JVM's java binary and class path, so it sees the same classes
            // and resources.
            Process child = new ProcessBuilder(
                    System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-Djdk.net.hosts.file=" + hosts,
                    "-cp", System.getProperty("java.class.path"),
                    "org.junit.runner.JUnitCore", NamedDirectoryChecks.class.getName())
                    .redirectErrorStream(true).redirectOutput(log).start();
            // The wait is bounded so a hung connect cannot stall the build. The child is killed
            // before the test fails.
            if (!child.waitFor(2, TimeUnit.MINUTES)) {
                child.destroyForcibly();
                fail("forked JVM did not end");
            }
            // JUnitCore exits with 0 only when every check passes. The child's output becomes the
            // failure message.
            assertEquals(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8), 0, child.exitValue());
        } finally {
            // The directory is shut down in finally so the fixed ports are freed even when the
            // child fails.
            directory.shutDown(true);
        }
    }

    @Test
    public void unknownEnvironmentEndsInLDAPLookupException() {
        try {
            // An unknown environment is rejected in the constructor, before any connection is
            // made.
            new FEDSLookup("moon");
            fail("unknown environment accepted");
        } catch (LDAPLookupException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("Unknown environment [moon]"));
        }
    }
}
