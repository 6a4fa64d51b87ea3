/*
 * Starts two com.sun.net.httpserver servers on free ports. The target's root handler echoes
 * Content-Type, Cookie and body with status 201, and further handlers send a short body and a
 * Basic login challenge. The proxy demands fixed Basic credentials, records each
 * Proxy-Authorization header it sees and forwards accepted requests to the absolute URI of the
 * request line. Tests drive HttpPoster at these servers, and the proxy properties and default
 * Authenticator are reset after each test. The last two tests load property groups through
 * PropertyManager to check cookies taken from configuration for this host.
 */
package com.melbevan.it.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melbevan.it.exception.FordResourceException;
import com.melbevan.it.properties.PropertyManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HttpPoster against a com.sun.net.httpserver server on 127.0.0.1 that answers with what it got,
 * and a second one acting as a proxy that answers 407 until it gets Basic credentials.
 */
public class HttpPosterTest {

    /**
     * This is the exact header the proxy accepts: the scheme, then the Base64 of the user and
     * password that the proxy test gives the poster.
     */
    private static final String PROXY_AUTH =
            "Basic " + Base64.getEncoder().encodeToString("puser:ppass".getBytes(StandardCharsets.UTF_8));

    private static HttpServer target;
    private static HttpServer proxy;
    /**
     * The list is shared across tests and never cleared, so a test reads only the last entry it
     * caused.
     */
    private static final List<String> proxyAuthSeen = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws IOException {
        target = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        target.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The answer is "type|cookie|body", for example "text/plain|extra=1;main=2|hello"; a
            // missing header shows as "null".
            reply(ex, 201, ex.getRequestHeaders().getFirst("Content-Type") + "|"
                    + ex.getRequestHeaders().getFirst("Cookie") + "|" + body);
        });
        target.createContext("/short", ex -> {
            ex.getRequestBody().readAllBytes();
            // Ten bytes are declared but only four are written before closing, so the client sees
            // the stream end early.
            ex.sendResponseHeaders(200, 10);
            ex.getResponseBody().write("abcd".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        target.createContext("/login", ex -> {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"site\"");
                // -1 sends the status with no response body.
                ex.sendResponseHeaders(401, -1);
                ex.close();
                return;
            }
            reply(ex, 200, auth);
        });
        target.start();

        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            String auth = ex.getRequestHeaders().getFirst("Proxy-Authorization");
            proxyAuthSeen.add(String.valueOf(auth));
            // Any header other than the exact expected one, including none, gets a 407 with a
            // Basic challenge, so the client must present the credentials.
            if (!PROXY_AUTH.equals(auth)) {
                ex.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"test\"");
                ex.sendResponseHeaders(407, -1);
                ex.close();
                return;
            }
            // forward to the absolute URI of the request line
            HttpURLConnection c = (HttpURLConnection) ex.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
            c.setDoOutput(true);
            c.setRequestMethod(ex.getRequestMethod());
            c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
            c.getOutputStream().write(body);
            // The prefix marks answers that went through the proxy, and the target's status is
            // passed on unchanged.
            reply(ex, c.getResponseCode(), "proxied:" + new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        });
        proxy.start();
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    @AfterClass
    public static void stopServers() {
        target.stop(0);
        proxy.stop(0);
    }

    @After
    public void clearProxySettings() {
        // HttpPoster leaves its proxy in the JVM-wide settings
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        Authenticator.setDefault(null);
    }

    private static HttpPoster poster() throws IOException {
        HttpPoster poster = new HttpPoster();
        // No handler is registered for /echo, so the root context answers it.
        poster.setUrl(new URL("http://127.0.0.1:" + target.getAddress().getPort() + "/echo"));
        poster.setType("text/plain");
        return poster;
    }

    private static String post(HttpPoster poster, String body) throws IOException {
        return new String(poster.post(body.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    @Test
    public void postSendsBodyTypeAndCookiesAndReturnsTheAnswer() throws Exception {
        HttpPoster poster = poster();
        poster.addCookie("extra", "1");
        poster.setCookie("main=2");
        assertEquals("text/plain|extra=1;main=2|hello", post(poster, "hello"));
        assertEquals(201, poster.getResponseCode());
    }

    @Test
    public void postGoesThroughProxyWithUserAndPassword() throws Exception {
        System.setProperty("http.nonProxyHosts", "");    // else 127.0.0.1 skips the proxy
        HttpPoster poster = poster();
        poster.setProxyIP("127.0.0.1");
        poster.setProxyPort(String.valueOf(proxy.getAddress().getPort()));
        poster.setProxyUserID("puser");
        poster.setProxyPassword("ppass");
        assertEquals("proxied:text/plain|null|via proxy", post(poster, "via proxy"));
        assertEquals(201, poster.getResponseCode());
        // The last header the proxy saw must carry the full credentials, whether the poster sent
        // them at once or after the 407.
        assertEquals(PROXY_AUTH, proxyAuthSeen.get(proxyAuthSeen.size() - 1));

        // a server asking for credentials is not given the proxy's
        URL login = new URL("http://127.0.0.1:" + target.getAddress().getPort() + "/login");
        // A direct connection can get an Authorization header only from the default Authenticator;
        // the handler answers 401 only when none arrives.
        assertEquals(401, ((HttpURLConnection) login.openConnection(Proxy.NO_PROXY)).getResponseCode());
        // a later post without proxy goes direct
        assertEquals("text/plain|null|direct", post(poster(), "direct"));
    }

    @Test
    public void bodyShorterThanContentLengthEndsInIOException() throws Exception {
        HttpPoster poster = poster();
        poster.setUrl(new URL("http://127.0.0.1:" + target.getAddress().getPort() + "/short"));
        try {
            post(poster, "x");
            fail("short body returned");
        } catch (IOException expected) {
        }
    }

    /** Loads an httpposter group naming this machine, the way the shipped file names its servers. */
    private static void loadCookiesForThisHost(String wsl, String wslx) throws Exception {
        // Every dot-separated part of the host name except the last becomes a nested group, and
        // the last part names the property: "ci.lab.local" gives groups ci and lab holding
        // property local, and a name without dots gives no groups.
        String[] parts = InetAddress.getLocalHost().getHostName().split("\\.");
        StringBuilder open = new StringBuilder();
        StringBuilder close = new StringBuilder();
        for (int i = 0; i < parts.length - 1; i++) {
            open.append("<property-group name=\"").append(parts[i]).append("\">");
            close.append("</property-group>");
        }
        String leaf = parts[parts.length - 1];
        // The same nesting sits under both wsl and wslx, so each value is found under the group
        // name followed by the host name's parts.
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE property-group SYSTEM \"PropertyGroup.dtd\">"
                + "<property-group name=\"httpposter\">"
                + "<property-group name=\"wsl\">" + open + "<property name=\"" + leaf + "\">" + wsl + "</property>" + close + "</property-group>"
                + "<property-group name=\"wslx\">" + open + "<property name=\"" + leaf + "\">" + wslx + "</property>" + close + "</property-group>"
                + "</property-group>";
        PropertyManager.getInstance().load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void wslCookiesComeFromTheConfigurationForThisHost() throws Exception {
        loadCookiesForThisHost("wsl-value", "wslx-value");
        HttpPoster poster = poster();
        poster.addWSLCookie();
        poster.addWSLXCookie();
        String answer = post(poster, "c");
        // The cookie names come from HttpPoster, while the values come from the configuration just
        // loaded.
        assertTrue(answer, answer.contains("Ford-WSL=wsl-value"));
        assertTrue(answer, answer.contains("Ford-WSLx=wslx-value"));
    }

    @Test
    public void hostWithoutEntryEndsInFordResourceException() throws Exception {
        // the shipped file names no server
        PropertyManager.getInstance().load("/fjf/httpposter-config.xml");
        try {
            poster().addWSLCookie();
            fail("cookie added for a host with no entry");
        } catch (FordResourceException expected) {
            // The message names the key that was looked up, which starts with httpposter.wsl. and
            // continues with the host name.
            assertTrue(expected.getMessage(), expected.getMessage().contains("httpposter.wsl."));
        }
    }
}
