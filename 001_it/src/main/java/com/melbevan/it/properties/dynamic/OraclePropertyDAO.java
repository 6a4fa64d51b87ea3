package com.melbevan.it.properties.dynamic;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;
import com.melbevan.it.properties.PropertyResourceException;

import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.CLOB;

/**
 * Implementation of PropertyDAO which performs database 
 * transactions specifically for an ORACLE database.
 * 
 */
public class OraclePropertyDAO extends PropertyDAO {

	private static final String CLASS_NAME = OraclePropertyDAO.class.getName();
	private static final ILogger log =
		LogFactory.getInstance().getLogger(CLASS_NAME);

	/**
	 * Constructor
	 * @param conn Connection object to the database
	 */
	protected OraclePropertyDAO(final Connection conn) {
		// The connection is handed to PropertyDAO, which owns it; this class only prepares and
		// closes its own statement.
		super(conn);
		final String METHOD_NAME = "OraclePropertyDAO(Connection)";
		
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Execute a Clob update query on the prepared Clob Update PreparedStatement
	 * associated with the general query format and Namespace provided.
	 * 
	 * @param namespace	the namespace with the data you wish to insert
	 * @throws PropertyResourceException if there is a problem updating the xml data 
	 */
	protected void updateClob(final NamespaceDTO namespace)
								throws PropertyResourceException {
		// Oracle writes the CLOB through a locked SELECT instead of a plain UPDATE with a bound
		// value.
		final String METHOD_NAME = "updateClob";
		log.entering(CLASS_NAME, METHOD_NAME);
		
		PreparedStatement updateStmt = null;
		try {
			// Uses the SELECT ... FOR UPDATE NOWAIT built by initializeUpdateClobQueryString, so
			// that method must run first.
			updateStmt = conn.prepareStatement(QUERY_UPDATE_XML_CLOB);
			
			// bind in the parameter
			updateStmt.setString(1,namespace.getNamespaceName());

			// execute the query and lock the rows where the namespace is stored
			final ResultSet rs = updateStmt.executeQuery();
			
			// move to the locked row
			rs.next();
			
			// retrieve the clob for writing and
			// retrieve the output stream for writing
			final CLOB clob = (CLOB) rs.getClob(1);
			// Writes straight into the locked CLOB, so the row lock has to still be held and
			// committing is left to the caller's transaction.
			final Writer out = clob.getCharacterOutputStream();

			// write the data
			out.write(namespace.getXmlData());

			// close the output stream
			out.close();
			
		}
		catch (SQLException sqlEx) {
			final StringBuffer msg = new StringBuffer();
			msg.append("ERROR updating XML in Namespace: [");
			msg.append(namespace.getNamespaceName());
			msg.append("]");
			
			// SQL failures, including NOWAIT lock conflicts, are handled by the shared handler in
			// PropertyDAO.
			handleSQLException(METHOD_NAME,sqlEx,msg.toString());
		}
		catch (IOException ioe) {
			final StringBuffer msg = new StringBuffer();
			msg.append("ERROR Adding Namespace: [");
			msg.append(namespace.getNamespaceName());
			msg.append("], could not write XML to database.");
			log.logp(Level.SEVERE,CLASS_NAME,METHOD_NAME,msg.toString());
			final PropertyResourceException exp = new PropertyResourceException(msg.toString(),ioe);
			log.throwing(CLASS_NAME, METHOD_NAME,exp);
			throw exp;
		}
		finally {
			// The statement is closed on every path; a failure while closing is logged at INFO and
			// does not hide the first exception.
			if (updateStmt != null) {
				try {
					updateStmt.close();
				} catch (SQLException sqlEx) {
					final String msg = "Couldn't close the CLOB update PreparedStatement";
					log.logp(Level.INFO,CLASS_NAME,METHOD_NAME,msg);
				}
			}
		}
		
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * The delimiter used by the database to delimit xml data nodes spanning multiple lines
	 */
	public String getDbSpecificXmlDelimiter() {
		final String METHOD_NAME = "getDbSpecificXmlDelimiter";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		// Oracle-stored XML separates lines with a carriage return plus line feed.
		return "\r\n";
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
		
		final StringBuffer query = new StringBuffer();
		query.append("SELECT ");
		query.append(DB_XML_DATA);
		query.append(" FROM ");
		query.append(dbTableName);
		query.append(" WHERE ");
		query.append(DB_NAMESPACE_NAME);
		query.append(" = ? ");
		// NOWAIT makes a row already locked by another session fail at once with an SQLException
		// instead of blocking.
		query.append("FOR UPDATE NOWAIT");
		
		QUERY_UPDATE_XML_CLOB = query.toString();
		
		log.exiting(CLASS_NAME, METHOD_NAME);
	}

	protected String getDbSpecificDateString() {
		final String METHOD_NAME = "getDbSpecificDateString";
		log.entering(CLASS_NAME, METHOD_NAME);
		log.exiting(CLASS_NAME, METHOD_NAME);
		// Oracle's current date and time, put into SQL text where the dialect needs it.
		return "SYSDATE";
	}
	
}// END CLASS OraclePropertyDAO
