/*
 * Servlet context listener that, at application start, builds the authorization provider factories
 * named in the security plugins configuration file and registers each with
 * AuthorizationProviderHelper under its configured id. contextInitialized calls initialize, which
 * loads the file into the shared PropertyManager and hands the factory group to initFactories.
 * That method walks plain string entries first, then child groups, and calls initFactory for each
 * to create the class reflectively, check its type, call init and register it. Every configuration
 * error becomes an FjfConfigurationException, which contextInitialized logs without rethrowing, so
 * startup continues with whichever factories were registered before the failure.
 */
package com.melbevan.it.security.plugins;

import com.melbevan.it.exception.FjfConfigurationException;
import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;
import com.melbevan.it.properties.PropertyException;
import com.melbevan.it.properties.PropertyGroup;
import com.melbevan.it.properties.PropertyManager;
import com.melbevan.it.util.ClassLoaderUtil;

import java.util.Iterator;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class AuthorizationInitializer implements ServletContextListener
{
    /**
     * Configuration file read through PropertyManager; its path is also quoted in every error
     * message so the failing file can be found.
     */
    public static final String AUTHORIZATION_CONFIG_FILE_NAME = "/fjf/fjf-security-plugins-config.xml";
    /**
     * Top-level group in that file; each string property or child group inside it defines one
     * factory.
     */
    public static final String PROPERTY_GROUP_NAME = "AuthorizationProviderFactory";
    /**
     * Key that every child group must contain, giving the factory class name.
     */
    public static final String PROPERTY_CLASS_NAME = "class";
    /**
     * Name of the placeholder group handed to factories declared as plain string entries, so init
     * always receives a group rather than null.
     */
    public static final String EMPTY_GROUP_NAME = "EmptyGroup";
    
    /** Used to specify the name of this class when logging. */
  private static final String CLASS_NAME = AuthorizationInitializer.class.getName();
  private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);
  
  /**
   * The servlet container creates listeners through a public no-argument constructor; no state is
   * set up here.
   */
  public AuthorizationInitializer()
  {
      //Nothing to do here.
  }

    /**
     * Public entry point that can also be called outside the listener. A PropertyException from
     * loading the file or reading the group is wrapped with the original kept as cause, while
     * exceptions from initFactories propagate unchanged.
     */
    public void initialize() throws FjfConfigurationException
    {
        final String METHOD_NAME = "initialize";
        log.entering(CLASS_NAME, METHOD_NAME);

        // Read the properties from a properties file
        try
        {
            PropertyManager pm = PropertyManager.getInstance();
            // The group is read from the singleton manager, so the file has to be loaded into it
            // before getGroup.
            pm.load(AUTHORIZATION_CONFIG_FILE_NAME);
      

            PropertyGroup allFactories = pm.getGroup(PROPERTY_GROUP_NAME);
            
            initFactories(allFactories);
        }
        catch (PropertyException e)
        {
          StringBuffer msg = new StringBuffer();
          msg.append("PropertyException occurred while processing property file '");
          msg.append(AUTHORIZATION_CONFIG_FILE_NAME);
          msg.append("'. Error: ");
          msg.append(e.getMessage());
    
          log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
    
          FjfConfigurationException ex = new FjfConfigurationException(msg.toString(), e);
    
          log.throwing(CLASS_NAME, METHOD_NAME, ex);
    
          throw ex;
        }

        log.exiting(CLASS_NAME, METHOD_NAME); 
    }//end method initialize( )
    
    /**
     * Registration happens per entry, so if a later entry fails, factories already registered stay
     * in AuthorizationProviderHelper. Plain entries are processed before child groups, so a child
     * group whose name matches a plain entry replaces that entry's factory.
     */
    private void initFactories(PropertyGroup allFactories) throws FjfConfigurationException
    {
        final String METHOD_NAME = "initFactories";
        log.entering(CLASS_NAME, METHOD_NAME); 

        // Each plain entry maps a factory id to a class name; for example an entry DEFAULT whose
        // value is a class name registers that class under the id DEFAULT with no parameters.
        Iterator factoryPropertyNames = allFactories.getStringNames();
        String factoryName = null;
        String factoryClassName = null;
        
        while(factoryPropertyNames.hasNext())
        {
            factoryName = (String) factoryPropertyNames.next();
            factoryClassName = allFactories.getString(factoryName);
            // A null group tells initFactory to substitute an empty one.
            initFactory(factoryName, factoryClassName, null);
        }
        
        //Now the property group factories
        Iterator factoryGroupNames = allFactories.getChildGroups();
        PropertyGroup factoryPropGroup = null;
        
        while(factoryGroupNames.hasNext())
        {
            factoryPropGroup = (PropertyGroup) factoryGroupNames.next();
            factoryName = factoryPropGroup.getName();
            
            // A null default lets a missing class key be detected below and reported with the
            // group name.
            factoryClassName = factoryPropGroup.getString(PROPERTY_CLASS_NAME, null);
            
            // A group without a class key stops the whole initialization; no later group is
            // processed.
            if(factoryClassName == null)
            {
                StringBuffer msg = new StringBuffer();
                msg.append("A property named '");
                msg.append(PROPERTY_CLASS_NAME);
                msg.append("' is required when defining ");
                msg.append("an ");
                msg.append(PROPERTY_GROUP_NAME);
                msg.append(" property group. '");
                msg.append(PROPERTY_CLASS_NAME);
                msg.append("' property was not found for property group '");
                msg.append(factoryName);
                msg.append("' specified in file ");
                msg.append(AUTHORIZATION_CONFIG_FILE_NAME);

                log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());

                FjfConfigurationException ex = new FjfConfigurationException(msg.toString());

                log.throwing(CLASS_NAME, METHOD_NAME, ex);

                throw ex;
            }
            
            initFactory(factoryName, factoryClassName, factoryPropGroup);
        }

        log.exiting(CLASS_NAME, METHOD_NAME); 
    }
    
    /**
     * Loads the class through ClassLoaderUtil and creates it with its no-argument constructor, so
     * each configured class needs an accessible one. Each of the three reflection failures is
     * logged and rethrown as FjfConfigurationException with the cause attached.
     */
    private void initFactory(String factoryName, String factoryClassName, PropertyGroup factoryPropGroup) throws FjfConfigurationException
    {
        final String METHOD_NAME = "initFactory";
        log.entering(CLASS_NAME, METHOD_NAME);
                
        Object object = null;

        try
        {
            object = ClassLoaderUtil.classForName(factoryClassName).newInstance();

            // Checked before the cast so a wrong class is reported as a configuration error naming
            // that class rather than as a ClassCastException.
            if(!(object instanceof AuthorizationProviderFactory))
            {
                StringBuffer msg = new StringBuffer();
                msg.append("Invalid authorization provider factory type '");
                msg.append(object.getClass().getName());
                msg.append("'.  The factory must implement the ");
                msg.append("AuthorizationProviderFactory interface.");

                log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());

                FjfConfigurationException ex = new FjfConfigurationException(msg.toString());

                log.throwing(CLASS_NAME, METHOD_NAME, ex);

                throw ex;
            }
            
            AuthorizationProviderFactory providerFactory = (AuthorizationProviderFactory) object;
            if(factoryPropGroup == null)
            {
                factoryPropGroup = new PropertyGroup(EMPTY_GROUP_NAME);
            }
            // init runs before registration, so if it throws FjfConfigurationException the factory
            // is never registered and the exception propagates out of initialize.
            providerFactory.init(factoryPropGroup);
            
            // The helper stores factories in a map keyed by id, so registering the same id again
            // replaces the earlier factory.
            AuthorizationProviderHelper.setProviderFactory(factoryName, providerFactory);
        }
        catch (ClassNotFoundException e)
        {
            StringBuffer msg = new StringBuffer();
            msg.append("ClassNotFoundException occurred while creating factory. Error: ");
            msg.append(e.getMessage());

            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());

            FjfConfigurationException ex = new FjfConfigurationException(msg.toString(), e);

            log.throwing(CLASS_NAME, METHOD_NAME, ex);

            throw ex;
        }
        catch (InstantiationException e)
        {
            StringBuffer msg = new StringBuffer();
            msg.append("InstantiationException occurred while creating factory. Error: ");
            msg.append(e.getMessage());

            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());

            FjfConfigurationException ex = new FjfConfigurationException(msg.toString(), e);

            log.throwing(CLASS_NAME, METHOD_NAME, ex);

            throw ex;
        }
        catch (IllegalAccessException e)
        {
            StringBuffer msg = new StringBuffer();
            msg.append("IllegalAccessException occurred while creating factory. Error: ");
            msg.append(e.getMessage());

            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());

            FjfConfigurationException ex = new FjfConfigurationException(msg.toString(), e);

            log.throwing(CLASS_NAME, METHOD_NAME, ex);

            throw ex;
        }
        
        log.exiting(CLASS_NAME, METHOD_NAME);
    }//end method initFactory(String, String, PropertyGroup)
    
    /**
     * Initialize the list of <code>com.melbevan.it.security.plugins.AuthorizationProviderFactory</code> classes.
     */
    public void contextInitialized(ServletContextEvent contextEvent)
    {
        final String METHOD_NAME = "contextInitialized";
        log.entering(CLASS_NAME, METHOD_NAME);

        // Failures are logged at SEVERE and not passed to the container, so the application still
        // starts and later lookups see only the factories registered before the failure.
        try
           {
            initialize();
        }
        catch (FjfConfigurationException exp)
        {
            StringBuffer msg = new StringBuffer();

            msg.append("Error encountered when initializing the list of ");
            msg.append(AuthorizationProviderFactory.class.getName());
            msg.append(" classes.  Please ensure the content of ");
            msg.append(AUTHORIZATION_CONFIG_FILE_NAME);
            msg.append(" is correct.");

            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString(), exp);
        }

        log.exiting(CLASS_NAME, METHOD_NAME);
    }//end method contextInitialized( )
    
    /**
     * Registered factories are left in AuthorizationProviderHelper's static map when the context
     * shuts down.
     */
    public void contextDestroyed(ServletContextEvent contextEvent)
    {
        final String METHOD_NAME = "contextDestroyed";
        log.entering(CLASS_NAME, METHOD_NAME);

        // No context destroyed logic.
        
        log.exiting(CLASS_NAME, METHOD_NAME);
    }//end method contextDestroyed( )
    
}//end class AuthorizationInitializer
