package com.melbevan.it.properties.dynamic;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.LogFactory;
import com.melbevan.it.properties.PropertyResourceException;

import java.sql.Connection;

/**
 * Implementation of PropertyDAO which performs database 
 * transactions specifically for a DB2 database.
 *
 */
public class DB2PropertyDAO extends PropertyDAO {

	private static final String CLASS_NAME = DB2PropertyDAO.class.getName();
	private static final ILogger log =
		LogFactory.getInstance().getLogger(CLASS_NAME);

	/**
	 * Constructor
	 * @param conn Connection object to the database
	 */
	protected DB2PropertyDAO(final Connection conn) {
		// The connection is handed to PropertyDAO, which owns it; this class adds only
		// DB2-specific SQL fragments.
		super(conn);
		final String METHOD_NAME = "DB2PropertyDAO(Connection)";
		
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * The delimiter used by the database to delimit xml data nodes spanning multiple lines
	 */
	public String getDbSpecificXmlDelimiter() {
		final String METHOD_NAME = "getDbSpecificXmlDelimiter";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		// A single carriage return; the Oracle variant returns a carriage return plus line feed.
		return "\r";
	}

	/**
	 * Initialize the QUERY_UPDATE_XML_CLOB query string with the table provided
	 * 
	 * @param dbTableName name of the SQL table in the current schema
	 * @throws PropertyResourceException if there is a problem initializing the query string
	 */
	protected void initializeUpdateClobQueryString(final String dbTableName)
											throws PropertyResourceException {
		final String METHOD_NAME = "initializeUpdateClobQueryString";
		log.entering(CLASS_NAME, METHOD_NAME);
		
		// The table name is concatenated into the SQL text, so it must already be a valid
		// identifier; only the values are bound.
		final StringBuffer query = new StringBuffer();
		query.append("UPDATE ");
		query.append(dbTableName);
		query.append(" SET ");
		query.append(DB_XML_DATA);
		// The first parameter is the new XML data and the second is the namespace name, so callers
		// must bind them in that order.
		query.append(" = ? ");
		query.append("WHERE ");
		query.append(DB_NAMESPACE_NAME);
		query.append("= ? ");
		
		// Overwrites the shared query field that PropertyDAO uses for CLOB updates.
		QUERY_UPDATE_XML_CLOB = query.toString();
		
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	protected String getDbSpecificDateString() {
		final String METHOD_NAME = "getDbSpecificDateString";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		// DB2 special register for today's date, put into SQL text where the dialect needs it.
		return "CURRENT DATE";
	}
	
}// END CLASS DB2PropertyDAO
