package com.melbevan.it.properties.dynamic;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.LogFactory;

/**
 * Bean representing a Namespace, thin wrapper for Namespaces.
 *
 */
public class NamespaceDTO {
	
	/**
	 * Each constructor and accessor logs entry and exit through this class logger.
	 */
	private static final String CLASS_NAME = NamespaceDTO.class.getName();
	private final static ILogger log =
		LogFactory.getInstance().getLogger(CLASS_NAME);
	
	/**
	 * the namespace name
	 */
	private String namespaceName = null;
	
	/**
	 * the description of the namespace
	 */
	private String namespaceDesc = null;
	
	/**
	 * the version number of the namespace
	 */
	private int version = -1;
	
	/**
	 * if the namespace is highly dynamic
	 */
	private boolean highlyDynamic = false;

	/**
	 * should the parent group by searched if the namespace is not found in the
	 * current context
	 */
	private boolean searchParentGroup = false;
	
	/**
	 * String of xml data representing the namespace properties
	 */
	private String xmlData = null;
	
	/**
	 * The Authorized User associated with the current Namespace for a 
	 * particular version
	 */
	private String authorizedUser = null;
	
	/**
	 * constructor
	 */
	public NamespaceDTO() {
		final String METHOD_NAME = "NamespaceDTO()";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * The constructor without the authorizedUser flag
	 * 
	 * @param namespaceName name of the namespace
	 * @param namespaceDesc decription of the namespace
	 * @param highlyDynamic flag to denote if the namespace is highly dynamic
	 * @param searchParentGroup should the parent group by searched if the
	 * 							namespace is not found in the current context
	 * @param xmlData the XML data to be inserted into the namespace
	 */
	public NamespaceDTO(final String namespaceName,
						final String namespaceDesc,
						final boolean highlyDynamic,
						final boolean searchParentGroup,
						final String xmlData) {
		// Delegates with a null authorized user, so this constructor leaves the version at -1 as
		// well.
		this(namespaceName,namespaceDesc,highlyDynamic,searchParentGroup,xmlData,null);
		final String METHOD_NAME = "NamespaceDTO(String, String, boolean, boolean, String)";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * 
	 * @param namespaceName name of the namespace
	 * @param namespaceDesc decription of the namespace
	 * @param highlyDynamic flag to denote if the namespace is highly dynamic
	 * @param searchParentGroup should the parent group by searched if the
	 * 							namespace is not found in the current context
	 * @param xmlData the XML data to be inserted into the namespace
	 * @param authorizedUser The authorized user string
	 */
	public NamespaceDTO(final String namespaceName,
						final String namespaceDesc,
						final boolean highlyDynamic,
						final boolean searchParentGroup,
						final String xmlData,
						final String authorizedUser) {
		// No values are checked or copied; null strings are stored unchanged and the version keeps
		// its default.
		final String METHOD_NAME = "NamespaceDTO(String, String, boolean, boolean, String, String)";
		log.entering(CLASS_NAME, METHOD_NAME);
		// Fields are assigned as given; the version is set only through setVersion.
		this.namespaceName = namespaceName;
		this.namespaceDesc = namespaceDesc;
		this.highlyDynamic = highlyDynamic;
		this.searchParentGroup = searchParentGroup;
		this.xmlData = xmlData;
		this.authorizedUser = authorizedUser;
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Get the name of the namespace
	 * 
	 * @return	namespace name
	 */
	public String getNamespaceName() {
		final String METHOD_NAME = "getNamespaceName";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return namespaceName;
	}

	/**
	 * Set the name of the namespace
	 * 
	 * @param namespaceName name of the namespace
	 */
	public void setNamespaceName(final String namespaceName) {
		final String METHOD_NAME = "setNamespaceName";
		log.entering(CLASS_NAME, METHOD_NAME);
		this.namespaceName = namespaceName;
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Retrieve the description of the namespace
	 * 
	 * @return	namespace description
	 */
	public String getNamespaceDesc() {
		final String METHOD_NAME = "getNamespaceDesc";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return namespaceDesc;
	}

	/**
	 * Set the description of the namespace
	 * 
	 * @param namespaceDesc decription of the namespace
	 */
	public void setNamespaceDesc(final String namespaceDesc) {
		final String METHOD_NAME = "setNamespaceDesc";
		log.entering(CLASS_NAME, METHOD_NAME);
		this.namespaceDesc = namespaceDesc;
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Retrieve the version of the namespace
	 * 
	 * @return version number of the namespace
	 */
	public int getVersion() {
		final String METHOD_NAME = "getVersion";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return version;
	}

	/**
	 * Set the version of the namespace
	 * 
	 * @param version of the namespace
	 */
	public void setVersion(final int version) {
		final String METHOD_NAME = "setVersion";
		log.entering(CLASS_NAME, METHOD_NAME);
		// Any int is accepted, including -1 and other negatives.
		this.version = version;
		log.exiting(CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * Retrieve whether or not the namespace is highly dynamic
	 * 
	 * @return	true or false
	 */
	public boolean isHighlyDynamic() {
		final String METHOD_NAME = "isHighlyDynamic";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return highlyDynamic;
	}
	
	/**
	 * Set if the namespace is to be highly dynamic
	 * 
	 * @param highlyDynamic should the namespace be highly dynamic?
	 */
	public void setHighlyDynamicFlag(final boolean highlyDynamic) {
		// The setter name does not match the isHighlyDynamic getter, so bean tools that pair get
		// and set names will not see this as one property.
		final String METHOD_NAME = "setHighlyDynamicFlag";
		log.entering(CLASS_NAME, METHOD_NAME);
		this.highlyDynamic = highlyDynamic;
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * should the parent group by searched if the namespace is not found in the
	 * current context
	 * 
	 * @return should the parent group by searched
	 */
	public boolean isSearchParentGroup() {
		final String METHOD_NAME = "isSearchParentGroup";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return searchParentGroup;
	}

	/**
	 * set if the parent group by searched if the namespace is not found in the
	 * current context
	 * 
	 * @param searchParentGroup should the parent group by searched
	 */
	public void setSearchParentGroup(final boolean searchParentGroup) {
		final String METHOD_NAME = "setSearchParentGroup";
		log.entering(CLASS_NAME, METHOD_NAME);
		this.searchParentGroup = searchParentGroup;
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Get XML data representing the namespace properties
	 * 
	 * @return XML data representing the namespace properties
	 */
	public String getXmlData() {
		final String METHOD_NAME = "getXmlData";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return xmlData;
	}

	/**
	 * Set XML data representing the namespace properties
	 * 
	 * @param xmlData XML data representing the namespace properties
	 */
	public void setXmlData(final String xmlData) {
		final String METHOD_NAME = "setXmlData";
		log.entering(CLASS_NAME, METHOD_NAME);
		// The XML is kept as one string; line breaks inside it are whatever the source used, and
		// the DAOs report their own delimiter.
		this.xmlData = xmlData;
		log.exiting(CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * Get the Authorized User associated with the current Namespace for a
	 * particular version
	 * @return the authorized user string
	 */
	public String getAuthorizedUser() {
		final String METHOD_NAME = "getAuthorizedUser";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		return authorizedUser;
	}

	/**
	 * Set the Authorized User associated with the current Namespace for a
	 * particular version
	 * @param authorizedUser the authorized user string
	 */
	public void setAuthorizedUser(final String authorizedUser) {
		final String METHOD_NAME = "setAuthorizedUser";
		log.entering(CLASS_NAME, METHOD_NAME);
		// May be null, which is what the five-argument constructor stores.
		this.authorizedUser = authorizedUser;
		log.exiting(CLASS_NAME, METHOD_NAME);
	}
	
}// END CLASS NamespaceDTO
