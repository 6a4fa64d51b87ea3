package com.melbevan.it.properties;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;

/**
 * <p>Represents a Property in the tree hierarchy.</p>
 */
public class Property implements PropertyGroupElement
{
	/** <p>Class Name for logging purposes</p> */
	private static final String CLASS_NAME = Property.class.getName();
	/**
	 * One static logger is shared by all Property instances; every method traces entry and exit
	 * through it.
	 */
	private static final ILogger log = LogFactory.getInstance().getLogger(CLASS_NAME);

	/**
	 * The only accepted encryption types; setEncryptionType rejects any other value.
	 */
	public static final int ENCRYPTION_TYPE_FALSE = 0;
	public static final int ENCRYPTION_TYPE_SYMMETRIC = 1;
	public static final int ENCRYPTION_TYPE_FJFASYMMETRIC = 2;

	private String propName;
	private PropertyGroup parent;
	private String value;
	private String encryptedValue;
	private int encryptionType;
	private String certName;

	/**
	 * <p>Constructor</p>
	 */
	public Property()
	{
		final String METHOD_NAME = "Property()";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * <p>Non-null constructor</p>
	 *
	 * @param	propName		name of the property
	 * @param	parent			parent of this property
	 * @param	value			value of this property
	 * @param	encryptedValue	if the value was encrypted at any time, here is the encrypted version
	 * @param	encryptionType	property encryption type
	 * @param	certName 		name of the encryption certificate
	 */
	public Property(String propName, PropertyGroup parent, String value, String encryptedValue, int encryptionType, String certName)
	{
		final String METHOD_NAME = "Property(String, PropertyGroup, String, String, int, String)";
		log.entering(CLASS_NAME, METHOD_NAME);

		this.propName		= propName;
		this.parent			= parent;
		this.value			= value;

		// Validated before the remaining fields are set, so an invalid type throws and the object
		// is never returned.
		setEncryptionType(encryptionType);
		this.encryptedValue	= encryptedValue;
		this.certName		= certName;

		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Overloads rather than overrides Object.equals, so collections keep using identity. Throws
	 * NullPointerException if propName or value is null, or if prop is null.
	 */
	public boolean equals(Property prop)
	{
		final String METHOD_NAME = "equals";
		log.entering(CLASS_NAME, METHOD_NAME);

		boolean result = false;

		// Note: parent group is *not* checked for equality here
		if ((propName.equals(prop.getName()))				&&
			(value.equals(prop.getValue()))					&&
			(encryptionType == prop.getEncryptionType())	&&
			(encryptedValue == null ? prop.getEncryptedValue() == null : encryptedValue.equals(prop.getEncryptedValue()))	&&
			(certName == null ? prop.getCertName() == null : certName.equals(prop.getCertName())))
		{
			result = true;
		}

		log.exiting(CLASS_NAME, METHOD_NAME);
		return result;
	}

	/** {@inheritDoc}*/
	public void accept(PropertyGroupVisitor visitor) throws PropertyException
	{
		final String METHOD_NAME = "accept";
		log.entering(CLASS_NAME, METHOD_NAME);

		visitor.visit(this);

		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/** {@inheritDoc}*/
	public Object clone() throws CloneNotSupportedException
	{
		final String METHOD_NAME = "clone";
		log.entering(CLASS_NAME, METHOD_NAME);

		// A shallow copy still shares the original parent, so it is detached before any renaming.
		Property	prop = (Property) super.clone();

		// Detach first so that setName does not modify the original's parent group.
		prop.setParentGroup(null);
		// Copies the name; with parent already null, setName does not touch any group.
		prop.setName(propName == null ? null : new String(propName));

		// Copy the values, keeping nulls as null.
		String newVal = value == null ? null : new String(value);
		String newEncVal = encryptedValue == null ? null : new String(encryptedValue);
		prop.setValues(newVal, newEncVal);

		String newCertName = certName == null ? null : new String(certName);
		prop.setCertName(newCertName);

		log.exiting(CLASS_NAME, METHOD_NAME);
		return prop;
	}
	/** {@inheritDoc}*/
	public String getName()
	{
		final String METHOD_NAME = "getName";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return propName;
	}
	/** {@inheritDoc}*/
	public PropertyGroup getParentGroup()
	{
		final String METHOD_NAME = "getParentGroup";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return parent;
	}

	/**
	 * <p>Returns the unencrypted value of the property</p>
	 *
	 * @return	property's unencrypted value
	 */
	public String getValue()
	{
		final String METHOD_NAME = "getValue";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return value;
	}

	/**
	 * <p>Returns the encrypted value of the property</p>
	 *
	 * @return	property's encrypted value
	 */
	public String getEncryptedValue()
	{
		final String METHOD_NAME = "getEncryptedValue";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return encryptedValue;
	}

	/**
	 * <p>Returns the encrypted or unencrypted value of the property, depending on what type of encryption was chosen
	 * when the property was last saved or set.
	 *
	 * @return	Unencrypted (or plaintext) or encrypted value, depending on how it was last saved or set
	 */
	public String getDisplayValue()
	{
		final String METHOD_NAME = "getDisplayValue";
		log.entering(CLASS_NAME, METHOD_NAME);

	// Any type other than ENCRYPTION_TYPE_FALSE shows the encrypted form, which may be null.
	String retVal = encryptedValue;

		if (encryptionType == ENCRYPTION_TYPE_FALSE)
		{
			retVal = value;
		}

		log.exiting(CLASS_NAME, METHOD_NAME);
		return retVal;
	}

	/**
	 * <p>Returns the encryption type used to encrypt the property</p>
	 *
	 * @return	the type of encryption used
	 *
	 * @see #setEncryptionType
	 */
	public int getEncryptionType()
	{
		final String METHOD_NAME = "getEncryptionType";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return encryptionType;
	}

	/**
	 * <p>Assigns the encryption type</p>
	 *
	 * @param	type New encryption type, one of the integers 0-2.
	 *
	 * @see #getEncryptionType
	 */
	public void setEncryptionType(int type)
	{
		final String METHOD_NAME = "setEncryptionType";
		log.entering(CLASS_NAME, METHOD_NAME);

		// Throws the unchecked PropertyException for any other value and leaves the current type
		// unchanged.
		if ((type == ENCRYPTION_TYPE_FALSE) || (type == ENCRYPTION_TYPE_SYMMETRIC) || (type == ENCRYPTION_TYPE_FJFASYMMETRIC))
		{
			encryptionType = type;
		}
		else
		{
			String msg = "Invalid encryption type specified.";
			PropertyException pe = new PropertyException(msg);

			// Logged at INFO and as a FINER throwing event before the throw, so the failure
			// appears in both logs.
			log.logp(Level.INFO, CLASS_NAME, METHOD_NAME, msg);
			log.throwing(CLASS_NAME, METHOD_NAME, pe);
			throw pe;
		}

		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	public void setName(String name)
	{
		final String METHOD_NAME = "setName";
		log.entering(CLASS_NAME, METHOD_NAME);

		if(parent == null)
		{
			this.propName = name;
		}
		else
		{
			// The group is keyed by name, so the entry under the old name is removed and the
			// property re-added under the new one; the order matters.
			parent.removeChild(this.propName);
			this.propName = name;
			parent.add(this);
		}
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * <p>Assigns the parent <code>PropertyGroup</code></p>
	 *
	 * @param	group	parent <code>PropertyGroup</code>
	 *
	 * @see #getParentGroup
	 */
	public void setParentGroup(PropertyGroup group)
	{
		final String METHOD_NAME = "setParentGroup";
		log.entering(CLASS_NAME, METHOD_NAME);
		this.parent = group;
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * <p>Assigns the unencrypted and encrypted values.</p>
	 *
	 * @param	unencryptedVal	new unencrypted value
	 * @param	encryptedVal	new encrypted value
	 *
	 * @see #getValue
	 * @see #getEncryptedValue
	 */
	public void setValues(String unencryptedVal, String encryptedVal)
	{
		final String METHOD_NAME = "setValues";
		log.entering(CLASS_NAME, METHOD_NAME);

		value			= unencryptedVal;
		encryptedValue	= encryptedVal;

		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * <p>Returns the name of the encryption cert used (if any) for this property</p>
	 *
	 * @return	Name of the encryption cert.
	 *
	 * @see #setCertName
	 */
	public String getCertName()
	{
		final String METHOD_NAME = "getCertName";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return certName;
	}

	/**
	 * <p>Assigns the name of the encryption cert used (if any) for this property</p>
	 *
	 * @param	name	New encryption cert name
	 *
	 * @see #getCertName
	 */
	public void setCertName(String name)
	{
		final String METHOD_NAME = "setCertName";
		log.entering(CLASS_NAME, METHOD_NAME);

		log.exiting(CLASS_NAME, METHOD_NAME);
		this.certName = name;
	}

}
