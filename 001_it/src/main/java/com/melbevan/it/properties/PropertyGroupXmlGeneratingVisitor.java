/*
 * Builds an XML document for a PropertyGroup tree in one StringBuffer while the base visitor walks
 * the tree. The constructor writes the XML declaration and DOCTYPE. It also turns on visiting each
 * group both before and after its children, so visit(PropertyGroup) runs twice per group: once to
 * write the opening tag and deepen the indentation, and once to undo that and write the closing
 * tag. visit(Property) writes one complete element per property, with encryption attributes from
 * getEncryptString. The delimiter string is the state shared between calls, carrying line breaks
 * and indentation, and getXmlString returns what has been built so far.
 */
package com.melbevan.it.properties;

import com.melbevan.it.exception.FordProgrammingException;
import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;
import com.melbevan.it.util.StringEncoder;

/**
 * Visitor that renders a PropertyGroup tree as XML following
 * PropertyGroup.dtd.
 */
public class PropertyGroupXmlGeneratingVisitor 
extends PropertyGroupVisitorBase 
{
    
    private static final String CLASS_NAME
        = PropertyGroupXmlGeneratingVisitor.class.getName();

    private static final ILogger log
       = LogFactory.getInstance().getLogger(CLASS_NAME);

    /**
     * Tag and attribute fragments are concatenated; names and values are escaped by escape().
     */
    private static final String GROUP_TAG_START = "<property-group ";        
    private static final String TAG_END_START = ">";        
    private static final String GROUP_TAG_CLOSE = "</property-group>";            
    private static final String NAME_ATTR = "name=";
    private static final String ENCRYPT_ATTR = " encrypted=";
    private static final String CERTNAME_ATTR = " certname=";

    private static final String PROP_TAG_START = "<property ";  
    private static final String PROP_TAG_CLOSE = "</property>";        

    private static final String DBL_QUOTE = "\"";        
    
    /**
     * Line break plus the current indentation, written before every element; it starts as the
     * constructor's argument and grows or shrinks by four spaces per nesting level.
     */
    private String delim;
    
    /**
     * Document built up so far; nothing here resets it, so one instance serves a single rendering.
     */
    private StringBuffer xmlString;
    
    public PropertyGroupXmlGeneratingVisitor()
    {
        // CRLF is the default delimiter; the entry and exit logging comes after the delegated call
        // because this(...) must be the first statement.
        this("\r\n");
        final String METHOD_NAME = "PropertyGroupXmlGeneratingVisitor()";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
    }
    
    public PropertyGroupXmlGeneratingVisitor(String initialDelimeter)
    {
        final String METHOD_NAME = "PropertyGroupXmlGeneratingVisitor(String)";
        log.entering(CLASS_NAME, METHOD_NAME);
        this.delim = initialDelimeter;
        this.xmlString = new StringBuffer();
        xmlString.append("<?xml version=");
        xmlString.append(DBL_QUOTE);
        xmlString.append("1.0");
        xmlString.append(DBL_QUOTE);
        xmlString.append(" encoding=");
        xmlString.append(DBL_QUOTE);
        xmlString.append("UTF-8");
        xmlString.append(DBL_QUOTE);
        xmlString.append("?>");
        // No indentation has been added yet, so the DOCTYPE starts on its own unindented line.
        xmlString.append(this.delim);
        xmlString.append("<!DOCTYPE property-group SYSTEM ");
        xmlString.append(DBL_QUOTE);
        xmlString.append("PropertyGroup.dtd");
        xmlString.append(DBL_QUOTE);
        xmlString.append(">");
        // Both flags are needed: without the after-children pass, group elements would never be
        // closed and the indentation would never shrink.
        setVisitParentBeforeChildren(true);
        setVisitParentAfterChildren(true);
        log.exiting(CLASS_NAME, METHOD_NAME);
    }



    /**
     * Opens the group element before its children are visited and
     * closes it afterwards.
     */
    public void visit(PropertyGroup propGroup)
    {
        final String METHOD_NAME = "visit(PropertyGroup)";
        log.entering(CLASS_NAME, METHOD_NAME);
        // Example with the default delimiter: a root group a holding one property is written as
        // CRLF<property-group name="a">. The delimiter then becomes CRLF plus four spaces, so the
        // property lands on an indented line. The second visit cuts the delimiter back to CRLF
        // before writing </property-group>.
        if (isPreChild()) {
            xmlString.append(this.delim);
            xmlString.append(PropertyGroupXmlGeneratingVisitor.GROUP_TAG_START);
            xmlString.append(PropertyGroupXmlGeneratingVisitor.NAME_ATTR);
            xmlString.append(PropertyGroupXmlGeneratingVisitor.DBL_QUOTE);
            xmlString.append(escape(propGroup.getName()));
            xmlString.append(PropertyGroupXmlGeneratingVisitor.DBL_QUOTE);
            xmlString.append(PropertyGroupXmlGeneratingVisitor.TAG_END_START);
            incrementDelim();
        }
        else {
            // Shrinking before appending puts the closing tag at the same indentation as its
            // opening tag.
            decrementDelim();
            xmlString.append(this.delim);
            xmlString.append(PropertyGroupXmlGeneratingVisitor.GROUP_TAG_CLOSE);
        }
       log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Generate the Property Information
     */
    public void visit(Property prop)
    {
        final String METHOD_NAME = "visit(Property)";
        log.entering(CLASS_NAME, METHOD_NAME);
        xmlString.append(this.delim);
        xmlString.append(PropertyGroupXmlGeneratingVisitor.PROP_TAG_START);
        xmlString.append(PropertyGroupXmlGeneratingVisitor.NAME_ATTR);
        xmlString.append(PropertyGroupXmlGeneratingVisitor.DBL_QUOTE);
        // A null name passes through escape unchanged, and StringBuffer appends it as the text
        // null.
        xmlString.append(escape(prop.getName()));
        xmlString.append(PropertyGroupXmlGeneratingVisitor.DBL_QUOTE);
        // Adds nothing for an unencrypted property, so the element then carries only the name
        // attribute.
        xmlString.append(getEncryptString(prop));
        xmlString.append(PropertyGroupXmlGeneratingVisitor.TAG_END_START);
        xmlString.append(escape(prop.getDisplayValue()));             
        xmlString.append(PropertyGroupXmlGeneratingVisitor.PROP_TAG_CLOSE);       
        log.exiting(CLASS_NAME, METHOD_NAME);
    }
    
    /**
     * Get the encrypted attribute.  Empty means no attribute to be added.
     */
    protected String getEncryptString(Property prop)
    {
        final String METHOD_NAME = "getEncryptString";
        log.entering(CLASS_NAME, METHOD_NAME);
        StringBuffer sb = new StringBuffer();
        String encryptType;
        String certname;
        // Each supported type maps to the attribute value used in the XML. Only the asymmetric
        // type reads the certificate name, so a certificate on any other type is not written.
        switch (prop.getEncryptionType()) {
            case Property.ENCRYPTION_TYPE_FALSE : // not encrypted
                encryptType = null;
                certname = null;
                break;
            case Property.ENCRYPTION_TYPE_SYMMETRIC : // symmetric
                encryptType = "symmetric";
                certname = null;
                break;
            case Property.ENCRYPTION_TYPE_FJFASYMMETRIC : // asymmetric, needs a cert
                encryptType = "fjfasymmetric";
                certname = prop.getCertName();
                break;
            // Any other type is logged at INFO and turned into an exception, which aborts the
            // rendering with the buffer only partly written.
            default :
                StringBuffer msg 
                    = new StringBuffer("Invalid encryption type: ");
                msg.append(prop.getEncryptionType());
                msg.append(", encountered when generating XML");
                FordProgrammingException fpe 
                    = new FordProgrammingException();
                log.logp(Level.INFO, CLASS_NAME, METHOD_NAME, msg.toString());
                log.throwing(CLASS_NAME, METHOD_NAME, fpe);
                throw fpe;
        }
        // Example: a symmetric property yields ` encrypted="symmetric"`, and an asymmetric one
        // with certificate c1 yields ` encrypted="fjfasymmetric" certname="c1"`. Each fragment
        // starts with a space so it can follow the name attribute directly.
        if (encryptType != null) {
            sb.append(PropertyGroupXmlGeneratingVisitor.ENCRYPT_ATTR);
            sb.append(PropertyGroupXmlGeneratingVisitor.DBL_QUOTE);
            sb.append(encryptType);
            sb.append(PropertyGroupXmlGeneratingVisitor.DBL_QUOTE);
        }
        // A null certificate name on an asymmetric property leaves the certname attribute out
        // instead of writing an empty one.
        if (certname != null) {
            sb.append(PropertyGroupXmlGeneratingVisitor.CERTNAME_ATTR);
            sb.append(PropertyGroupXmlGeneratingVisitor.DBL_QUOTE);
            sb.append(escape(certname));
            sb.append(PropertyGroupXmlGeneratingVisitor.DBL_QUOTE);
        }
        log.exiting(CLASS_NAME, METHOD_NAME);
        return sb.toString();
    }
    /**
     * Indents the delimeter by four spaces.
     */
    protected void incrementDelim()
    {
        final String METHOD_NAME = "incrementDelim";
        log.entering(CLASS_NAME, METHOD_NAME);
        this.delim = this.delim + "    ";
        log.exiting(CLASS_NAME, METHOD_NAME);
    }
    /**
     * Removes four spaces of indentation from the delimeter.
     */
    protected void decrementDelim()
    {
        final String METHOD_NAME = "decrementDelim";
        log.entering(CLASS_NAME, METHOD_NAME);
        // Precondition: a matching incrementDelim has run. Otherwise the default two-character
        // delimiter gives substring a negative end index, and it throws
        // StringIndexOutOfBoundsException.
        this.delim = this.delim.substring(0, this.delim.length() - 4);
        log.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * Escapes the XML markup characters; null stays null.
     */
    private static String escape(String text)
    {
        return text == null ? null : StringEncoder.encodeCharactersForHtml(text);
    }
    
    public String getXmlString()
    {
        final String METHOD_NAME = "getXmlString";
        log.entering(CLASS_NAME, METHOD_NAME);
        log.exiting(CLASS_NAME, METHOD_NAME);
        // Returns a snapshot; if the same instance visits again, later output is appended after
        // this text.
        return this.xmlString.toString();
    }
    
}
