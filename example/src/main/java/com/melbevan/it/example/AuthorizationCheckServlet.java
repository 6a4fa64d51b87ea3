package com.melbevan.it.example;

import com.melbevan.it.context.RequestContext;
import com.melbevan.it.security.plugins.AuthorizationException;
import com.melbevan.it.security.plugins.AuthorizationProvider;
import com.melbevan.it.security.plugins.AuthorizationProviderHelper;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows what the library answers for the request: the user id that RequestContextFilter put in
 * the RequestContext, and whether the DEFAULT authorization provider grants the "privilege"
 * parameter on the "resource" parameter.
 */
public class AuthorizationCheckServlet extends HttpServlet {

	/**
	 * Absent "resource" or "privilege" parameters arrive as null; they are passed on unchanged and
	 * printed as "null".
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String resource = request.getParameter("resource");
		String privilege = request.getParameter("privilege");
		try {
			// Any AuthorizationException from the lookup or the check becomes a ServletException,
			// so the container answers with an error and no body is written here.
			AuthorizationProvider provider = AuthorizationProviderHelper
					.getProviderFactory(AuthorizationProviderHelper.DEFAULT_AUTH_PROV_ID)
					.getProvider(request);
			boolean authorized = provider.isAuthorized(resource, privilege);

			// This is set before getWriter, because the writer's encoding is fixed when it is
			// obtained.
			response.setContentType("text/plain");
			PrintWriter out = response.getWriter();
			out.println("user: " + RequestContext.getLocalInstance().getUserId());
			out.println("isAuthorized(" + resource + ", " + privilege + "): " + authorized);
		} catch (AuthorizationException e) {
			throw new ServletException(e.getMessage(), e);
		}
	}
}
