package com.melbevan.it.security.plugins;

import com.melbevan.it.exception.FjfConfigurationException;
import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.LogFactory;
import com.melbevan.it.properties.PropertyGroup;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>An <code>AuthorizationProviderFactory</code> is used to obtain implementations of
 * {@link AuthorizationProvider}.</p>
 * <p>Typically, different factories are setup to retrieve
 * security information from different sources.
 * </p>
 */
public abstract class AbstractAuthorizationProviderFactory implements AuthorizationProviderFactory {

    /*
     * -----------------------------------------------------------------------------------------
     *  LOGGING
     * -----------------------------------------------------------------------------------------
     */
    private static final String CLASS_NAME = AbstractAuthorizationProviderFactory.class.getName();

    /** Logging object */
    private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

    /*
     * -----------------------------------------------------------------------------------------
     *  METHODS
     * -----------------------------------------------------------------------------------------
     */

    /**
     * <p>Subclasses may override this method; the default implementation does nothing.</p>
     * Initializes this factory.
     *
     * @throws FjfConfigurationException if this factory cannot be initialized.
     */
    public void init() throws FjfConfigurationException {
        // The METHOD_NAME label reads "init(PropertyGroup)" even in the no-argument method, so log
        // entries from both init methods look the same.
        final String METHOD_NAME = "init(PropertyGroup)";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Initializes this factory by delegating to {@link #init()}.
     *
     * @param initPropGroup  the <code>PropertyGroup</code> to be used by the factory for initialization purposes.
     *                       The contents of this property group are specific to each factory implementation.
     * @throws FjfConfigurationException if this factory cannot be initialized.
     */
    public void init(PropertyGroup initPropGroup) throws FjfConfigurationException {
        // The property group is ignored here; subclasses that need it must override this overload,
        // not only init().
        final String METHOD_NAME = "init(PropertyGroup)";
        log.entering(CLASS_NAME, METHOD_NAME);
        // Dynamic dispatch means a subclass override of init() runs here.
        init();
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * <p>This abstract method needs to be overridden by subclasses.</p>
     * Returns an instance of {@link AuthorizationProvider} which corresponds to the given request.
     * 
     * @param req  the http request
     * @return  an <code>AuthorizationProvider</code> instance.
     * @throws AuthorizationException if an <code>AuthorizationProvider</code> instance cannot be obtained.
     */
    public abstract AuthorizationProvider getProvider(HttpServletRequest req) throws AuthorizationException;
}
