/*
 * Runs authorization setup once, when the servlet container initializes this servlet. init creates
 * an AuthorizationInitializer and calls its initialize method, turning a FjfConfigurationException
 * into a ServletException so the startup failure reaches the container. service answers no request
 * and only logs, and destroy just defers to HttpServlet.
 */
package com.melbevan.it.security.plugins;

import com.melbevan.it.exception.FjfConfigurationException;
import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The framework uses this servlet to initialize the registered <code>AuthorizationProviderFactory</code>
 * instances.  Its only function is to call the <code>AuthorizationInitializer</code>
 * <code>initialize()</code> method.
 * <p> &nbsp;
 */
public class AuthorizationInitServlet extends HttpServlet {

    /*
     * -----------------------------------------------------------------------------------------
     *  LOGGING
     * -----------------------------------------------------------------------------------------
     */

    /** The class name */
    private static final String CLASS_NAME = AuthorizationInitServlet.class.getName();

    /** Logging object */
    private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

    /*
     * -----------------------------------------------------------------------------------------
     *  METHODS
     * -----------------------------------------------------------------------------------------
     */
 
    /**
     * Ctor.  Empty, let servlet container handle init, service, and destroy calls.
     */
    public AuthorizationInitServlet() {
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void init() throws ServletException {
        final String METHOD_NAME = "init";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        // The initializer is a local object, so no reference to it is kept once init returns.
        AuthorizationInitializer auth = new AuthorizationInitializer();
        try {
            auth.initialize();
        } catch (FjfConfigurationException e) {
            // The cause's message is appended so the log line alone shows why setup failed, and
            // the original exception is still chained as the cause below.
            String msg = new StringBuffer()
                                .append("Failed to init AuthorizationInitServlet. ")
                                .append(e.getMessage()).toString();
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);
            
            final ServletException ex = 
                new ServletException(msg, e);
            log.throwing(CLASS_NAME, METHOD_NAME, ex);
            // When init throws a ServletException, the servlet container does not put this servlet
            // into service, so the failure shows up at startup.
            throw ex;
        }
        
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
        // Nothing set up in init is held by this servlet, so there is nothing extra to release
        // here.
        super.destroy();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) 
            throws ServletException, IOException {
        final String METHOD_NAME = "service";
        log.entering(CLASS_NAME, METHOD_NAME);
        
        // A request routed here gets only this log entry, and nothing is written to resp.
        log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, 
                "This servlet is used to initialize the authorization " +
                "providers. It does not serve user requests.");

        log.exiting(CLASS_NAME, METHOD_NAME);
    }

}
