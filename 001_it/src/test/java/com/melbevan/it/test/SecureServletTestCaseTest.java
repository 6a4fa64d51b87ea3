/*
 * Runs the Redirected Cactus test through JUnitCore, so its test methods execute inside embedded
 * Jetty while this class checks the outcome. The outcome depends on the authentication properties
 * that SecureServletTestCase reads on the client side. The unittest properties pick BASIC
 * credentials or a WSL cookie, and cactus.servletRedirectorName picks between the protected and
 * the open redirector. The server and cactus.contextURL are shared by all tests, and each test's
 * properties are cleared after it runs.
 */
package com.melbevan.it.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melbevan.it.exception.FordResourceException;

import java.net.InetSocketAddress;

import javax.servlet.http.Cookie;

import org.apache.cactus.internal.WebRequestImpl;
import org.apache.cactus.internal.configuration.DefaultServletConfiguration;
import org.apache.cactus.server.ServletTestRedirector;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Password;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

/**
 * Runs a SecureServletTestCase through Cactus's servlet redirector in embedded Jetty: the
 * redirector at /ServletRedirector demands BASIC authentication, the one at /OpenRedirector does
 * not.
 */
public class SecureServletTestCaseTest {

	/** The Cactus test a user writes; its test methods run inside Jetty. */
	public static class Redirected extends SecureServletTestCase {
		/**
		 * Cactus and JUnit 3 build the case by test method name, so this constructor must stay
		 * public with a String argument.
		 */
		public Redirected(String name) {
			super(name);
		}

		/**
		 * request is the server-side request Cactus hands to the running test, so getRemoteUser
		 * shows whom the container authenticated.
		 */
		public void testRemoteUser() {
			assertEquals("demo", request.getRemoteUser());
		}

		public void testWslCookie() {
			String value = null;
			Cookie[] cookies = request.getCookies();
			// getCookies can return null when no cookie was sent, which the loop condition covers
			// before indexing.
			for (int i = 0; cookies != null && i < cookies.length; i++) {
				if (cookies[i].getName().equals("Ford-WSL")) {
					value = cookies[i].getValue();
				}
			}
			assertEquals("wsl-token", value);
		}
	}

	private static Server server;

	@BeforeClass
	public static void startJetty() throws Exception {
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS
				| ServletContextHandler.SECURITY);
		// The context path must match the "/test" suffix of cactus.contextURL set below, or the
		// client would miss the redirector.
		context.setContextPath("/test");
		context.addServlet(ServletTestRedirector.class, "/ServletRedirector");
		// The same redirector class under a second name gives a path that the BASIC constraint
		// below does not cover.
		context.addServlet(ServletTestRedirector.class, "/OpenRedirector");

		UserStore users = new UserStore();
		users.addUser("demo", new Password("demo-password"), new String[] {"user"});
		HashLoginService realm = new HashLoginService("test");
		realm.setUserStore(users);
		Constraint constraint = new Constraint(Constraint.__BASIC_AUTH, "user");
		constraint.setAuthenticate(true);
		ConstraintMapping mapping = new ConstraintMapping();
		// The constraint covers only the exact /ServletRedirector path, leaving /OpenRedirector
		// unauthenticated.
		mapping.setPathSpec("/ServletRedirector");
		mapping.setConstraint(constraint);
		ConstraintSecurityHandler security = (ConstraintSecurityHandler) context.getSecurityHandler();
		security.setLoginService(realm);
		security.setAuthenticator(new BasicAuthenticator());
		security.addConstraintMapping(mapping);

		server.setHandler(context);
		server.start();
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// Tells the Cactus client where the redirectors live; it must be set after start because
		// the port is only known then.
		System.setProperty("cactus.contextURL", "http://127.0.0.1:" + port + "/test");
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		server.stop();
		System.clearProperty("cactus.contextURL");
	}

	@After
	public void clearProperties() {
		// Each test sets a different subset of these, so all of them are cleared to keep one
		// test's settings out of the next.
		String[] names = {"unittest.auth.type", "unittest.userid", "unittest.password",
				"unittest.wsl.cookie", "unittest.domain", "cactus.servletRedirectorName"};
		for (int i = 0; i < names.length; i++) {
			System.clearProperty(names[i]);
		}
	}

	/**
	 * Runs one Redirected method in a separate JUnit run, so its failure is reported in the Result
	 * instead of failing this test directly.
	 */
	private static Result run(String method) {
		return new JUnitCore().run(Request.method(Redirected.class, method));
	}

	@Test
	public void basicCredentialsPassTheContainer() {
		// No unittest properties are set yet, so no credentials are sent and the protected
		// redirector refuses the request.
		Result refused = run("testRemoteUser");
		assertFalse("the container let an anonymous request in", refused.wasSuccessful());

		System.setProperty("unittest.auth.type", "basic");
		System.setProperty("unittest.userid", "demo");
		System.setProperty("unittest.password", "demo-password");
		Result result = run("testRemoteUser");
		assertTrue(String.valueOf(result.getFailures()), result.wasSuccessful());
	}

	@Test
	public void wslSendsTheCookie() {
		// The open redirector is used because a WSL cookie carries no BASIC credentials that the
		// container could accept; the domain matches the host the cookie is sent to.
		System.setProperty("cactus.servletRedirectorName", "OpenRedirector");
		System.setProperty("unittest.auth.type", "wsl");
		System.setProperty("unittest.wsl.cookie", "wsl-token");
		System.setProperty("unittest.domain", "127.0.0.1");
		Result result = run("testWslCookie");
		assertTrue(String.valueOf(result.getFailures()), result.wasSuccessful());
	}

	@Test
	public void unknownTypeOrMissingCredentialsFailBeforeSending() throws Exception {
		// An unknown type is expected to fail with FordResourceException as the single failure of
		// the run.
		System.setProperty("unittest.auth.type", "kerberos");
		Result result = run("testRemoteUser");
		assertEquals(1, result.getFailureCount());
		assertTrue(String.valueOf(result.getFailures()),
				result.getFailures().get(0).getException() instanceof FordResourceException);

		System.setProperty("unittest.auth.type", "basic");
		System.setProperty("unittest.userid", "demo");
		try {
			// begin is called directly with a fresh request, so the missing password must be
			// reported here, before anything is sent.
			new Redirected("testRemoteUser").begin(new WebRequestImpl(new DefaultServletConfiguration()));
			fail("basic authentication without unittest.password was accepted");
		} catch (FordResourceException expected) {
		}
	}
}
