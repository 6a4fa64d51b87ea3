/*
 * Starts Jetty on loopback with the example web application under /example and a login service for
 * its realm, then sends GET requests to the check endpoint with and without Basic credentials and
 * compares the status and body it gets back. The static server and base URL are set once in
 * startJetty before any test runs, used by get, and the server is stopped after all tests.
 */
package com.melbevan.it.example;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example web application as the README runs it: its web.xml in Jetty 9.4 with the realm
 * file of the jetty-maven-plugin configuration.
 */
public class ExampleWebAppTest {

	private static Server server;
	private static String base;

	@BeforeClass
	public static void startJetty() throws Exception {
		// Port 0 lets the operating system choose a free port, so base can only be built after
		// start() has bound the connector.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		// The realm file path is relative to the directory the test runs in.
		server.addBean(new HashLoginService("example", "src/main/jetty/realm.properties"));
		server.setHandler(new WebAppContext("src/main/webapp", "/example"));
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		server.stop();
	}

	/**
	 * Gives the status code, a newline, then the body with carriage returns removed, so the
	 * expected strings need not depend on line endings; credentials are "user:password", and null
	 * sends no Authorization header.
	 */
	private static String get(String path, String credentials) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		if (credentials != null) {
			connection.setRequestProperty("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		// For a status of 400 or more, the body is read from the error stream instead of the input
		// stream.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
				: connection.getErrorStream();
		try {
			return connection.getResponseCode() + "\n"
					+ new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("\r", "");
		} finally {
			in.close();
		}
	}

	@Test
	public void showsUserAndAuthorization() throws Exception {
		String query = "/example/check?resource=report&privilege=";
		assertEquals("200\nuser: demo\nisAuthorized(report, read): true\n",
				get(query + "read", "demo:demo-password"));
		assertEquals("200\nuser: demo\nisAuthorized(report, update): false\n",
				get(query + "update", "demo:demo-password"));
		// Without credentials, only the first three characters, the status code, are checked; the
		// error body is not compared.
		assertEquals(401, Integer.parseInt(get(query + "read", null).substring(0, 3)));
	}
}
