/*
 * Starts embedded Jetty with the authorization init servlet, the request-context filter and two
 * copies of a checking servlet, one behind BASIC authentication and one open. Each test sends
 * plain HTTP requests and compares the "status body" string that the get helper builds. The body
 * carries the user id from the RequestContext and the DEFAULT provider's answer. The static server
 * and base URL are set once in startJetty and shared by every test, so the DEFAULT factory
 * registered at startup is the one both tests see.
 */
package com.melbevan.it.security.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melbevan.it.context.RequestContext;
import com.melbevan.it.context.RequestContextFilter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Password;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plug-ins in embedded Jetty, started by AuthorizationInitServlet on load: the DEFAULT
 * factory answers from /fjf/simple_auth_groups.xml for the user the container authenticated.
 * /secure/* demands BASIC authentication, /open/* does not.
 */
public class AuthorizationPluginsTest {

	/** Answers "userId isAuthorized(resource, privilege)" through the DEFAULT provider. */
	public static class CheckServlet extends HttpServlet {
		/**
		 * Looks the provider up on every request, so it uses whatever factory is registered for
		 * DEFAULT at that moment; an AuthorizationException from the lookup or the check becomes a
		 * normal 200 body rather than an error status.
		 */
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String answer;
			try {
				AuthorizationProvider provider = AuthorizationProviderHelper
						.getProviderFactory(AuthorizationProviderHelper.DEFAULT_AUTH_PROV_ID)
						.getProvider(req);
				// The user id comes from the thread's RequestContext, so the assertions only match
				// when the filter has run on this request before the servlet.
				answer = RequestContext.getLocalInstance().getUserId() + " "
						+ provider.isAuthorized(req.getParameter("resource"), req.getParameter("privilege"));
			} catch (AuthorizationException e) {
				answer = "AuthorizationException";
			}
			resp.getWriter().print(answer);
		}
	}

	/**
	 * Set in startJetty and read by every test and by stopJetty, so a failed start leaves it null
	 * and stopJetty fails too.
	 */
	private static Server server;
	private static String base;

	@BeforeClass
	public static void startJetty() throws Exception {
		// forget what other tests registered, so only this start can register DEFAULT
		AuthorizationProviderHelper.setProviderFactory(AuthorizationProviderHelper.DEFAULT_AUTH_PROV_ID, null);

		// Port 0 lets the OS pick a free port; the real one is read back after start into base.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS
				| ServletContextHandler.SECURITY);
		// A positive init order makes Jetty load this servlet at startup, so the DEFAULT factory
		// is registered before the first request arrives.
		context.addServlet(AuthorizationInitServlet.class, "/init").setInitOrder(1);
		context.addFilter(RequestContextFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new CheckServlet()), "/secure/check");
		context.addServlet(new ServletHolder(new CheckServlet()), "/open/check");

		UserStore users = new UserStore();
		users.addUser("demo", new Password("demo-password"), new String[] {"user"});
		users.addUser("guest", new Password("guest-password"), new String[] {"user"});
		HashLoginService realm = new HashLoginService("test");
		realm.setUserStore(users);
		// Only users holding the "user" role pass; both users in the store have it, so BASIC
		// credentials alone decide access.
		Constraint constraint = new Constraint(Constraint.__BASIC_AUTH, "user");
		constraint.setAuthenticate(true);
		ConstraintMapping mapping = new ConstraintMapping();
		mapping.setPathSpec("/secure/*");
		mapping.setConstraint(constraint);
		ConstraintSecurityHandler security = (ConstraintSecurityHandler) context.getSecurityHandler();
		security.setLoginService(realm);
		security.setAuthenticator(new BasicAuthenticator());
		security.addConstraintMapping(mapping);

		server.setHandler(context);
		server.start();
		// The connector's local port is known only after start, which is why base is built here
		// and not before.
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		server.stop();
	}

	/**
	 * Returns "<status> <body>", for example "200 demo true"; with a null user no Authorization
	 * header is sent at all.
	 */
	private static String get(String path, String user, String password) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		if (user != null) {
			String credentials = Base64.getEncoder().encodeToString(
					(user + ":" + password).getBytes(StandardCharsets.UTF_8));
			connection.setRequestProperty("Authorization", "Basic " + credentials);
		}
		// HttpURLConnection throws from getInputStream for status 400 and above, so error
		// responses are read from the error stream instead.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
				: connection.getErrorStream();
		try {
			return connection.getResponseCode() + " "
					+ new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	@Test
	public void defaultProviderAnswersForTheAuthenticatedUser() throws Exception {
		assertTrue(AuthorizationProviderHelper.getProviderFactory("DEFAULT")
				instanceof SimpleAuthorizationProviderFactory);
		String query = "/secure/check?resource=report&privilege=";
		// Same user and resource, different privilege: the groups file grants demo "read" on
		// report but not "update".
		assertEquals("200 demo true", get(query + "read", "demo", "demo-password"));
		assertEquals("200 demo false", get(query + "update", "demo", "demo-password"));
		// Without credentials BasicAuthenticator answers 401 before the servlet runs, so only the
		// status prefix is checked.
		assertTrue(get(query + "read", null, null).startsWith("401 "));
	}

	@Test
	public void unlistedUserUnknownIdAndNoPrincipal() throws Exception {
		// a user the groups file does not list holds nothing
		assertEquals("200 guest false", get("/secure/check?resource=report&privilege=read",
				"guest", "guest-password"));
		// an id without a factory of its own falls back to DEFAULT
		assertSame(AuthorizationProviderHelper.getProviderFactory("DEFAULT"),
				AuthorizationProviderHelper.getProviderFactory(AuthorizationProviderHelper.DYNAPROPFW_AUTH_PROV_ID));
		// without a principal from the container there is no provider
		assertEquals("200 AuthorizationException", get("/open/check?resource=report&privilege=read",
				null, null));
	}
}
