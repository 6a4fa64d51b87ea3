package com.melbevan.it.context;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RequestContextFilter in embedded Jetty: sub-contexts live for one request.
 */
public class RequestContextFilterTest {

	/** Counts the hooks that RequestContext and the filter call. */
	public static class CountingSubContext extends AbstractSubContext {
		/**
		 * The counters are static and never reset, so each assertion counts every request made
		 * since the class was loaded.
		 */
		static final AtomicInteger inits = new AtomicInteger();
		static final AtomicInteger closes = new AtomicInteger();

		public void init() {
			inits.incrementAndGet();
		}

		public void close() {
			closes.incrementAndGet();
		}
	}

	/** Reports what the request sees of its context; fails on ?fail after making a sub-context. */
	public static class ContextServlet extends HttpServlet {
		protected void doGet(HttpServletRequest req, HttpServletResponse resp)
				throws ServletException, IOException {
			RequestContext context = RequestContext.getLocalInstance();
			SubContext first = context.getSubContext(CountingSubContext.class);
			// The same class asked for twice in one request gives the same instance; the servlet
			// reports this as "first == second", and inits rises by only one per request.
			SubContext second = context.getSubContext(CountingSubContext.class);
			// The servlet throws only after the sub-context is made, so the close after an
			// exception is exercised.
			if (req.getParameter("fail") != null) {
				throw new ServletException("failing on purpose");
			}
			resp.getWriter().print(context.isActive() + " " + (first == second) + " inits="
					+ CountingSubContext.inits.get() + " closes=" + CountingSubContext.closes.get());
		}
	}

	private static Server server;
	private static String base;

	@BeforeClass
	public static void startJetty() throws Exception {
		// Port 0 takes any free port; the port actually bound is read back from the connector
		// below.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		// Only REQUEST dispatches pass through the filter, so forwards and error dispatches get no
		// context of their own.
		context.addFilter(RequestContextFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new ContextServlet()), "/context");
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		server.stop();
	}

	private static String get(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		// For a status of 400 or more, getInputStream throws, so the body is read from the error
		// stream instead.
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
	public void subContextLivesForOneRequest() throws Exception {
		// made and init()ed once in the request, closed by the filter after it
		assertEquals("200 true true inits=1 closes=0", get("/context"));
		// the next request starts clean: a new sub-context, the old one closed
		assertEquals("200 true true inits=2 closes=1", get("/context"));
		// a request that throws still has its sub-context closed
		assertEquals(500, Integer.parseInt(get("/context?fail=1").substring(0, 3)));
		// The failing request made and closed the third sub-context. This fourth one is not closed
		// until its response is written, so closes=3.
		assertEquals("200 true true inits=4 closes=3", get("/context"));
	}
}
