/*
 * Spot-checks the utility classes: HTML and JavaScript escaping, ORO-based input checks, GUID
 * format, class and resource lookup by class-loader mode, LapTimer rates and VersionDump output.
 * Each test is self-contained apart from LapTimer's named timers and the captured System.out,
 * which is put back in a finally block.
 */
package com.melbevan.it.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.melbevan.it.exception.FordProgrammingException;

public class UtilTest {

    @Test
    public void stringEncoderEscapesHtmlAndJavaScript() {
        // Quotes become &quot; and &#39;, and the ampersand is escaped without double-escaping the
        // entities produced for the other characters.
        assertEquals("&lt;a href=&quot;x&quot;&gt;Tom&#39;s &amp; co&lt;/a&gt;",
            StringEncoder.encodeCharactersForHtml("<a href=\"x\">Tom's & co</a>"));
        assertEquals("say \\\"hi\\\" it\\'s C:\\\\", StringEncoder.encodeCharactersForJavaScript("say \"hi\" it's C:\\"));
        assertEquals("plain", StringEncoder.encodeCharactersForHtml("plain"));
        assertTrue(StringEncoder.containsHtmlCharacters("a<b"));
        // '<' is special in HTML but not in a JavaScript string, so only the HTML check matches
        // it.
        assertFalse(StringEncoder.containsJavaScriptCharacters("a<b"));
        try {
            // One character with no replacement string is a mismatched table, reported as
            // FordProgrammingException.
            StringEncoder.encodeCharacters("x", new char[] {'x'}, new String[0]);
            fail();
        } catch (FordProgrammingException expected) {
        }
    }

    @Test
    public void inputValidatorMatchesWithOro() {
        InputValidator v = new InputValidator();
        // Per these cases, letters, digits, spaces and dots count as alphanumeric and a hyphen
        // does not.
        assertTrue(v.isAlphaNumeric("Abc 12.3"));
        assertFalse(v.isAlphaNumeric("abc-1"));
        assertTrue(v.containDefaultInvalidChars("x<script>"));
        assertFalse(v.containDefaultInvalidChars("harmless text"));
    }

    @Test
    public void guidsAreUppercaseHexInGroupsAndDiffer() {
        String a = GUID.create();
        // Four fixed groups of 8, 4, 4 and 4 hex digits, then a last group of any length, all in
        // uppercase.
        assertTrue(a, a.matches("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]+"));
        assertNotEquals(a, GUID.create());
    }

    @Test
    public void classLoaderUtilFindsClassesAndResources() throws Exception {
        assertSame(UtilTest.class, ClassLoaderUtil.classForName(UtilTest.class.getName()));
        assertSame(GUID.class, ClassLoaderUtil.classForName(GUID.class.getName(), false, ClassLoaderUtil.THREAD_ONLY));
        try {
            ClassLoaderUtil.classForName("no.such.Type", true, ClassLoaderUtil.THREAD_FIRST);
            fail();
        } catch (ClassNotFoundException expected) {
        }
        // The leading slash is kept because Class.getResourceAsStream treats it as an absolute
        // path from the classpath root.
        try (InputStream in = ClassLoaderUtil.getResourceAsStream("/BuildVersion.txt", ClassLoaderUtil.CLASS_ONLY)) {
            assertNotNull(in);
        }
        assertNull(ClassLoaderUtil.getResourceAsStream("no/such/resource.txt"));
        try {
            // 9 is not one of the class-loader mode constants, so the call is refused with
            // FordProgrammingException.
            ClassLoaderUtil.getResourceAsStream("BuildVersion.txt", 9);
            fail();
        } catch (FordProgrammingException expected) {
        }
    }

    @Test
    public void lapTimerMarksCompareRatesAsNumbers() throws Exception {
        LapTimer timer = LapTimer.startLap("lapTimerTest");
        Thread.sleep(200);
        timer.stopLap();
        // One lap of about 200 ms, so the line starts with the count 1 and an elapsed time of
        // 00:00:00.2.
        assertTrue(timer.formatLaps().startsWith("1 / 00:00:00.2"));
        for (int i = 0; i < 20; i++) {
            // startLap with an existing name returns the same timer, so these 20 laps add to the
            // first one, giving 21 in all.
            assertSame(timer, LapTimer.startLap("lapTimerTest"));
            Thread.sleep(2);
            timer.stopLap();
        }
        // About 85 laps a second overall against about 450 in the last interval: "85.00" sorts
        // after "450.00" as text, but the cumulative rate is the lower one.
        String laps = timer.formatLaps();
        assertTrue(laps, laps.startsWith("21 / ") && laps.contains(" << "));
        assertTrue(LapTimer.allTimerStatus().contains("lapTimerTest: 21 / "));
    }

    @Test
    public void versionDumpPrintsTheBuildVersionAndReportsMissingFiles() {
        // System.out is swapped for a buffer and restored in finally, so a failure in main cannot
        // leave output redirected.
        PrintStream saved = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            VersionDump.main(new String[] {"-r"});
        } finally {
            System.setOut(saved);
        }
        String out = buf.toString();
        // The first line of output names the library and its build version, followed by the error
        // for a JAR without history information.
        assertTrue(out, out.startsWith("Security library 1.0.0-SNAPSHOT"));
        assertTrue(out.contains("Error: This JAR contains no history information..."));
    }
}
