package com.melbevan.it.context;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.LogFactory;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * A Filter that initializes a per-Request <code>RequestContext</code> that can
 * be used to store and propagate context-sensitive information.
 * 
 * <p>
 * Example <web.xml> adjustment:
 * 
 * <pre>
 * 
 * &lt;filter&gt;
 * 	&lt;filter-name&gt;RequestContextFilter&lt;/filter-name&gt;
 * 	&lt;filter-class&gt;com.melbevan.it.context.RequestContextFilter&lt;/filter-class&gt;
 * &lt;/filter&gt;
 * 
 * &lt;filter-mapping&gt;
 * 	&lt;filter-name&gt;RequestContextFilter&lt;/filter-name&gt;
 * 	&lt;servlet-name&gt;FacesServlet&lt;/servlet-name&gt;
 * &lt;/filter-mapping&gt;
 * </pre>
 * 
 * @see com.melbevan.it.context.RequestContext
 */
public class RequestContextFilter implements Filter {

	/** The name of this class */
	private static final String CLASS_NAME = RequestContextFilter.class.getName();

	/** Logger for this class */
	private static final ILogger log = LogFactory.getInstance().getLogger(
			CLASS_NAME);

	/**
	 * Default constructor.
	 */
	public RequestContextFilter() {
		// The servlet container instantiates filters through this public no-argument constructor.
		super();
	}

	/**
	 * Hook method for any behavior to be run during the instantiation of this
	 * filter.
	 * 
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig config) throws ServletException {
		String METHOD_NAME = "init";
		log.entering(CLASS_NAME, METHOD_NAME);

		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Allows for wrapping of filters by initializing a per-Request
	 * <code>RequestContext</code> object and resetting it after the request
	 * and response has completed.
	 * 
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
	 *      javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		String METHOD_NAME = "doFilter";
		log.entering(CLASS_NAME, METHOD_NAME);

		// Reference to the thread-local RequestContext instance
		RequestContext requestContext = RequestContext.getLocalInstance();		
		// The context is fetched before the try, so the finally block always has a reference to
		// clear.
		try {
			// Initiate the request context
			String userId = null;
			// Non-HTTP requests and requests without an authenticated principal leave userId null.
			if (request instanceof HttpServletRequest) {
				HttpServletRequest httpRequest = (HttpServletRequest) request;
				Principal principal = httpRequest.getUserPrincipal();
				if (principal != null) {
					userId = principal.getName();
				}
			}
			// Called inside the try, so clearRequest still runs when the chain throws. The thread
			// is then returned to the pool with no sub-contexts and isActive false.
			requestContext.initRequest(userId);

			// Wrap the current filter chain
			chain.doFilter(request, response);
		} finally {
			// All request context data should be cleaned up after the request.

			requestContext.clearRequest();
		}

		// Reached only when the chain completes normally; no exit trace is written when it throws.
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Hook method for any behavior to be run during the destruction of this
	 * filter.
	 * 
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
		String METHOD_NAME = "destroy";
		log.entering(CLASS_NAME, METHOD_NAME);

		log.exiting(CLASS_NAME, METHOD_NAME);
	}

}
