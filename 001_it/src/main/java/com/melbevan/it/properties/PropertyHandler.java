/*
 * Turns SAX parse events for a property file into Property and PropertyGroup objects and stores
 * the top-level ones in a caller-supplied map. A stack of open groups tracks nesting. startElement
 * pushes groups and attaches nested ones to their enclosing group, and characters collects
 * property text. endElement builds each property, attaches it, and pops finished groups, storing a
 * group in the map once the stack is empty. Properties outside any group belong to the supplied
 * parent group and go into the map directly. Encrypted values are decrypted as each property
 * closes, with the symmetric key fetched lazily from system properties keyed by the root group
 * name.
 */
package com.melbevan.it.properties;

import com.melbevan.it.crypt.CryptoException;
import com.melbevan.it.crypt.symmetric.CryptException;
import com.melbevan.it.crypt.symmetric.SymmetricCrypt;
import com.melbevan.it.fjfconfig.FjfConfig;
import com.melbevan.it.fjfconfig.FjfConfigAsymmCrypt;
import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;

import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is the default handler for property files.
 * Can process either simple-properties or property-group style properties
 * files.
 */
public class PropertyHandler extends DefaultHandler
{
    public static final String PROPERTY_GROUP_TAG = "property-group";
    public static final String PROPERTY_TAG = "property";
    public static final String PROPERTY_DTD_FILENAME = "PropertyGroup.dtd";
    public static final String NAME_ATTRIBUTE = "name";
    public static final String ENCRYPTED_ATTRIBUTE = "encrypted";
    public static final String CERT_NAME_ATTRIBUTE = "certname";
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String SYMMETRIC = "symmetric";
    public static final String FJF_ASYMMETRIC = "fjfasymmetric";
    public static final String PROPERTY_ENCRYPT_KEY 
        = "property.encryption.key";
    private static final String className 
        = PropertyHandler.class.getName();
    private static final ILogger log 
        = LogFactory.getInstance().getLogger(className);


    /**
     * Parser position; characters() uses it to decide whether text belongs to a property value.
     */
    private static final int NO_ELEMENT = -1;
    private static final int IN_PROPERTY_GROUP_ELEMENT = 0;
    private static final int IN_PROPERTY_ELEMENT = 1;
    
    
    private int state = NO_ELEMENT;
    /**
     * Becomes the parent of every top-level group and the owning group of every property that is
     * not inside a group.
     */
    private PropertyGroup parentGroup;
    /**
     * Caller's map that receives top-level groups and ungrouped properties keyed by name; a later
     * entry with the same name replaces an earlier one.
     */
    private Map finalProperties;
    /**
     * Groups whose start tag has been seen but not yet their end tag; the top of the stack is the
     * group that receives new properties and subgroups.
     */
    private Stack propGroupStack;
    private String currPropName;
    /**
     * Collects a property's text across several characters() calls, since SAX may deliver one text
     * node in pieces.
     */
    private StringBuffer currPropValueBuf;
    /**
     * Encryption type of the property being parsed; it is set only from an encrypted attribute and
     * is reset after each property.
     */
    private int currPropEncryptType;
    private String currCertName;
    private String rootGroupName;  // always take from first group encountered
    // If SymmetricEncryption is used, this key will be derived from the 
    // rootGroupName, above
    private String symmetricEncryptKey;
    private SymmetricCrypt cryptUtil;
    /**
     * Handed unchanged to every PropertyGroup this handler creates.
     */
    private boolean searchParentGroup;
  
    /**
     * Private no-arg constructor to make sure we don't get used.
     */
    private PropertyHandler()
    {
        this.propGroupStack = new Stack();
        this.rootGroupName = null;
        this.symmetricEncryptKey = null;
        this.cryptUtil = null;
        this.currCertName = null;
        this.searchParentGroup = false;
    }

    PropertyHandler(PropertyGroup parent, Map propMap)
    {
        // Delegates with searchParentGroup off.
        this(parent, propMap, false);
    }
    
    PropertyHandler(PropertyGroup parent, Map propMap, boolean searchParentGroup)
    {
        this.propGroupStack = new Stack();
        this.rootGroupName = null;
        this.symmetricEncryptKey = null;
        this.cryptUtil = null;
        this.currCertName = null;
        this.finalProperties = propMap;
        this.parentGroup = parent;
        this.currPropValueBuf = new StringBuffer();
        this.searchParentGroup = searchParentGroup;
    }
    

    /**
     * Event Handlers During Parse Process
     */
    public void startElement(String namespaceURI, String localName, 
                             String qName, Attributes attrs)
      throws SAXException
    {
        if (qName.equals(PROPERTY_GROUP_TAG)) {
            state = IN_PROPERTY_GROUP_ELEMENT;
            // The group name is read from the first attribute by position, not by looking up the
            // name attribute.
            String groupName = attrs.getValue(0);
            PropertyGroup propGroup = new PropertyGroup(
                groupName, this.searchParentGroup);
            // An empty stack means this group is top-level. It records the name later used for the
            // symmetric key and is attached to the supplied parent. Nested groups are instead
            // added to their enclosing group right away.
            if (propGroupStack.empty()) {
                rootGroupName = groupName;
                propGroup.setParent(parentGroup);
            }
            else {
                PropertyGroup parent 
                    = (PropertyGroup)propGroupStack.peek();
                parent.add(propGroup);
            }
            // Pushed so that its own properties and subgroups find it on top of the stack.
            propGroupStack.push(propGroup);
        }       
        
        if (qName.equals(PROPERTY_TAG)) {
            state = IN_PROPERTY_ELEMENT;
            if (attrs != null) {
                processPropertyAttributes(attrs);
            }
        }
    }

    private void processPropertyAttributes(Attributes attrs)
    {
        // Attributes are matched by qualified name, and unrecognized attributes are ignored. An
        // encrypted value other than true, false, symmetric or fjfasymmetric leaves the type
        // unchanged, and both true and symmetric select symmetric encryption.
        for (int i=0; i < attrs.getLength(); i++) {
            String attrName = attrs.getQName(i);
            String value = attrs.getValue(i);
            if (attrName.equals(NAME_ATTRIBUTE)) {
                currPropName = value;
            }
            else {
                if (attrName.equals(ENCRYPTED_ATTRIBUTE)) {
                    // check to see if we care about the value
                    if (value.equals(TRUE) || value.equals(SYMMETRIC)) {
                        currPropEncryptType = Property.ENCRYPTION_TYPE_SYMMETRIC;
                    }
                    else if (value.equals(FALSE)) {
                        currPropEncryptType = Property.ENCRYPTION_TYPE_FALSE;
                    }
                    else if (value.equals(FJF_ASYMMETRIC)) {
                        currPropEncryptType = Property.ENCRYPTION_TYPE_FJFASYMMETRIC;
                    }
                }
                else if (attrName.equals(CERT_NAME_ATTRIBUTE)) {
                    currCertName = value;
                }
            }
        }
    }


    public void characters(char[] ch, int start, int length)
       throws SAXException
    {
        // Text outside a property element is dropped. That includes whitespace between tags and
        // anything after a property ends, since endElement resets the state to NO_ELEMENT.
        if (state == IN_PROPERTY_ELEMENT) {
            currPropValueBuf.append(ch, start, length);
        }
    }

    public void endElement(String namespaceURI, String localName, 
                           String qName)
      throws SAXException
    {
        if (qName.equals(PROPERTY_TAG)) {
            PropertyGroup currGroup;
            // Trimming removes surrounding indentation and line breaks, so a value written on its
            // own line reads the same as an inline one.
            String val = currPropValueBuf.toString().trim();
            String encryptedVal = null;
            // A type above zero marks an encrypted value. The trimmed text is kept as encryptedVal
            // and val is replaced by its decryption; a decryption failure ends the parse with a
            // SAXException.
            if (currPropEncryptType > 0) {
                encryptedVal = val;
                val = decryptProperty(val);
            }
            Property prop;
            // With no open group, the property belongs to the supplied parent and is stored in the
            // map under its own name.
            if (propGroupStack.empty()) {
               prop = new Property(currPropName, parentGroup, 
                                   val, encryptedVal, currPropEncryptType,
                                   currCertName);
               finalProperties.put(currPropName, prop);
            }
            else {
                currGroup = (PropertyGroup)propGroupStack.peek();
                prop = new Property(currPropName, currGroup, val, 
                                    encryptedVal, currPropEncryptType,
                                    currCertName);
                currGroup.add(prop); 
            }
            // reset the property name
            currPropName = null;
            // The per-property fields are cleared because a later property without a certname or
            // encrypted attribute would otherwise inherit this one's values.
            currPropValueBuf.setLength(0);
            // reset encryption type
            currPropEncryptType = Property.ENCRYPTION_TYPE_FALSE;
            currCertName = null;
            state = NO_ELEMENT;
        }
        if (qName.equals(PROPERTY_GROUP_TAG)) {
            PropertyGroup currGroup;
            // Nested groups were already linked to their parent at their start tag, so only a
            // group that empties the stack is stored in the map.
            currGroup = (PropertyGroup)propGroupStack.pop();
            if (propGroupStack.empty()) {
                finalProperties.put(currGroup.getName(), currGroup);
            }
            state = NO_ELEMENT;
        }
    }
    
    // Decrypts the current property's value according to its encryption
    // type; failures are logged and rethrown as SAXException.
    private String decryptProperty(String encryptedValue)
      throws SAXException
    {
        String retVal = null;
        // Asymmetric decryption needs a certificate name that the crypto configuration reports as
        // valid. Each failure is logged and rethrown as a SAXException, which stops the parse.
        if (currPropEncryptType == Property.ENCRYPTION_TYPE_FJFASYMMETRIC) {
            FjfConfig fjfConfig = FjfConfig.getInstance();
            if (currCertName == null) {
                String msg = new StringBuffer()
                    .append("No cert name specified for property: ")
                    .append(currPropName).toString();
                log.logp(Level.SEVERE, className, "decryptProperty", msg);
                throw new SAXException(msg);
            }
            FjfConfigAsymmCrypt crypt = fjfConfig.getFjfAsymmCrypt();
            if (!crypt.isValid(currCertName)) {
                String msg = new StringBuffer()
                    .append("Invalid cert specified for property: ")
                    .append(currPropName).toString();
                log.logp(Level.SEVERE, className, "decryptProperty", msg);
                throw new SAXException(msg);
            }
            try {
                retVal = crypt.decrypt(encryptedValue, currCertName);
            }
            catch (CryptoException ex) {
                String msg = new StringBuffer()
                    .append("CryptoException during decryption of a ")
                    .append("property - ")
                    .append(ex.getMessage())
                    .toString();
                log.logp(Level.SEVERE, className, "decryptProperty", 
                    msg, ex);
                throw new SAXException(msg);
            }
        }
        else if (currPropEncryptType == Property.ENCRYPTION_TYPE_SYMMETRIC) {
            try {
                // The key is looked up once per handler, from the top-level group current at the
                // first symmetric property, and later properties reuse cryptUtil. If the lookup
                // throws, the key stays null and the next symmetric property tries again.
                if (symmetricEncryptKey == null) {
                    initializeSymmetricCrypt();
                }
                retVal = cryptUtil.decrypt(encryptedValue);
            }
            catch (CryptException ex) {
                String msg = new StringBuffer()
                    .append("CryptException during decryption of a property - ")
                    .append(ex.getMessage()).toString();
                log.logp(Level.SEVERE, className, "decryptProperty", msg, ex);
                throw new SAXException(msg);
            }
        }
        return retVal;
    }
    
    /**
     * Sets up the symmetric crypt with the key for the root group, taken
     * from an application-specific or a generic System Property.
     */
    private void initializeSymmetricCrypt()
      throws CryptException
    {
        symmetricEncryptKey = getSymmCryptKey(rootGroupName);
        cryptUtil = new SymmetricCrypt();
        cryptUtil.setSecretKeyFromString(symmetricEncryptKey);
    }
    
    /**
     * Looks up the key under namespaceName plus .property.encryption.key first, then under
     * property.encryption.key. It throws CryptException naming both when neither system property
     * is set. Example: for group app with only property.encryption.key=abc set, the result is
     * KEY=abc.
     */
    public static String getSymmCryptKey(String namespaceName)
      throws CryptException
    {
        String key = null;
        String appSpecificKeyName = new StringBuffer()
            .append(namespaceName)
            .append(".")
            .append(PROPERTY_ENCRYPT_KEY)
            .toString();
        key = System.getProperty(appSpecificKeyName);
        if (key == null) {
            key = System.getProperty(PROPERTY_ENCRYPT_KEY);
            if (key == null) {
                StringBuffer msg = new StringBuffer();
                msg.append("A System Property named [");
                msg.append(PROPERTY_ENCRYPT_KEY);
                msg.append("] -- OR -- [");
                msg.append(appSpecificKeyName);
                msg.append("] was NOT found.  PropertyManager can NOT ");
                msg.append("decrypt symmetrically encrypted properties for ");
                msg.append("PropertyGroup: [");
                msg.append(namespaceName);
                msg.append("]");
                throw new CryptException(msg.toString());
            }
        }
        // Look for a KEY= prefix at the beginning
        if (!key.startsWith("KEY=")) {
            // Remove a 'KEY=' prefix in any other case
            if (key.regionMatches(true, 0, "KEY=", 0, 4)) {
                // A KEY= prefix in any other letter case is cut off before the uppercase one is
                // added, so key=abc and abc both become KEY=abc. A value already starting with
                // KEY= is returned unchanged.
                key = key.substring(4);
            }
            // Add the 'KEY=' prefix
            key = "KEY=" + key;
        }              
        return key;
    }

    /**
     * Rethrowing stops the parser, and error() does the same for recoverable errors; warning()
     * only logs and lets parsing continue.
     */
    public void fatalError(SAXParseException se)
      throws SAXException
    {
        log.logp(Level.SEVERE, className, "fatalError", se.getMessage(), se);
        throw se;
    }
    
    public void error(SAXParseException se)
      throws SAXException
    {
        log.logp(Level.SEVERE, className, "error", se.getMessage(), se);
        throw se;
    }

    public void warning(SAXParseException se)
      throws SAXException
    {
        log.logp(Level.WARNING, className, "warning", se.getMessage(), se);
    }
    
    ///////////////////////////////////////////////////////
    // EntityResolver implementation - to keep the parser
    // from trying to retrieve the DTD from a remote location.
    ///////////////////////////////////////////////////////
    
    public InputSource resolveEntity(String publicId, String systemId)
      throws SAXException
    {
        // Matches by file-name suffix, so any system id ending in PropertyGroup.dtd, local or
        // remote, is served from the resource in this class's package. Returning null lets the
        // parser resolve other entities in its default way.
        if (systemId.endsWith(PROPERTY_DTD_FILENAME)) {
            return new InputSource(getClass().getResourceAsStream(
                PROPERTY_DTD_FILENAME));
        }
        // not the dtd I was looking for
        return null;
    }
    
}
