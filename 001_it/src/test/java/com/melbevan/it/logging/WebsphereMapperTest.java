/*
 * Checks the default LogFactory, whose loggers are WebsphereMapper instances printing to
 * System.out as logger name, one-letter level, class, method and message. Levels below INFO are
 * suppressed unless the websphere.ras.trace system property is true, and isLoggable follows the
 * same switch. captureOut swaps System.out exactly as in LogFactoryTest.
 */
package com.melbevan.it.logging;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class WebsphereMapperTest {

    private static String captureOut(Runnable r) {
        PrintStream saved = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            r.run();
        } finally {
            System.setOut(saved);
        }
        return buf.toString();
    }

    @Test
    public void defaultFactoryLogsThroughJrasAndTracesOnlyWhenTurnedOn() {
        final ILogger log = LogFactory.getInstance().getLogger("ras.test");
        assertTrue(log instanceof WebsphereMapper);
        String out = captureOut(() -> {
            log.info("started");
            // {0} is filled from the parameter, giving low on disk.
            log.logp(Level.WARNING, "Cls", "meth", "low on {0}", "disk");
            log.logp(Level.SEVERE, "Cls", "meth", "failed", new IllegalStateException("boom"));
            log.fine("hidden");
            log.entering("Cls", "meth");
        });
        assertTrue(out, out.contains("ras.test I") && out.contains("started"));
        assertTrue(out, out.contains("ras.test W Cls meth low on disk"));
        // A throwable is appended after the message inside angle brackets.
        assertTrue(out, out.contains("ras.test E Cls meth failed <java.lang.IllegalStateException: boom>"));
        assertFalse(out, out.contains("hidden") || out.contains("Entry"));
        assertFalse(log.isLoggable(Level.FINE));
        assertTrue(log.isLoggable(Level.INFO));

        // The logger created before the property was set now reports FINEST as loggable, so the
        // switch takes effect on an existing instance.
        System.setProperty("websphere.ras.trace", "true");
        try {
            assertTrue(log.isLoggable(Level.FINEST));
            out = captureOut(() -> {
                log.fine("shown");
                log.entering("Cls", "meth");
            });
            assertTrue(out, out.contains("shown") && out.contains("Cls meth Entry"));
        } finally {
            System.clearProperty("websphere.ras.trace");
        }
    }

    @Test
    public void bundleKeyLoggedWithAThrowableIsStillLookedUp() {
        final ILogger log = LogFactory.getInstance().getLogger("ras.bundle", "com.melbevan.it.logging.Messages");
        String out = captureOut(() -> log.log(Level.SEVERE, "greeting", new IllegalStateException("boom")));
        // With a throwable, the key is still looked up in Messages; the empty class and method
        // leave three spaces after E.
        assertTrue(out, out.contains("ras.bundle E   Default greeting") && out.contains("IllegalStateException: boom"));
    }
}
