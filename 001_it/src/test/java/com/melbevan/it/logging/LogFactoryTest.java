/*
 * Checks the logger types of LogFactory: SIMPLE writes to System.out, log4j routes through log4j
 * loggers, and PROPERTY picks a mapper class from a service registration or from a system
 * property. Output is captured either by swapping System.out or by attaching a WriterAppender to
 * the log4j logger of the same name. System properties a test sets are cleared in finally so later
 * tests see the defaults.
 */
package com.melbevan.it.logging;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LogFactoryTest {

    /**
     * Replaces System.out with an auto-flushing buffer for the run and restores it in finally even
     * if r throws; the bytes are decoded with the platform charset.
     */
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
    public void simpleLoggerWritesInfoAndAboveUnlessDebugIsEnabled() {
        final ILogger quiet = LogFactory.getInstance("SIMPLE").getLogger("simple.test");
        String out = captureOut(() -> {
            quiet.info("shown");
            // Parameters print as p[index]=value, and a null parameter prints as null.
            quiet.logp(Level.SEVERE, "Cls", "meth", "failed", new Object[] {"a", null});
            quiet.fine("hidden");
            quiet.entering("Cls", "meth");
        });
        // A message without class and method prints those two fields empty, hence the two leading
        // commas.
        assertTrue(out.contains(",,shown"));
        assertTrue(out.contains("Cls,meth,failed,p[0]=a,p[1]=null"));
        assertFalse(out.contains("hidden"));
        assertFalse(out.contains(">>Entering"));

        // A logger is fetched again after the flag is set; with it, entering() output appears.
        System.setProperty("com.melbevan.it.logging.SimpleLogger.DebugEnabled", "true");
        try {
            final ILogger debug = LogFactory.getInstance("SIMPLE").getLogger("simple.test");
            out = captureOut(() -> debug.entering("Cls", "meth"));
            assertTrue(out.contains("Cls,meth,>>Entering"));
        } finally {
            System.clearProperty("com.melbevan.it.logging.SimpleLogger.DebugEnabled");
        }
    }

    @Test
    public void log4jTypeLogsThroughLog4j() {
        StringWriter written = new StringWriter();
        // Appending straight to the log4j logger of the same name captures what the mapper sends;
        // warning and severe appear as WARN and ERROR.
        Logger.getLogger("log4j.test").addAppender(new WriterAppender(new SimpleLayout(), written));
        ILogger logger = LogFactory.getInstance("log4j").getLogger("log4j.test");
        logger.warning("careful");
        logger.severe("broken");
        assertTrue(written.toString(), written.toString().contains("WARN - "));
        assertTrue(written.toString().contains("careful"));
        assertTrue(written.toString().contains("ERROR - "));
    }

    @Test
    public void log4jBundleGivenForOneCallIsTakenOffTheSharedLogger() {
        StringWriter written = new StringWriter();
        Logger.getLogger("log4j.bundles").addAppender(new WriterAppender(new SimpleLayout(), written));
        LogFactory log4j = LogFactory.getInstance("log4j");
        ILogger withDefault = log4j.getLogger("log4j.bundles", "com.melbevan.it.logging.Messages");
        ILogger without = log4j.getLogger("log4j.bundles");
        // The Other bundle is given for this call only; the following info on the logger holding
        // Messages still resolves greeting to Default greeting, so the shared log4j logger did not
        // keep Other.
        without.logrb(Level.INFO, "Cls", "meth", "com.melbevan.it.logging.Other", "greeting");
        withDefault.info("greeting");
        assertTrue(written.toString(), written.toString().contains("INFO - Other greeting"));
        assertTrue(written.toString(), written.toString().contains("INFO - Default greeting"));
    }

    @Test
    public void propertyTypeUsesServiceProviderThenTheSystemProperty() {
        // The test class path registers Log4JMapper as META-INF/services/...ILogger.
        assertEquals(Log4JMapper.class.getName(),
            LogFactory.getInstance("PROPERTY").getMapperClassName());
        // The instance for an unsupported type is the fallback that PROPERTY must return when the
        // named class cannot be loaded.
        LogFactory simple = LogFactory.getInstance("unsupported");
        try {
            System.setProperty(LogFactory.CUSTOM_LOG_PROPERTY_NAME, "no.such.Logger");
            assertSame(simple, LogFactory.getInstance("PROPERTY"));
            // A loadable class yields a different factory whose mapper is that class.
            System.setProperty(LogFactory.CUSTOM_LOG_PROPERTY_NAME, SimpleLogger.class.getName());
            LogFactory custom = LogFactory.getInstance("PROPERTY");
            assertNotSame(simple, custom);
            assertEquals(SimpleLogger.class.getName(), custom.getMapperClassName());
            assertTrue(custom.getLogger("custom.test") instanceof SimpleLogger);
        } finally {
            System.clearProperty(LogFactory.CUSTOM_LOG_PROPERTY_NAME);
        }
    }
}
