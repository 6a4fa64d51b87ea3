package com.melbevan.it.properties;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class PropertyGroup implements PropertyGroupElement {

   // program constants
   public static final String TRUE = "true";
   public static final String FALSE = "false";
   public static final String SEPARATOR = ".";
	
	
   // static variables
   private static final String CLASS_NAME = PropertyGroup.class.getName();
   /**
    * This depends on CLASS_NAME, so it must stay below that field in the file. Static initializers
    * run in textual order.
    */
   private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

   // instance variables
   protected String groupName;                    // name of this property group
   /**
    * Keys are simple names. Each value is either a Property or a child PropertyGroup, and the two
    * share one namespace. Hashtable throws on null keys or values, which is why the add methods
    * skip a null name.
    */
   protected Map propMap  = new Hashtable();
   protected PropertyGroup parent;
   protected boolean searchParentGroup = false;   // false means never search parent group for matching property;
                                                  // true means search parent group when the property is not found in this group
   protected int dynaVersionNumber = -1;
   protected boolean highlyDynamicFlag = false;
	
   private PropertyGroup()
   {
   }


   public PropertyGroup(String name)
   {
      this(name, false);
   }


   public PropertyGroup(String name, boolean searchParentGroup)
   {
      groupName = name;
      this.searchParentGroup = searchParentGroup;
   }



   public PropertyGroup(String name, boolean searchParentGroup, boolean highlyDynamicFlag)
   {
      groupName = name;
      this.searchParentGroup = searchParentGroup;
      this.highlyDynamicFlag = highlyDynamicFlag;
   }


   
   /**
    * Checks that the group settings match and that every child property and
    * child group of this group has an equal counterpart in the supplied group.
    */
   public boolean equals(PropertyGroup pg)
   {
      final String METHOD_NAME = "equals";
      log.entering(CLASS_NAME, METHOD_NAME);
      
      boolean result = false;
      
      if (groupName.equals(pg.getName()) &&                                 // test 1 - group names should match
          searchParentGroup == pg.getSearchParentGroup() &&                 // test 2 - SPG should match
          dynaVersionNumber == pg.getDynaVersionNumber() &&                 // test 3 - DVN should match
          highlyDynamicFlag == pg.getHighlyDynamicFlag()) {                 // test 4 - HDF should match
         boolean childResult = true;
         
         // Only this group's keys are walked. Each one is looked up in pg. A child group missing
         // from pg comes out as the PropertyException from getGroup, not as false.
         Iterator ii = propMap.keySet().iterator();
         while (ii.hasNext() && childResult) {                              // exit quick if any false
            final String name = (String)ii.next();                          // name of the child property or group
            PropertyGroupElement e = (PropertyGroupElement)propMap.get(name);
            if (e instanceof Property) {                                    // it is a property
               // If pg has no such property, getProperty returns null, unless pg searches its
               // parent. In that case the parent's value is what gets compared.
               if (!((Property)e).equals(pg.getProperty(name))) {           // test 5 - each child property
                  childResult = false;
               }
            }
            else if (e instanceof PropertyGroup) {                          // it is a PropertyGroup
               if (!((PropertyGroup)e).equals(pg.getGroup(name))) {         // test 6 - each child group
                  childResult = false;
               }
            }
         } // eof each key
         
         result = childResult;
      } // eof tests 1, 2, 3, & 4 all match

      log.exiting(CLASS_NAME, METHOD_NAME);
      return result;
   } // eof equals()



   /**
    * The file is first resolved relative to this class's package, or from the classpath root when
    * it starts with '/'. Only if that fails is the system class loader tried, where the name is
    * always taken from the root.
    */
   public void load(String fileName, boolean searchParentGroup) throws PropertyException
   {
      //-- Get an InputStream for the property file
	   InputStream inStream = this.getClass().getResourceAsStream(fileName);
	   if (null == inStream) {
		   inStream = ClassLoader.getSystemClassLoader().getResourceAsStream(fileName);
		   if (null == inStream) {
			   final String msg = 
				   "Error loading properties - null InputStream - can't find file : " + fileName;
			   log.logp(Level.SEVERE, CLASS_NAME, "load(String)", msg);
			   // Code 0 marks a load failure. The getters treat code 2 as not found and code 3 as
			   // the wrong type or format.
			   throw new PropertyException(msg, PropertyException.LOAD_ERROR);
		   }
	   }
	   
	   load(inStream, searchParentGroup);
   }
   


   public void load(String fileName) throws PropertyException
   {
      load(fileName, false);
   }



   /**
    * <p>Parses a properties file, and loads the properties into memory.
    * The file must have the following structure:</p>
    *
    * <pre>
    * &lt;property-group name="IT-INFO" searchParentGroup="true" highlyDynamicFlag="false" dynaVersionNumber=1&gt;
    *
    *    &lt;property name="WorkFlowLogFrameworkProps" value="/reten/code/dxml/propes/workflow_log_framework.xml"/&gt;
    *
    *    &lt;property-group name="eis" searchParentGroup="true"&gt;
    *
    *       &lt;property&nbsp;name="last-load-date&nbsp;&nbsp;&nbsp;&nbsp;" value="Tue Aug 20 16:49:00 EDT 2002"/&gt;
    *       &lt;property Name="host-platforms"&nbsp;&nbsp;value="NT, AIX, OS400"/&gt;
    *       &lt;property Name="host-names"&nbsp;value="host1, host2, host3"/&gt;
    *       &lt;property&nbsp;name="last-modified" value="July 12 2000"/&gt;
    *       &lt;property name="modified-by" value="Mr. Modification"/&gt;
    *
    *    &lt;/property-group&gt;
    *
    * &lt;/property-group&gt;</pre>
    *
    */
   public synchronized void load(InputStream inStream, boolean searchParentGroup) throws PropertyException
   {
      try
      {
         if (null == inStream) {
            final String msg = "null InputStream on load(InputStream)";
            log.logp(Level.SEVERE, CLASS_NAME, "load(InputStream)", msg);
            throw new PropertyException(msg, PropertyException.LOAD_ERROR);
         }
         
         // Get a SAX Parser
         final SAXParserFactory spf = SAXParserFactory.newInstance();
         // Validation is on, so the parser reports errors checked against the document's DTD. The
         // handler set as entity resolver below decides how that DTD is located.
         spf.setValidating(true);
         // do not resolve external general entities
         spf.setFeature("http://xml.org/sax/features/external-general-entities", false);

         final SAXParser parser = spf.newSAXParser();

         //-- create a SAXHandler to receive callback events from the parser
         PropertyHandler handler = new PropertyHandler(this, propMap, searchParentGroup);

         // Use the XML Reader to wire the handler to the parser
         parser.getXMLReader().setEntityResolver(handler);

         //-- Parse the specified input stream
         parser.parse(inStream, handler);
      }
      catch (IOException ex)
      {
         final String msg = "IOException on PropertyGroup.load()";
         log.logp(Level.SEVERE, CLASS_NAME, "load", msg, ex);
         throw new PropertyException(msg, PropertyException.LOAD_ERROR, ex);
      }
      catch (SAXParseException ex)
      {
         final String msg = "SAXParseException on PropertyGroup.load()";
         log.logp(Level.SEVERE, CLASS_NAME, "load", msg, ex);
         throw new PropertyException(msg, PropertyException.LOAD_ERROR, ex);
      }
      catch (SAXException ex)
      {
         final String msg = "SAXException on PropertyGroup.load()";
         log.logp(Level.SEVERE, CLASS_NAME, "load", msg, ex);
         throw new PropertyException(msg, PropertyException.LOAD_ERROR, ex);
      }
      catch (ParserConfigurationException ex)
      {
         final String msg = "SAX ParserConfigurationException on PropertyGroup.load()";
         log.logp(Level.SEVERE, CLASS_NAME, "load", msg, ex);
         throw new PropertyException(msg, PropertyException.LOAD_ERROR, ex);
      }
      finally
      {
         // The stream is always closed here, on success or failure. Callers passing their own
         // stream must not reuse it after load returns.
         try
         {
            if (null != inStream)
			{
               inStream.close();
            }
         }
         catch (IOException ex)
         {
            // just in case we didn't get an input stream, we try to clean
            // up, but don't throw an exception here because
            // if we already have an error - the stream is no longer valid anyway.
         }
      }
   }
   
   
   
   public synchronized void load(InputStream inStream) throws PropertyException
   {
      load(inStream, false);
   }
   
   
   
   /**
    * Throws code 2 when the name is missing. When the name refers to a group instead, getProperty
    * throws code 3 first.
    */
   public String getString(String name) throws PropertyException
   {
      String value = getStringValue(name);

      if (null != value)
	  {
         return value;
      }
		
      StringBuffer msg = new StringBuffer();
      msg.append("Property '");
      msg.append(name);
      msg.append("' not found in PropertyGroup ");
      msg.append( getName() );
   
      // Code 2 is the not-found code that the default-taking getters catch and replace with their
      // default.
      throw new PropertyException(msg.toString(), PropertyException.PROPERTY_NOT_FOUND);
   }
	    
    
    
   public String getString(String name, String defaultValue) throws PropertyException
   {
      String value = null;
		
      //-- Set value to property if found.  If property is not found within this property file,
      //-- its parent property file is checked
      try
	  {
         value = getStringValue(name);
      }
      catch (PropertyException ex)
	  {
         // Only code 2 is swallowed. getProperty throws code 2 when an intermediate group in a
         // dotted name is missing, so "a.b.x" with no group "a" yields the default. A name that
         // refers to a group (code 3) or a null name (code 4) still throws.
         if (ex.getErrorCode() != PropertyException.PROPERTY_NOT_FOUND)
         {
            throw ex;
         }
      }
		
      if (null != value)
      {
         return value;
      }
	
      return defaultValue;
   }
		
   
   
   public int getInt(String name) throws PropertyException
   {
      String value = getStringValue(name);

      if (null != value)
	  {
         // Parse errors (code 3) are not turned into the default. A present but malformed value
         // always throws.
         return makeInt(name, value);
      }
	
      StringBuffer msg = new StringBuffer();
      msg.append("Property '");
      msg.append(name);
      msg.append("' not found in PropertyGroup ");
      msg.append( getName() );

      throw new PropertyException(msg.toString(), PropertyException.PROPERTY_NOT_FOUND);
   }
   
   
   
   public int getInt(String name, int defaultValue) throws PropertyException
   {
      String value = null;
	
      //-- Set value to property if found.  If property is not found within this property file,
      //-- its parent property file is checked
      try
      {
         value = getStringValue(name);
      }
      catch (PropertyException ex)
	  {
         if (ex.getErrorCode() != PropertyException.PROPERTY_NOT_FOUND)
		 {
            throw ex;
         }
      }
		
      if (null != value)
      {
         return makeInt(name, value);
      }
		
      return defaultValue;
   }
   
   
   
   private int makeInt(String name, String value) throws PropertyException
   {
      try
      {
         // Integer.parseInt accepts only plain decimal integers in int range. "1.0", " 5" and
         // "3000000000" all become code 3.
         return Integer.parseInt(value);
      }
      catch (NumberFormatException ex)
      {
         StringBuffer msg = new StringBuffer();
         msg.append("Property '");
         msg.append(name);
         msg.append("' can not be represented as an int. Property value = [");
         msg.append(value);
         msg.append("]");
			
         throw new PropertyException(msg.toString(), PropertyException.PROPERTY_TYPE_ERROR);
      }
   }
   
   
   
   public long getLong(String name) throws PropertyException
   {
      String value = getStringValue(name);

      if (null != value)
	  {
         return makeLong(name, value);
      }
	
      StringBuffer msg = new StringBuffer();
      msg.append("Property '");
      msg.append(name);
      msg.append("' not found in PropertyGroup ");
      msg.append( getName() );
	
      throw new PropertyException(msg.toString(), PropertyException.PROPERTY_NOT_FOUND);
   }
   
   
   
   public long getLong(String name, long defaultValue) throws PropertyException
   {
      String value = null;
	
      //-- Set value to property if found.  If property is not found within this property file,
      //-- its parent property file is checked
      try
	  {
         value = this.getStringValue(name);
      }
      catch (PropertyException ex)
	  {
         if (ex.getErrorCode() != PropertyException.PROPERTY_NOT_FOUND)
		 {
            throw ex;
         }
      }
	
      if (null != value)
	  {
         return makeLong(name, value);
      }
	
      return defaultValue;
   }
   
   
   
   private long makeLong(String name, String value) throws PropertyException
   {
      try
	  {
         return Long.parseLong(value);
      }
      catch (NumberFormatException ex)
      {
         StringBuffer msg = new StringBuffer();
         msg.append("Property '");
         msg.append(name );
         msg.append("' can not be represented as a long. Property value = [");
         msg.append(value );
         msg.append("]");
			
         throw new PropertyException(msg.toString(), PropertyException.PROPERTY_TYPE_ERROR);
      }
   }
   
   
     
   public short getShort(String name) throws PropertyException
   {
      String value = getStringValue(name);

      if (null != value)
	  {
         return makeShort(name, value);
      }
	
      StringBuffer msg = new StringBuffer();
      msg.append("Property '");
      msg.append(name);
      msg.append("' not found in PropertyGroup ");
      msg.append( getName() );

      throw new PropertyException(msg.toString(), PropertyException.PROPERTY_NOT_FOUND);
   }
   
   
   
   public short getShort(String name, short defaultValue) throws PropertyException
   {
      String value = null;
	
      //-- Set value to property if found.  If property is not found within this property file,
      //-- its parent property file is checked
      try
	  {
         value = getStringValue(name);
      }
      catch (PropertyException ex)
	  {
         if (ex.getErrorCode() != PropertyException.PROPERTY_NOT_FOUND)
         {
            throw ex;
         }
      }
		
      if (null != value)
	  {
         return makeShort(name, value);
      }

      return defaultValue;
   }
   
   
   
   private short makeShort(String name, String value) throws PropertyException
   {
      try
	  {
         // The value must fit in a short. "40000" passes getInt but fails here with code 3.
         return Short.parseShort(value);
      }
      catch (NumberFormatException ex)
      {
         StringBuffer msg = new StringBuffer();
         msg.append("Property '");
         msg.append(name);
         msg.append("' can not be represented as a short. Property value = [");
         msg.append(value);
         msg.append("]");
			
         throw new PropertyException(msg.toString(), PropertyException.PROPERTY_TYPE_ERROR);
      }
   }
   
   
   
   public double getDouble( String name ) throws PropertyException
   {
      String value = getStringValue(name);

      if (null != value)
      {
         return makeDouble(name, value);
      }
	
      StringBuffer msg = new StringBuffer();
      msg.append("Property '");
      msg.append(name );
      msg.append("' not found in PropertyGroup ");
      msg.append( getName() );
   
      throw new PropertyException(msg.toString(), PropertyException.PROPERTY_NOT_FOUND);
   }
   
   
   
   public double getDouble(String name, double defaultValue) throws PropertyException
   {
      String value = null;
	
      //-- Set value to property if found.  If property is not found within this property file,
      //-- its parent property file is checked
      try
	  {
         value = getStringValue(name);
      }
      catch (PropertyException ex)
	  {
         if (ex.getErrorCode() != PropertyException.PROPERTY_NOT_FOUND)
         {
            throw ex;
         }
      }
		
      if (null != value)
      {
         return makeDouble(name, value);
      }

      return defaultValue;
   }
   
   
   
   private double makeDouble(String name, String value) throws PropertyException
   {
      try
	  {
         // Double.parseDouble trims surrounding whitespace and accepts forms like "1e3" or "NaN".
         // This is looser than the integer parsers.
         return Double.parseDouble(value);
      }
      catch (NumberFormatException ex)
      {
         StringBuffer msg = new StringBuffer();
         msg.append("Property '");
         msg.append(name);
         msg.append("' can not be represented as a double. Property value = [");
         msg.append(value);
         msg.append("]");
			
         throw new PropertyException(msg.toString(), PropertyException.PROPERTY_TYPE_ERROR);
      }
   }
   
   
   
   public float getFloat(String name) throws PropertyException
   {
      String value = getStringValue(name);

      if (null != value)
	  {
         return makeFloat(name, value);
      }
	
      StringBuffer msg = new StringBuffer();
      msg.append("Property '");
      msg.append(name);
      msg.append("' not found in PropertyGroup ");
      msg.append( getName() );
	
      throw new PropertyException(msg.toString(), PropertyException.PROPERTY_NOT_FOUND);
   }
   


   public float getFloat(String name, float defaultValue) throws PropertyException
   {
      String value = null;
		
      //-- Set value to property if found.  If property is not found within this property file,
      //-- its parent property file is checked
      try
	  {
         value = getStringValue(name);
      }
      catch (PropertyException ex)
	  {
         if (ex.getErrorCode() != PropertyException.PROPERTY_NOT_FOUND)
         {
            throw ex;
         }
      }
      
      if (null != value)
      {
         return makeFloat(name, value);
      }
	
      return defaultValue;
   }
   
   
   
   private float makeFloat(String name, String value) throws PropertyException
   {
      try
	  {
         return Float.parseFloat(value);
      }
      catch (NumberFormatException ex)
      {
         StringBuffer msg = new StringBuffer();
         msg.append("Property '");
         msg.append(name);
         msg.append("' can not be represented as a float. Property value = [");
         msg.append(value);
         msg.append("]");
			
         throw new PropertyException(msg.toString(), PropertyException.PROPERTY_TYPE_ERROR);
      }
   }
   
   
   
   public boolean getBoolean( String name ) throws PropertyException
   {
      String value = getStringValue(name);

      if (null != value)
	  {
         return makeBoolean(name, value);
      }
	
      StringBuffer msg = new StringBuffer();
      msg.append("Property '");
      msg.append(name );
      msg.append("' not found in PropertyGroup ");
      msg.append( getName() );
	
      throw new PropertyException(msg.toString(), PropertyException.PROPERTY_NOT_FOUND);
   }
   
   
   
   public boolean getBoolean( String name, boolean defaultValue ) throws PropertyException
   {
      String value = null;
		
      //-- Set value to property if found.  If property is not found within this property file,
      //-- its parent property file is checked
      try
	  {
         value = getStringValue(name);
      }
      catch (PropertyException ex)
	  {
         if (ex.getErrorCode() != PropertyException.PROPERTY_NOT_FOUND)
         {
            throw ex;
         }
      }
		
      if (null != value)
      {
         return makeBoolean(name, value);
      }
	
      return defaultValue;
   }
   
   
   
   private boolean makeBoolean(String name, String value) throws PropertyException
   {
      // The match ignores case, so "TRUE" and "False" are accepted. Anything else, including
      // "yes", "1" or "", is code 3.
      if (value.equalsIgnoreCase(TRUE))
	  {
         return true;
      }
      else if (value.equalsIgnoreCase(FALSE))
	  {
         return false;
      }
		
      StringBuffer msg = new StringBuffer();
      msg.append( "Property '" );
      msg.append( name );
      msg.append( "' can not be represented as a boolean. Property value = [" );
      msg.append( value );
      msg.append( "]" );
		
      throw new PropertyException(msg.toString(), PropertyException.PROPERTY_TYPE_ERROR);
   }
   
   
   
   public URL getURL(String name) throws PropertyException
   {
      String value = getStringValue(name);

      if (null != value)
	  {
         return makeURL(name, value);
      }
	
      StringBuffer msg = new StringBuffer();
      msg.append("Property '");
      msg.append(name);
      msg.append("' not found in PropertyGroup ");
      msg.append( getName() );
	
      throw new PropertyException(msg.toString(), PropertyException.PROPERTY_NOT_FOUND);
   }
   
   
   
   public URL getURL(String name, URL defaultValue) throws PropertyException
   {
      String value = null;
	
      //-- Set value to property if found.  If property is not found within this property file,
      //-- its parent property file is checked
      try
	  {
         value = getStringValue(name);
      }
      catch (PropertyException ex)
	  {
         if (ex.getErrorCode() != PropertyException.PROPERTY_NOT_FOUND)
         {
            throw ex;
         }
      }
		
      if (null != value)
      {
         return makeURL(name, value);
      }

      return defaultValue;
   }
   
   
   
   private URL makeURL(String name, String value) throws PropertyException
   {
      try
	  {
         // The value must carry a known protocol. "example/path" throws code 3, but "file:x" is
         // accepted.
         return new URL(value);
      }
      catch (MalformedURLException ex)
	  {
         StringBuffer msg = new StringBuffer();
         msg.append("Property '");
         msg.append(name);
         msg.append("' can not be represented as a URL. Property value = [");
         msg.append(value);
         msg.append("]");
			
         throw new PropertyException(msg.toString(), PropertyException.PROPERTY_TYPE_ERROR);
      }
   }
   
   
   
   /*****************************************************************
    * Retrieves the property value corresponding to the specified
    * property name, as found by getProperty().
    *
    * @param name - name of the desired property
    * @return the String value of the desired property, or
    * <code>null</code> if the property is not found
    * @throws PropertyException if the name is invalid or names a PropertyGroup
    *****************************************************************/
   protected String getStringValue(String name) throws PropertyException
   {
      Property prop = getProperty(name);

      return prop == null ? null : prop.getValue();
   }
	  
   
   
   /*****************************************************************
    * Retrieves the specified PropertyGroup.  Use to obtain nested
    * PropertyGroups.
    *
    * @param name - name of the desired child PropertyGroup
    * @return the named PropertyGroup - Can be embedded as named (ex: 'Group1.Group2.Target').
    * @throws PropertyException if the name is not found
    *****************************************************************/
   public PropertyGroup getGroup(String name) throws PropertyException
   {
      // Tokenizing drops empty tokens, so "a..b" resolves like "a.b". An empty name or "." returns
      // this group itself. Parent groups are never searched here.
      if (name == null)
      {
         throw new PropertyException("null PropertyGroup name on getGroup call",
         PropertyException.NULL_PROPERTY_NAME);
      }
       
      StringTokenizer	groupNames = new StringTokenizer(name, SEPARATOR);
      PropertyGroup finalGroup = this;   // start with this group

      while (groupNames.hasMoreTokens())
      {
         // Each step throws code 2 when a segment is missing and code 3 when the segment is a
         // Property, so the walk stops at the first bad segment.
         finalGroup = finalGroup.getChildGroup(groupNames.nextToken());
      }

      return finalGroup;
   }
	  
   
   
    /**
   *  Retrieves the specified Property.  Returns null if there is no such Property.
   *  If a non-leaf Property is requested, an Exception is thrown.
    *
   *  @param name - the requested property's object name - embedded names okay
   *		   - e.g. property is in a group of groups: "group1.group2.group3.property"
   *  @return the named Property.  Null if not found.
   *  @throws PropertyException if the named object is a PropertyGroup
   */
   public Property getProperty(String name) throws PropertyException
   {
      if (name == null)
	  {
         throw new PropertyException( "null property name on a 'get' call in PropertyGroup",
         PropertyException.NULL_PROPERTY_NAME );
      }

      //-- check whether the property is embedded in a property group
      int propNameIndex = name.lastIndexOf(SEPARATOR);

      // Index 0, as in ".p", is not treated as a path. The whole string ".p" is looked up as a key
      // in this group.
      if (propNameIndex > 0)
      {
         String groupName = name.substring(0, propNameIndex);
         String propName = name.substring(propNameIndex+1);
         PropertyGroup propGroup = getGroup( groupName );
         // Parent fallback is then decided by the target group's own searchParentGroup flag, and
         // it applies only to the last segment.
         return propGroup.getProperty( propName );
      }
		
      Object value;

      if (propMap.containsKey(name))
	  {
         //-- Get object and check if is property or property group
         value = propMap.get(name);
			
         if (value instanceof Property)
		 {
            return (Property)value;
         }
			
         StringBuffer msg = new StringBuffer();
         msg.append("Property ");
         msg.append(name);
         msg.append(" can not be represented as a Property it is a PropertyGroup");
			
         throw new PropertyException(msg.toString(), PropertyException.PROPERTY_TYPE_ERROR);
      }
		
      //-- Property is not found in this file, but if searchParent flag is true then go check
      //-- parent and his parent until found or there is no more parent
      if (searchParentGroup && (getParentGroup() != null))
	  {
         return getParentGroup().getProperty( name );
      }
		
      return null;
   }
   
   
   
   /*****************************************************************
    * Retrieves the PropertyGroup corresponding to the specified
    * property group name.  This method does not search the parent
    * property group for the property group.
    *
    * @param name - name of the desired child PropertyGroup
    * @return the named child PropertyGroup
    * @throws PropertyException if name is <code>null</code> or not found
    * @exception PropertyException Thrown if a null group name is
    * specified or if a property group with the specified name could
    * not be found.
    *****************************************************************/
   public PropertyGroup getChildGroup(String name) throws PropertyException
   {
      if (name == null)
	  {
         throw new PropertyException( "null PropertyGroup name on getChildGroup call",
         PropertyException.NULL_PROPERTY_NAME );
      }

      Object value;

      if (propMap.containsKey(name))
	  {
         //-- Get object and check if is property or property group
         value = propMap.get(name);
			
         if (value instanceof PropertyGroup)
		 {
            return (PropertyGroup)value;
         }
			
         StringBuffer msg = new StringBuffer();
         msg.append("'");
         msg.append(name);
         msg.append("' can not be represented as PropertyGroup.");
         msg.append( "  It is stored internally as a String property" );
			
         throw new PropertyException(msg.toString(), PropertyException.PROPERTY_TYPE_ERROR);
      }
	  
      StringBuffer msg = new StringBuffer();
      msg.append("PropertyGroup '");
      msg.append(name);
      msg.append("' not found within PropertyGroup '");
      msg.append( getName() );
      msg.append("'");
		
      throw new PropertyException(msg.toString(), PropertyException.PROPERTY_NOT_FOUND);
   }
   
   
   
   /**
    * Retrieves a sorted list of all immediate child PropertyGroups.
    * [NOTE:] PropertyGroups will not search their parent PropertyGroups
    * for "child" PropertyGroups.
    *
    * @return an Iterator of PropertyGroups
    */
   public Iterator getChildGroups()
   {
      // The order comes from PropertyGroupComparator. Groups it ranks as equal keep only one entry
      // in the set.
      TreeSet children = new TreeSet( new PropertyGroupComparator() );
      Iterator itr = propMap.values().iterator();
      Object value;

      while (itr.hasNext())
      {
         value = itr.next();
         if (value instanceof PropertyGroup)
         {
            children.add(value);
         }
      }

      return children.iterator();
   }
	  
	  
   
   /**
    * Retrieves all the keys of immediate child Property objects which are
    * Strings.  Note that each key corresponds to an immediate
    * "child" of the PropertyGroup.
    * [NOTE:] Strings will not search their parent PropertyGroups
    * for "childStrings".
    *
    * @return an Iterator of the Strings
    */
   public Iterator getStringNames()
   {
      TreeSet propNames = new TreeSet();
      Iterator itr = propMap.keySet().iterator();
      Object key;
      Object value;

      while (itr.hasNext())
	  {
         key = itr.next();
         value = propMap.get(key);
			
         //-- if the stored object is a Property then add its name to return value
         if (value instanceof Property)
		 {
            propNames.add(key);
         }
      }
		
      return propNames.iterator();
   }
   
   
   
    /**
   * Retrieves the values of all immediate child Property objects which are
   * Strings.  Note that each key corresponds to an immediate
   * "child" of the PropertyGroup.
    *
   * [NOTE:] Strings will not search their parent PropertyGroups
   * for "childStrings".
   *
   * @return an Iterator of the Strings
   */
   public Iterator getStringValues()
   {
      // The TreeSet sorts the values and drops duplicates. Two properties with the same value
      // appear once.
      TreeSet propValues = new TreeSet();

      Iterator itr = propMap.keySet().iterator();
      Object key;
      Object value;

      while (itr.hasNext())
      {
         key = itr.next();
         value = propMap.get(key);

         //-- if the stored object is a Property then add its value to return value
         if (value instanceof Property)
         {
            propValues.add(((Property)value).getValue());
         }
      }

      return( propValues.iterator() );
   }
	
	
	
   public boolean getSearchParentGroup()
   {
      return searchParentGroup;
   }
   

   
   public boolean getHighlyDynamicFlag()
   {
      return highlyDynamicFlag;
   }
   
   
   
   public boolean isHighlyDynamic()
   {
      return highlyDynamicFlag;
   }
   
   
   
   public int getDynaVersionNumber()
   {
      return dynaVersionNumber;
   }



   public String getName()
   {
      return groupName;
   }



   public PropertyGroup getParentGroup()
   {
      return parent;
   }



   /**
    * @return a value indicating whether or not the <code>propMap</code>
    * contains an entry with the specified <code>key</code> name.  This
    * method does not search the parent property group.
    */
   public boolean containsKey(String name)
   {
      return propMap.containsKey(name);
   }
   
   
   
   /**
    * Tells whether a group with the supplied name exists within this
    * PropertyGroup.  If <code>name</code>
    * contains "dot" notation (eg. "A.B.C"), the nested child
    * PropertyGroups are searched for the specified PropertyGroup.
    * If the PropertyGroup does not contain such a group with the specified
    * <code>name</code>, <code>false</code> is returned.
    *
    * @param name The name of the group for which to search.
    * @throws PropertyException If the specified <code>name</code>
    * is <code>null</code> or empty.
    */
   public boolean containsGroup(String name)
   throws PropertyException
   {
      // This is stricter than getGroup. An empty or blank name throws here instead of meaning this
      // group.
      if (name == null || name.trim().length() == 0)
      {
         throw new PropertyException(
         "null or empty PropertyGroup name on containsGroup call",
         PropertyException.NULL_PROPERTY_NAME);
      }

      boolean containsGroup = true;
      StringTokenizer groupNames = new StringTokenizer(name, SEPARATOR);
      PropertyGroup finalGroup = this;
      String groupName = null;

      try
      {
         while (groupNames.hasMoreTokens())
         {
            groupName = groupNames.nextToken();
            finalGroup = finalGroup.getChildGroup(groupName);
         }
      }
      catch (PropertyException e)
      {
         containsGroup = false;
      }

      return(containsGroup);
   }
   
   
   
   /**
    * Searches the specified <code>PropertyGroup</code> (this group)
    * for a matching property <code>key/value</code> entry.  The search
    * will recursively search each child <code>PropertyGroup</code>
    * looking for a match.  If found, the matching <code>PropertyGroup</code>
    * is returned.
    *
    * @param key The name of the property key for which to search.
    * @param value The value of the property key for which to search.
    * @return The <code>PropertyGroup</code> that contains a matching
    * key/value entry.
    * @throws PropertyException Thrown when a matching value is not found
    */
   public PropertyGroup searchGroup(String key, Object value)
   throws PropertyException
   {
      // searchGroup wraps the single pair in arrays, so the lookup follows the same rules as the
      // multi-key form.
      String[] keys = {key};
      Object[] values = {value};

      return(searchGroup(keys, values));
   }
   
   
   
   /**
    * Searches the specified <code>PropertyGroup</code> (this group)
    * for a matching property <code>key/value</code> entry.  The search
    * will recursively search each child <code>PropertyGroup</code>
    * looking for a match.  If found, the matching <code>PropertyGroup</code>
    * is returned.
    *
    * <b>[NOTE:]</code>All of the key names and values must match in order
    * to be returned from this method.</b>
    *
    * @param keys The name of the property key for which to search.
    * @param values The value of the property key for which to search.
    * @return The <code>PropertyGroup</code> that contains the matching
    * key/value entrys.
    * @throws PropertyException Thrown when a matching value is not found
    */
   public PropertyGroup searchGroup(String[] keys, Object[] values)
   throws PropertyException
   {
      // The search is depth-first and checks a group before its children, which are visited in
      // comparator order. The first match wins, and this group itself is checked first. Empty key
      // arrays match this group at once.
      PropertyGroup finalGroup = this.searchGroup(this, keys, values);

      if (finalGroup == null)
      {
         StringBuffer msg = new StringBuffer();
         msg.append("Property match not found for: key(s) [");

         int index = 0;

         // The message lists keys and values separately, so mismatched array lengths still print
         // in full. For keys {"a","b"} and values {"1"} it gives "key(s) [a, b] --- values(s)
         // [1]".
         for (index = 0; index < keys.length; index++)
         {
            msg.append(keys[index]);

            if (index < keys.length-1)
            {
               msg.append(", ");
            }
         }

         msg.append("]");

         //-- Append values value
         msg.append(" --- values(s) [");

         for (index = 0; index < values.length; index++)
         {
            msg.append(values[index]);

            if (index < values.length-1)
            {
               msg.append(", ");
            }
         }

         msg.append("]");

         throw new PropertyException(msg.toString(), PropertyException.PROPERTY_NOT_FOUND);
      }

      return(finalGroup);
   }
   
   
   
   /**
    * Does the actual recursive search.
    */
   private PropertyGroup searchGroup(
   PropertyGroup groupIn,
   String[] keys,
   Object[] values)
   {
      // match() reads values[index] for each key, so values must be at least as long as keys.
      if (groupIn.match(keys, values))
      {
         return(groupIn);
      }

      Iterator itr = groupIn.getChildGroups();
      PropertyGroup child;

      while (itr.hasNext())
      {
         child = (PropertyGroup)itr.next();
         child = searchGroup(child, keys, values);

         if (child != null)
         {
            return(child);
         }
      }

      return(null);
   }
   
   
   
   /**
    * Accepts multiple keys and values and returns true if all keys
    * and values are contained in this <code>PropertyGroup</code>.
    */
   public boolean match(String[] keys, Object[] values)
   {
      boolean match = true;

      //----[ Match each key/value (if it exists) ]----
      for (int index = 0; index < keys.length && match; index++)
      {
         // Only direct children are checked, without parent lookup or dotted paths. A key that
         // names a group counts as a mismatch.
         PropertyGroupElement e = (PropertyGroupElement)propMap.get(keys[index]);
         if (e != null && e instanceof Property)
			 match &= ((Property)e).getValue().equals(values[index]);
		 else
			 match = false;
      }

      return(match);
   }
   
   
   
   /**
    * This method calls toString() with a zero indent and a 3 position indent
    * and uses '-' as the indent character.
    */
   public String toString()
   {
      // The top call uses indent 0, which also adds the header and parent name shown only for the
      // root of the dump.
      return(this.toString(0, 3, '-'));
   }
   
   
   
   /**
    * Recursively dumps the property keys and values of each
    * immediate child PropertyGroup and Property.
    *
    * @param indent - the width of the indent for this group
    * @param childIndent - the width of the indent for the children
    * @param indentChar - the indent character (eg. tab, space, *)
    */
   public String toString(int indent, int childIndent, char indentChar)
   {
      StringBuffer sb = new StringBuffer();
      String key = null;
      Object value = null;

      //----[ Set up the indent strings ]----
      char[] indentChars = new char[indent];
      char[] childIndentChars = new char[childIndent];
      // A single loop fills both arrays. That works because indent is never larger than
      // childIndent: the top call uses 0 and 3, and recursion passes childIndent and
      // childIndent+3. A negative width throws NegativeArraySizeException.
      for (int i = 0; i < childIndent; i++)
      {
         if (i < indent)
         {
            indentChars[i] = indentChar;
         }
         childIndentChars[i] = indentChar;
      }

      String parentIndentString = new String(indentChars);
      String childIndentString = new String(childIndentChars);

      //----[ Output the header for the group ]----
      if (indent == 0)
      {
         sb.append("\n********** PropertyGroup **********\n");

         if (this.getParentGroup() != null)
         {
            String parentName = this.getParentGroup().getName();
            sb.append("ParentName: [" + parentName + "]\n");
         }
      }

      sb.append(parentIndentString);
      sb.append("GroupName: [" + this.getName() + "]  ");

      if (this.isHighlyDynamic())
      {
         sb.append("HighlyDynamic: [" + this.getHighlyDynamicFlag() + "]  ");
         sb.append("Version: [" + this.getDynaVersionNumber() + "] ");
      }

      if (searchParentGroup)
      {
         sb.append("SearchParentGroup: [" + this.getSearchParentGroup() + "] ");
      }

      sb.append("\n");

      //----[ Keep the properties together (not interleaved) ]----
      Iterator mapIterator = propMap.keySet().iterator();

      while (mapIterator.hasNext())
      {
         key = (String)mapIterator.next();
         value = propMap.get(key);

         if (value instanceof Property)
         {
            sb.append(childIndentString);
            sb.append("key: [");
            sb.append(key);
            sb.append("]");
            sb.append(" --> value: [");
            sb.append(((Property)value).getValue());
            sb.append("]");
            sb.append("\n");
         }
      }

      mapIterator = propMap.keySet().iterator();

      while (mapIterator.hasNext())
      {
         key = (String)mapIterator.next();
         value = propMap.get(key);

         if (value instanceof PropertyGroup)
         {
            // The child's own indent becomes this group's child indent, so each level shifts 3
            // more characters to the right.
            sb.append(((PropertyGroup)value).toString(childIndent, childIndent+3, indentChar));
         }
      }

      return(sb.toString());
   }
   
   
   
   /**
    * Lets the visitor visit this group and, in sorted order, each of its
    * child elements.
    */
   public void accept(PropertyGroupVisitor visitor)
   throws PropertyException
   {
      final String METHOD_NAME = "accept";
      log.entering(CLASS_NAME, METHOD_NAME);
      
      // -- let the visitor know that a child is coming
      visitor.setPreChild();

      if (visitor.visitParentBeforeChildren())
      {
         visitor.visit(this);
      }

      // -- visit the child elements in sorted order
      TreeSet ts = new TreeSet(new PropertyGroupComparator());
      ts.addAll(propMap.values());

      for (Iterator i = ts.iterator(); i.hasNext();)
      {
         PropertyGroupElement e = (PropertyGroupElement)i.next();
         e.accept(visitor);
      }

      // -- let the visitor know that it can pop back up a level
      visitor.setPostChild();
			 
      if (visitor.visitParentAfterChildren())
      {
         visitor.visit(this);
      }
      
      log.exiting(CLASS_NAME, METHOD_NAME);
   } // eof accept()
	
   
   /**
    * Deep copy of this group and its children; the copy has no parent.
    */
   public Object clone()
   throws CloneNotSupportedException
   {
      final String METHOD_NAME = "clone";
      log.entering(CLASS_NAME, METHOD_NAME);
      
      // super.clone copies fields shallowly, so the copy would share propMap. The fresh map stops
      // the copy's additions from reaching the original.
      PropertyGroup pg = (PropertyGroup)super.clone();
      // the copy gets its own map so this group's children stay untouched
      pg.propMap = new Hashtable();

      // The parent is cleared before the rename, so setGroupName takes the no-parent branch.
      // Otherwise it would remove the original from its parent's map and put the copy in its
      // place.
      pg.setParent(null);
      pg.setGroupName(new String(groupName));

      PropertyGroupElement child = null;

      for (Iterator i = propMap.values().iterator(); i.hasNext();)
      {
         PropertyGroupElement e = (PropertyGroupElement)i.next();
         // Each child clones itself. add then points the child's parent at the copy, so the copy's
         // subtree never links back into the original.
         child = (PropertyGroupElement)e.clone();

         if (child instanceof Property)
         {
            pg.add((Property)child);
         }
         else if (child instanceof PropertyGroup)
         {
            pg.add((PropertyGroup)child);
         }
      }

      log.exiting(CLASS_NAME, METHOD_NAME);
      return pg;
   }
   
   
   
   /**
    * Adds the supplied property to this group's property map.
    */
   protected Object add(Property prop)
   {
      Object priorValue = null;

      if (prop != null)
      {
         String key = prop.getName();

         if (key != null)
         {
            // The Property is rebound to this group before it is stored. A property moved from
            // another group stays in that group's map as well.
            prop.setParentGroup(this);
            priorValue = propMap.put(key, prop);
         }
      }

      return priorValue;
   }
			
   
   
   /**
   * Adds the supplied property group to this group's property map.
    */
   protected Object add(PropertyGroup group)
   {
      Object priorValue = null;

      if (group != null)
      {
         String key = group.getName();

         if (key != null)
         {
            group.setParent(this);
            // An existing entry under the same name is replaced and returned. It may be a Property
            // or a group.
            priorValue = propMap.put(key, group);
         }
      }

      return priorValue;
   }
   
   
   
   /**
    * This method is called by the clone() method.
    *
    * @param name - the new name of this group
    */
   protected void setGroupName(String name)
   {
      // The map key must track the name. The entry is removed under the old name before the rename
      // and added back under the new one, so no stale key is left.
      if (parent != null)
      {
         parent.removeChild(groupName);
         groupName = name;
         parent.add(this);
      }
      else
      {
         groupName = name;
      }
   }
   
   
   
   protected void setHighlyDynamicFlag(boolean highlyDynamicFlag)
   {
      this.highlyDynamicFlag = highlyDynamicFlag;
   }
   
   
   
   protected void setDynaVersionNumber(int dynaVersionNumber)
   {
      this.dynaVersionNumber = dynaVersionNumber;
   }



   /**
    * Variant of setDynaVersionNumber(int) taking an Integer.
    */
   private void setDynaVersionNumber(Integer dynaVersionNumber)
   {
      // A null Integer throws NullPointerException here.
      setDynaVersionNumber( dynaVersionNumber.intValue( ) );
   }
   
   
   
   /**
    * This method is called by the clone() method.
    */
   protected void setParent(PropertyGroup parent)
   {
      this.parent = parent;
   }
   
   
   
   /**
    * This method is called from setGroupName().
    */
   protected void removeChild(String name)
   {
      propMap.remove(name);
   }
   
   
   
   /**
    * Sets the name of this PropertyGroup.
    * <br><br><b>[NOTE:]</b>This method will remove and re-add this
    * PropertyGroup to its parent (if it is not the root PropertyGroup).
    * @param name This group's new name.
    */
   public void setName(String name)
   {
      // remove runs before the name changes because the map is keyed by the old name. Re-adding it
      // afterwards keeps the parent's key equal to getName().
      if (parent != null)
      {
         parent.remove(groupName);
         groupName = name;
         parent.addPropGroup(this);
      }
      else
      {
         groupName = name;
      }
   }
   
   
   
   /**
    * Sets the parent of this PropertyGroup.  If there is an existing
    * parent, its corresponding child will not be removed.
    */
   public void setParentGroup(PropertyGroup parent)
   {
      // Only the back link changes. The parent's map is not updated, so getProperty's upward
      // search can follow a parent that does not list this group.
      this.parent = parent;
   }
   
   
   
   public void setSearchParentGroup(boolean searchParentGroup)
   {
      this.searchParentGroup = searchParentGroup;
   }
   
   
   
   /**
    * Add String properties.
    *
    * @param name a <code>String</code> specifying the name of the string
    * @param value a <code>String</code> specifying the desired value
    * @return null if name or value is null, otherwise the result of
    * the Hashtable.put()
    */
   public Object addProperty(String name, String value)
   {
      // Null name or value is ignored, because Hashtable would throw on either. The caller can't
      // tell this apart from adding a new key, since both return null.
      if (name == null || value == null)
      {
         return null;
      }

      // The new Property is created with this group as its parent, so no separate rebinding is
      // needed as in add(Property).
      Property prop = new Property(name, this, value, null, Property.ENCRYPTION_TYPE_FALSE, null);

      return propMap.put(name, prop);
   }
   
   
   
   /**
    * Add property groups
    *
    * @param group a <code>PropertyGroup</code> to be associated to this group
    * @return null if the group or its name is null, otherwise the result
    * of the Hashtable.put()
    */
   public Object addPropGroup(PropertyGroup group)
   {
      Object priorValue = null;

      if (group != null)
      {
         String key = group.getName();

         if (key != null)
         {
            // This matches add(PropertyGroup) but goes through the public setter. Replacing a
            // same-named entry does not detach the old one's parent link.
            group.setParentGroup(this);
            priorValue = propMap.put(key, group);
         }
      }

      return priorValue;
   }
     
   
   
   /**
    * Call to remove a PropertyGroup or Property object from this group property Map.
    *
    * @param name the name of the object (Prop or PropGroup) to be removed
    */
   public void remove(String name)
   {
      // Removes a property or group alike, without touching the removed group's parent field.
      propMap.remove(name);
   }
   
   
   
   /**
    * Call to clear this property Map.
    */
   public void clear()
   {
      propMap.clear();
   }

} // eof PropertyGroup
