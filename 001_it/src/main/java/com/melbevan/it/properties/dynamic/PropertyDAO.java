package com.melbevan.it.properties.dynamic;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;
import com.melbevan.it.properties.PropertyResourceException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * Abstract superclass for classes that can read and write to the dynamic
 * properties database.  These classes use JDBC and are implemented
 * specifically for the supported RDBMS database systems.
 *
 */
public abstract class PropertyDAO
{

    /**
     * Used as the source class in every log call. Subclass calls are therefore logged under this
     * class's name.
     */
    private static final String CLASS_NAME = PropertyDAO.class.getName();

    private static final ILogger log =
  		LogFactory.getInstance().getLogger(CLASS_NAME);

  	/**
  	 * The connection object
  	 * We hold onto this connection so that it can be
  	 * used for other related queries
  	 */
  	protected Connection conn = null;

  	/**
  	 * Flag for storing 'true'
  	 */
  	protected static final String TRUE_FLAG = "Y";

  	/**
  	 * Flag for storing 'false'
  	 */
  	protected static final String FALSE_FLAG = "N";

  	//DB column name for the Namespace Name
  	protected static String DB_NAMESPACE_NAME;

  	//DB column name for the Namespace Description
  	protected static String DB_NAMESPACE_DESC;

  	//DB column name for the Version Number
  	protected static String DB_VERSION_SQNC_NB;

  	//DB column name for the "Highly Dynamic" flag
  	protected static String DB_HIGHLY_DYNAMIC_IN;

  	//DB column name for the "Search Parent Group" flag
  	protected static String DB_SEARCHPARENT_IN;

  	//DB column name for the XML Data
  	protected static String DB_XML_DATA;

  	//DB column name for the Created User ID
  	protected static String DB_CREATED_ID;

  	//DB column name for the Created Date
  	protected static String DB_CREATED_DATE;

  	//DB column name for the Modified User ID
  	protected static String DB_MODIFIED_ID;

  	//DB column name for the Modified Date
  	protected static String DB_MODIFIED_DATE;

  	//SQL Query for retrieving a namespace
  	protected static String QUERY_SELECT_NAMESPACE;

  	//SQL Query to be used for inserting new namespaces
  	protected static String QUERY_INSERT_NAMESPACE;

  	//SQL Query to be used for updating namespaces
  	protected static String QUERY_UPDATE_NAMESPACE;

  	//SQL Query to be used for deleting namespaces
  	protected static String QUERY_DELETE_NAMESPACE;

  	//SQL Query to be used to retrieve the names of all namespaces
  	protected static String QUERY_SELECT_ALL_NAMESPACE_NAMES;

  	//SQL Query to be used to retrieve the version number of a namespace
  	protected static String QUERY_SELECT_NAMESPACE_VERSION;

  	/**
  	 * The SQL query to execute to test the database connection.
  	 */
  	protected static String QUERY_TEST_DB;

	/**
	 * SQL Query to be used to update the XML_DATA column in the table
	  */
	protected static String QUERY_UPDATE_XML_CLOB;

  	/**
  	 * Constructor.  Not public b/c this is an abstract superclass.
  	 *
  	 */
  	protected PropertyDAO(final Connection conn)
  	{
  		final String METHOD_NAME = "PropertyDAO(Connection)";
  		log.entering(CLASS_NAME, METHOD_NAME);
  		// The connection is kept for the life of the DAO and is shared by all its queries.
  		// commitAndClose, rollbackAndClose and close end its use.
  		this.conn = conn;
  		log.exiting(CLASS_NAME, METHOD_NAME);
  	}

  	/**
  	 * Adds the specified Namespaces to the Dynamic Properties Database.
  	 *
  	 * @param namespace The DTO for the Namespace to add.
  	 * @return The number of namespaces added:  0 or 1
  	 *
  	 * @exception PropertyResourceException
  	 * Thrown when a SQL Error occurs.
  	 */
  	public int addNamespace(final NamespaceDTO namespace)
		throws PropertyResourceException
   	{
   		final String METHOD_NAME = "addNamespace";
   		log.entering(CLASS_NAME, METHOD_NAME, namespace.getNamespaceName());

   		PreparedStatement insertStmt = null;
   		int numRowsAdded = 0;

   		try
   		{
   		    insertStmt = conn.prepareStatement(QUERY_INSERT_NAMESPACE);

   		    //The XML column is filled with a single blank here.
   		    //After the insert has completed, re-update the new row and set the CLOB.
   		    insertStmt.setString(1, namespace.getNamespaceName());
   		    insertStmt.setString(2, namespace.getNamespaceDesc());
   		    insertStmt.setString(3, convertToString(namespace.isHighlyDynamic()));
   		    insertStmt.setString(4, convertToString(namespace.isSearchParentGroup()));
   		    // The XML column gets a one-character placeholder, a single space, so the row can be
   		    // inserted with a value in it. The real XML is written afterwards by updateClob, which
   		    // finds the row by name. It must therefore run after this insert and on the same
   		    // connection.
   		    Reader reader = new StringReader(" ");
   		    insertStmt.setCharacterStream(5, reader, 1); //blank space to non-null ok to insert before populating the CLOB
   		    insertStmt.setString(6, namespace.getAuthorizedUser());
   		    insertStmt.setString(7, namespace.getAuthorizedUser());
   			numRowsAdded = insertStmt.executeUpdate();

   			//update the CLOB column
   			updateClob(namespace);

   		}
   		catch (final SQLException sqlEx)
   		{
   			final StringBuffer msg = new StringBuffer();
   			msg.append("ERROR Adding Namespace: [");
   			msg.append(namespace.getNamespaceName());
   			msg.append("]");
   			handleSQLException(METHOD_NAME, sqlEx, msg.toString());
   		}
   		finally
   		{
   			if (insertStmt != null)
   			{
   				try
   				{
   					insertStmt.close();
   				}
   				catch (final SQLException sqlEx)
   				{
   					final String msg = "Couldn't close the insert PreparedStatement";
   					log.logp(Level.INFO,CLASS_NAME,METHOD_NAME, msg);
   				}
   			}
   		}

   			log.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(numRowsAdded));
   			return numRowsAdded;
   	}

  	/**
  	 * Updates the specified Namespace in the Dynamic Properties Database.
  	 *
  	 * @param namespace the DTO for the Namespace to update.
  	 * @return The number of namespaces updated:  0 or 1.
  	 *
  	 * @exception PropertyResourceException If anything goes wrong
  	 * during the update process.
  	 */
  	public int updateNamespace(final NamespaceDTO namespace)
  		throws PropertyResourceException
   	{
   		final String METHOD_NAME = "updateNamespace";
   		log.entering(CLASS_NAME, METHOD_NAME, namespace.getNamespaceName());

   		PreparedStatement stmt = null;
   		int numRowsUpdated = 0;

   		try
   		{
   			stmt = conn.prepareStatement(QUERY_UPDATE_NAMESPACE);

   			//for now, the XML data will be set to blank via Prepared Statement,
   			//and then updated in updateClob().
   			stmt.setString(1, namespace.getNamespaceDesc());
   			stmt.setString(2, convertToString(namespace.isHighlyDynamic()));
   			stmt.setString(3, convertToString(namespace.isSearchParentGroup()));
   		    Reader reader = new StringReader(" ");
   		    // As in addNamespace, the XML column first gets a single space and is overwritten by
   		    // updateClob. Because of that, the version is raised only once for the two statements.
   		    stmt.setCharacterStream(4, reader, 1); //short placeholder string, replaced when the CLOB is populated
   			stmt.setString(5, namespace.getAuthorizedUser());
   			stmt.setString(6, namespace.getNamespaceName());

   			numRowsUpdated = stmt.executeUpdate();

		   //update the CLOB column
  			updateClob(namespace);
  		}
   		catch (final SQLException sqlEx)
   		{
   			final StringBuffer msg = new StringBuffer();
   			msg.append("ERROR Updating Namespace: [");
   			msg.append(namespace.getNamespaceName());
   			msg.append("]");
   			handleSQLException(METHOD_NAME, sqlEx, msg.toString());
   		}
   		finally
   		{
   			if (stmt != null)
   			{
   				try
   				{
   					stmt.close();
   				}
   				catch (final SQLException sqlEx)
   				{
   					final String msg = "Couldn't close the PreparedStatement";
   					log.logp(Level.INFO,CLASS_NAME,METHOD_NAME, msg);
   				}
   			}
   		}
   		log.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(numRowsUpdated));
   		return numRowsUpdated;
  	}

  	/**
  	 * Deletes the specified Namespace from the Dynamic Properties Database.
  	 *
  	 * @param namespaceName The name of the Namespace to delete.
  	 * @return The number of namespaces deleted:  0 or 1.
  	 *
  	 * @exception PropertyResourceException If anything goes wrong
  	 * during the delete process.
  	 */
  	public int deleteNamespace(final String namespaceName)
		throws PropertyResourceException
   	{
   		final String METHOD_NAME = "deleteNamespace";
   		log.entering(CLASS_NAME, METHOD_NAME, namespaceName);

   		PreparedStatement stmt = null;
   		int numRowsDeleted = 0;

   		try
   		{
   			stmt = conn.prepareStatement(QUERY_DELETE_NAMESPACE);
   			stmt.setString(1, namespaceName);
   			numRowsDeleted = stmt.executeUpdate();
   		}
   		catch (final SQLException sqlEx)
   		{
   			final StringBuffer msg = new StringBuffer();
   			msg.append("ERROR Deleting Namespace: [");
   			msg.append(namespaceName);
   			msg.append("]");
   			handleSQLException(METHOD_NAME, sqlEx, msg.toString());
   		}
   		finally
   		{
   			if (stmt != null)
   			{
   				try
   				{
   					stmt.close();
   				}
   				catch (final SQLException sqlEx)
   				{
   					final String msg = "Couldn't close the PreparedStatement";
   					log.logp(Level.INFO,CLASS_NAME,METHOD_NAME, msg);
   				}
   			}
   		}
   		log.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(numRowsDeleted));
   		return numRowsDeleted;
  	}

  	/**
  	 * Retrieves the specified Namespace from the Dynamic Properties Database.
  	 *
  	 * @param namespaceName The name of the Namespaces to be retrieved.
  	 * @return The requested Namespace.
  	 *
  	 * @exception PropertyResourceException If the Namespace could not be
  	 * found or anything goes wrong during the retrieval process.
  	 */
  	public NamespaceDTO getNamespace(final String namespaceName)
		throws PropertyResourceException
   	{
   		final String METHOD_NAME = "getNamespace";
   		log.entering(CLASS_NAME, METHOD_NAME, namespaceName);

   		final NamespaceDTO namespace = new NamespaceDTO();
   		PreparedStatement stmt = null;
   		ResultSet rset = null;

   		try
   		{
   			stmt = conn.prepareStatement(QUERY_SELECT_NAMESPACE);
   			stmt.setString(1, namespaceName);

   			rset = stmt.executeQuery();

			final boolean namespaceExists = rset.next();

   			// A missing namespace is reported as a PropertyResourceException built here. It is not
   			// reported as an SQLException, so it leaves the method without passing through
   			// handleSQLException.
   			if (!namespaceExists)
   			{
   				final StringBuffer msg = new StringBuffer();
   				msg.append("Namespace: [");
   				msg.append(namespaceName);
   				msg.append("] NOT found in Dynamic Properties Database. ");
   				log.logp(Level.INFO, CLASS_NAME, METHOD_NAME, msg.toString());
   				final PropertyResourceException exp =
   					new PropertyResourceException(msg.toString());
   				log.throwing(CLASS_NAME, METHOD_NAME, exp);
   				throw exp;
   			}

   			namespace.setNamespaceName(rset.getString(DB_NAMESPACE_NAME));
   			namespace.setNamespaceDesc(rset.getString(DB_NAMESPACE_DESC));
   			namespace.setVersion(rset.getInt(DB_VERSION_SQNC_NB));
   			namespace.setHighlyDynamicFlag(convertToBoolean(rset.getString(DB_HIGHLY_DYNAMIC_IN)));
   		    namespace.setSearchParentGroup(convertToBoolean(rset.getString(DB_SEARCHPARENT_IN)));
   			namespace.setXmlData(convertClobToString(rset.getClob(DB_XML_DATA)));
   		}
   		catch (final IOException ioe)
   		{
   			final StringBuffer msg = new StringBuffer();
   			msg.append("IOException thrown when retrieving Namespace: [");
   			msg.append(namespaceName);
   			msg.append("] from Dynamic Properties Database. ");
   			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg.toString());
    		final PropertyResourceException exp =
				new PropertyResourceException(msg.toString());
   			log.throwing(CLASS_NAME, METHOD_NAME, exp);
   			throw exp;
   		}
   		catch (final SQLException sqlEx)
   		{
   			final StringBuffer msg = new StringBuffer();
   			msg.append("SQLException thrown when retrieving Namespace: [");
   			msg.append(namespaceName);
   			msg.append("] from Dynamic Properties Database.");
   			//handle/throw the exception
   			handleSQLException(METHOD_NAME, sqlEx, msg.toString());
   		}
   		finally
   		{
   			if (stmt != null)
   			{
   				try
   				{
   					stmt.close();
   				}
   				catch (final SQLException sqlEx)
   				{
   					final String msg = "Couldn't close the PreparedStatement";
   					log.logp(Level.INFO,CLASS_NAME,METHOD_NAME, msg);
   				}
   			}
   		}
   		log.exiting(CLASS_NAME, METHOD_NAME);
   		return namespace;
  	}

	/**
  	 * Reads the contents of the CLOB line by line, appending the
  	 * database specific XML delimiter after each line.
  	 *
  	 * @param clob The CLOB to be read.
  	 * @return The CLOB contents, or an empty String if the CLOB is null.
  	 *
  	 * @exception SQLException If the CLOB can not be accessed.
  	 * @exception IOException If reading the CLOB fails.
  	 */
  	private String convertClobToString(final Clob clob)
  		throws SQLException, IOException
   	{
   		final String METHOD_NAME = "convertClobToString";
   		log.entering(CLASS_NAME, METHOD_NAME);

   		// A null CLOB, meaning SQL NULL in the column, gives an empty String rather than null. The
   		// logger's exiting call is skipped on this path.
   		if (clob == null)
   		{
			return "";
   		}

   		final String  delim = getDbSpecificXmlDelimiter();
   		String result = "";
   		final StringBuffer strOut = new StringBuffer();
     	final BufferedReader br = new BufferedReader(clob.getCharacterStream());

     	String s;
     	// readLine drops each line ending, and the database-specific delimiter is appended in its
     	// place, including after the last line. For example, "a\r\nb" with delimiter "\n" becomes
     	// "a\nb\n". A CLOB holding the single-space placeholder reads back as " " plus one
     	// delimiter.
     	while ((s = br.readLine()) != null) {
     	 	strOut.append(s);
	    	strOut.append(delim);
     	}
     	result = strOut.toString();

   		log.exiting(CLASS_NAME, METHOD_NAME);
   		return result;
  	}

	/**
	 * Retrieves a List of all Namespace Names.
   	 *
   	 * @return A List of String objects.  Each String object represents
   	 * a name of a namespace.
   	 *
   	 * @exception PropertyResourceException If any part of the get process fails.
   	 */
  	public List getAllNamespaceNames()
  		throws PropertyResourceException
   	{
   		final String METHOD_NAME = "getAllNamespaceNames";
   		log.entering(CLASS_NAME, METHOD_NAME);

   		List namespaceNames = null;
   		PreparedStatement stmt = null;
   		ResultSet rset = null;

   		try
   		{
   			stmt = conn.prepareStatement(QUERY_SELECT_ALL_NAMESPACE_NAMES);
   			rset = stmt.executeQuery();

   			// getFetchSize is only a sizing hint for the list; the loop below adds every row
   			// regardless. With no rows, the result is an empty list, never null, unless an
   			// SQLException is raised, which handleSQLException always does.
   			boolean hasMoreNameSpaces = rset.next();
   			namespaceNames = (hasMoreNameSpaces ?
   							  new ArrayList(rset.getFetchSize()) :
   							  new ArrayList(0));

   			while (hasMoreNameSpaces)
   			{
   				namespaceNames.add(rset.getString(DB_NAMESPACE_NAME));
   				hasMoreNameSpaces = rset.next();
   			}
   		}
   		catch (final SQLException sqlEx)
   		{
   			final String msg = "ERROR Retrieving List of Namespace Names";
   			handleSQLException(METHOD_NAME, sqlEx, msg);
   		}
   		finally
   		{
   			if (stmt != null)
   			{
   				try
   				{
   					stmt.close();
   				}
   				catch (final SQLException sqlEx)
   				{
   					final String msg = "Couldn't close the PreparedStatement";
   					log.logp(Level.INFO,CLASS_NAME,METHOD_NAME, msg);
   				}
   			}
   		}
   		log.exiting(CLASS_NAME, METHOD_NAME);
   		return namespaceNames;
   	}

   	/**
   	 * Retrieves the version number for the specified Namespace.
   	 *
   	 * @param namespaceName The Name of the Namespace to retrieve the
   	 * version number for.
   	 * @return The int value of the version number.
   	 *
   	 * @exception PropertyResourceException If there is an error
   	 * thrown during the Database Connection or Query.
   	 */
   	public int getNamespaceVersion(final String namespaceName)
   		throws PropertyResourceException
   	{
   		final String METHOD_NAME = "getNamespaceVersion";
   		log.entering(CLASS_NAME, METHOD_NAME, namespaceName);

   		int versionNumber = 0;
   		PreparedStatement stmt = null;
   		ResultSet rset = null;

   		try
   		{
   			stmt = conn.prepareStatement(QUERY_SELECT_NAMESPACE_VERSION);
   			stmt.setString(1, namespaceName);
   			rset = stmt.executeQuery();

   			// The result of next() is not checked. For an unknown name, getInt is then called with
   			// no current row, and the driver's SQLException is reported through
   			// handleSQLException.
   			rset.next();
   			versionNumber = rset.getInt(DB_VERSION_SQNC_NB);
   		}
   		catch (final SQLException sqlEx)
   		{
   			final StringBuffer msg = new StringBuffer();
   			msg.append("ERROR Retrieving Namespace Version for Namespace: [");
   			msg.append(namespaceName);
   			msg.append("]");
   			handleSQLException(METHOD_NAME, sqlEx, msg.toString());
   		}
   		finally
   		{
   			if (stmt != null)
   			{
   				try
   				{
   					stmt.close();
   				}
   				catch (final SQLException sqlEx)
   				{
   					final String msg = "Couldn't close the PreparedStatement";
   					log.logp(Level.INFO,CLASS_NAME,METHOD_NAME, msg);
   				}
   			}
   		}
   		log.exiting(CLASS_NAME, METHOD_NAME, namespaceName);
   		return versionNumber;
   	}

	/**
	 * Performs a test connection to ensure this connection
	 * is still valid.
	 *
	 * @return a boolean value returning true if the connection was
	 * successful and thus this instance is still valid; false
	 * otherwise.
	 */
  	public boolean isConnectionSuccessful()
   	{
   		final String METHOD_NAME = "isConnectionSuccessful";
   		log.entering(CLASS_NAME, METHOD_NAME);
   		boolean isSuccess = true;

   		// A null connection counts as a failure without querying. Any PropertyResourceException
   		// from testConnection has already been logged by handleSQLException, so it is only turned
   		// into false here.
   		if (conn == null)
   		{
   			final String msg =
   			    "Connection Attempt Failed!  Connection is null...";
   			log.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, msg);
   			isSuccess = false;
   		}
   		else
   		{
   			//This method will perform a simple query on the
   			//properties table.
		   	//We can be sure that if this test fails, we probably
		    //have a bad connection
		    try
		    {
		    	testConnection();
		    }
		    catch (final PropertyResourceException alreadyLogged)
		    {
		    	isSuccess = false;
		    }
   		}
   		log.exiting(CLASS_NAME, METHOD_NAME, METHOD_NAME + " = " + isSuccess);
  		return isSuccess;
   	}

   	/**
   	 * Performs a test connection to ensure that the
   	 * Dynamic Properties database can be queried.
   	 *
   	 * @exception PropertyResourceException If any part of the connection
   	 * or test process fails.
   	 */
   	public void testConnection()
   		throws PropertyResourceException
   	{
   		final String METHOD_NAME = "testConnection";
   		log.entering(CLASS_NAME, METHOD_NAME);

   		PreparedStatement stmt = null;
   		ResultSet rset = null;

   		try
   		{
   			stmt = conn.prepareStatement(QUERY_TEST_DB);
   			rset = stmt.executeQuery();
   			rset.next();
   		}
   		catch (final SQLException sqlEx)
   		{
   			final StringBuffer msg = new StringBuffer();
   			msg.append("ERROR performing test connection -- Dynamic ");
   			msg.append("Properties database can NOT be accessed.  ");
   			//This will log a message and throw PropertyResourceException
   			handleSQLException(METHOD_NAME, sqlEx, msg.toString());
   		}
   		finally
   		{
   			if (stmt != null)
   			{
   				try
   				{
   					stmt.close();
   				}
   				catch (final SQLException sqlEx)
   				{
   					final String msg = "Couldn't close the PreparedStatement";
   					log.logp(Level.INFO,CLASS_NAME,METHOD_NAME, msg);
   				}
   			}
   		}
   		log.exiting(CLASS_NAME, METHOD_NAME);
   	}

   	/**
   	 * If there is no active UserTransaction, commits all updates
   	 * and additions that have occurred during this connection's
   	 * usage.  If a UserTransaction is active, just close the
   	 * connection.  This method will always close and de-allocate the
   	 * underlying connection by calling the close method when finished,
   	 * whether or not an exception occurs.
   	 *
   	 * @exception PropertyResourceException If anything goes wrong
   	 * during the commit process.
   	 */
  	public void commitAndClose()
  		throws PropertyResourceException
   	{
   		final String METHOD_NAME = "commitAndClose";
   		log.entering(CLASS_NAME, METHOD_NAME);

   		try
   		{
			final InitialContext ctx = new InitialContext();
			final UserTransaction ut =
				(UserTransaction)ctx.lookup(
					"java:comp/UserTransaction");

			// Commit only outside an active container-managed transaction. Committing a connection
			// enlisted in a global transaction would break the transaction manager's control of
			// it. Any other status, including no transaction, commits locally.
			if (ut.getStatus() != Status.STATUS_ACTIVE)
			{
				//no active UserTransaction, OK to commit
				//connection in the normal way.
				conn.commit();
			}
			else
			{
				//Global transaction is active.  Should NOT call commit!
				final StringBuffer msg = new StringBuffer();
				msg.append("There is an active UserTransaction--skipping ");
	            msg.append("commmit and going right to close");
				log.logp(Level.INFO,CLASS_NAME,METHOD_NAME, msg.toString());
			}
   		}
   		catch (final SQLException sqlEx)
   		{
   			final StringBuffer msg = new StringBuffer();
   			msg.append("ERROR Committing Connection -- Dynamic ");
   			msg.append("Properties database connection was NOT committed.  ");
   			handleSQLException(METHOD_NAME, sqlEx, msg.toString());
   		}
   		catch(final NamingException ne)
   		{
   			final StringBuffer msg = new StringBuffer();
   			msg.append("ERROR getting / looking up InitialContext to detect ");
   			msg.append("if we are running in a global transaction!  This ");
   			msg.append("could happen if trying to run in an EJB container.");
   			log.logp(Level.FINE,CLASS_NAME,METHOD_NAME, msg.toString(), ne);
   		}
        catch(final SystemException se)
        {
            final String msg =
                "ERROR committing connection in a UserTransaction!";
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg, se);
            final PropertyResourceException pre =
                new PropertyResourceException(msg, se);
            log.throwing(CLASS_NAME, METHOD_NAME, pre);
            throw pre;
        }
   		finally
   		{
   			// Close always runs, even after a commit failure has been turned into a thrown
   			// exception. A failure to close is only logged, so it never hides the earlier
   			// exception.
   			try
   			{
   				conn.close();
   			}
   			catch (final SQLException e)
   			{
   				final StringBuffer msg = new StringBuffer();
   				msg.append("Couldn't close the database Connection. ");
   				msg.append("SQLException: " + e.getMessage());
   				log.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, msg.toString());
   			}
   		}
   		log.exiting(CLASS_NAME, METHOD_NAME);
   	}

   	/**
   	 * If there is no active UserTransaction, rolls back all updates
   	 * and additions that have occurred during this connection's
   	 * usage.  If a UserTransaction is active, just close the
   	 * connection.  This method will always close and de-allocate the
   	 * underlying connection by calling the close method when finished,
   	 * whether or not an exception occurs.
   	 *
   	 * @exception PropertyResourceException If anything goes wrong
   	 * during the roll back process.
   	 */
  	public void rollbackAndClose()
  		throws PropertyResourceException
   	{
   		final String METHOD_NAME = "rollbackAndClose";
   		log.entering(CLASS_NAME, METHOD_NAME);

   		try
   		{
			final InitialContext ctx = new InitialContext();
			final UserTransaction ut =
				(UserTransaction)ctx.lookup(
					"java:comp/UserTransaction");

			// As in commitAndClose, a local rollback is done only when no UserTransaction is
			// active. Otherwise the outcome is left to the global transaction.
			if (ut.getStatus() != Status.STATUS_ACTIVE)
			{
				//no active UserTransaction, OK to roll back
				//connection in the normal way.
				conn.rollback();
			}
			else
			{
				//Global transaction is active.  Should NOT call rollback!
				final StringBuffer msg = new StringBuffer();
				msg.append("There is an active UserTransaction--skipping ");
	            msg.append("rollback and going right to close");
				log.logp(Level.INFO,CLASS_NAME,METHOD_NAME, msg.toString());
			}
   		}
   		catch (final SQLException sqlEx)
   		{
   			final StringBuffer msg = new StringBuffer();
   			msg.append("ERROR Rolling Back Connection -- Dynamic ");
   			msg.append("Properties database connection was NOT rolled back.  ");
   			handleSQLException(METHOD_NAME, sqlEx, msg.toString());
   		}
   		catch(final NamingException ne)
   		{
   			final StringBuffer msg = new StringBuffer();
   			msg.append("ERROR getting / looking up InitialContext to detect ");
   			msg.append("if we are running in a global transaction!  This ");
   			msg.append("could happen if trying to run in an EJB container.");
   			log.logp(Level.FINE,CLASS_NAME,METHOD_NAME, msg.toString(), ne);
   		}
        catch(final SystemException se)
        {
            final String msg =
                "ERROR rolling back connection in a UserTransaction!";
            log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg, se);
            final PropertyResourceException pre =
                new PropertyResourceException(msg, se);
            log.throwing(CLASS_NAME, METHOD_NAME, pre);
            throw pre;
        }
   		finally
   		{
   			try
   			{
   				conn.close();
   			}
   			catch (final SQLException e)
   			{
   				final StringBuffer msg = new StringBuffer();
   				msg.append("Couldn't close the database Connection. ");
   				msg.append("SQLException: " + e.getMessage());
   				log.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, msg.toString());
   			}
   		}
   		log.exiting(CLASS_NAME, METHOD_NAME);
   	}

   	/**
   	 * Closes the DAO without commit or rollback.  This method closes the
   	 * underlying database connection quietly without throwing an Exception
   	 * if unable to close.
   	 *
   	 */
   	public void close()
   	{
   		final String METHOD_NAME = "close";
   		log.entering(CLASS_NAME, METHOD_NAME);

   		try
   		{
   			//We'll check to make sure it isn't already closed...
   			if (!conn.isClosed())
   			{
   				conn.close();
   			}
   		}
   		catch (final SQLException sqlEx)
   		{
   			final StringBuffer msg = new StringBuffer();
   			msg.append("ERROR closing Connection -- Could not close ");
   			msg.append("Dynamic Properties database connection.  ");
   			// this will log the exception and not throw
   			buildAndLogMsg(METHOD_NAME, sqlEx, msg.toString());
   		}
   		log.exiting(CLASS_NAME, METHOD_NAME);
   	}

   	/**
   	 * Returns an indication of whether the underlying database
   	 * connection is closed.
   	 *
   	 * @return boolean true if the database connection is closed; false if it
   	 * is still open.
   	 *
   	 */
   	public boolean isClosed()
   	{
   		final String METHOD_NAME = "isClosed";
   		log.entering(CLASS_NAME, METHOD_NAME);

   		// This starts as true, so a connection whose state cannot be read is reported as closed.
   		boolean closedFlag = true;

   		try
   		{
   			closedFlag = conn.isClosed();
   		}
   		catch (final SQLException sqlEx)
   		{
   			final StringBuffer msg = new StringBuffer();
   			msg.append("ERROR checking Connection -- Could not determine if ");
   			msg.append("Dynamic Properties database connection is closed.  ");
   			// this will log the exception and not throw
   			buildAndLogMsg(METHOD_NAME, sqlEx, msg.toString());
   		}
   		log.exiting(CLASS_NAME, METHOD_NAME);
   		return closedFlag;
   	}

   	/**
   	 * Converts the flag stored as either the character 'Y' or 'N' to
   	 * a boolean.
   	 *
   	 * @param val The String value to be converted.
   	 * @return The boolean value:  'Y' converts to true, false otherwise.
   	 */
   	private boolean convertToBoolean(final String val)
   	{
   		final String METHOD_NAME = "convertToBoolean";
   		log.entering(CLASS_NAME, METHOD_NAME);
   		boolean flag;

   		// Calling equals on the value means a NULL flag column throws a NullPointerException. Any
   		// value other than "Y", including lower-case "y", reads as false.
   		if (val.equals(TRUE_FLAG))
   		{
   			flag = true;
   		}
   		else
   		{
   			flag = false;
   		}
   		log.exiting(CLASS_NAME, METHOD_NAME);
   		return flag;
   	}

   	/**
   	 * Converts the boolean flag to a String value that can be
   	 * stored in the database.
   	 *
   	 * @param val The boolean value to be converted to a String.
   	 * @return The String value.
   	 */
   	private String convertToString(final boolean val)
   	{
   		final String METHOD_NAME = "convertToString";
   		log.entering(CLASS_NAME, METHOD_NAME);
   		String returnVal;

   		if (val)
   		{
   			returnVal = TRUE_FLAG;
   		}
   		else
   		{
   			returnVal = FALSE_FLAG;
   		}
   		log.exiting(CLASS_NAME, METHOD_NAME);
   		return returnVal;
   	}

	/**
	 * Logs the SQLException then throws a PropertyResourceException.
	 *
	 */
   	protected void handleSQLException(final String callerMethodName,
	                                  final SQLException sqlEx,
 	                                  final String beginMsg)
		throws PropertyResourceException
   	{
   		// This always ends by throwing. Callers' code after this call in a catch block never runs.
   		// The return statements after the try blocks are reached only on success.
   		final StringBuffer msg =
   			buildAndLogMsg(callerMethodName, sqlEx, beginMsg);

   		final PropertyResourceException exp =
   			new PropertyResourceException(msg.toString(), sqlEx);
   		log.throwing(CLASS_NAME, callerMethodName, exp);
   		throw exp;
   	}

	/**
	 * Builds a message from the SQLException and the beginMsg argument,
	 * and then logs a message based on the data.
	 * This method assumes that the caller will handle throwing an
	 * Exception or something based on the outcome of this method.
	 *
	 */
   	private StringBuffer buildAndLogMsg(final String callerMethodName,
   								        final SQLException sqlEx,
   							            final String beginMsg)
   	{
   		final StringBuffer msg = new StringBuffer();
   		// The message is framed by newline-and-asterisk lines so the SQL error code and state
   		// stand out in the log. beginMsg may be null and is then left out.
   		msg.append("\n        **********");

   		if (beginMsg != null)
   		{
   			msg.append(beginMsg);
   		}
   		msg.append("\n        SQLException:");
   		msg.append(sqlEx.getMessage());
   		msg.append("\n        SQL Error code: [");
   		msg.append(sqlEx.getErrorCode());
   		msg.append("]\n        SQL State: [");
   		msg.append(sqlEx.getSQLState());
   		msg.append("]");
   		msg.append("\n        **********");

   		log.logp(Level.SEVERE, CLASS_NAME, callerMethodName, msg.toString());
   		return msg;
   	}

	/**
	 * Initializes the DB column names, and the Query Strings
	 * that will be executed against the database.  These queries will
	 * use the provided database table name.<br /><br />
	 * This performs some static initialization of variables for this class
	 * since subclasses are going to be using these variables.
	 *
	 * @param dbTableName The Database table to be queried by the application.
	 * @param dbColumnPrefix The prefix that will be used for the database
	 * column names.
	 *
	 * @exception PropertyResourceException
	 */
  	protected void initializeQueryStrings(final String dbTableName,
  					  					  final String dbColumnPrefix)
  		throws PropertyResourceException
  	{
  		final String METHOD_NAME = "initializeQueryStrings";
  		log.entering(CLASS_NAME, METHOD_NAME);

  		//DB columns names:
  		DB_NAMESPACE_NAME = dbColumnPrefix + "_NAMESPACE_N";
  		DB_NAMESPACE_DESC = dbColumnPrefix + "_NAMESPACE_X";
  		DB_VERSION_SQNC_NB = dbColumnPrefix + "_VERSION_R";
  		DB_HIGHLY_DYNAMIC_IN = dbColumnPrefix + "_HDYNAMIC_F";
  		DB_SEARCHPARENT_IN = dbColumnPrefix + "_SRCHPARNT_F";
  		DB_XML_DATA = dbColumnPrefix + "_XMLDATA_X";
  		DB_CREATED_ID = dbColumnPrefix + "_CREATED_C";
  		DB_CREATED_DATE = dbColumnPrefix + "_CREATED_S";
  		DB_MODIFIED_ID = dbColumnPrefix + "_MODIFIED_C";
  		DB_MODIFIED_DATE = dbColumnPrefix + "_MODIFIED_S";

  		// These fields are static. Each call rewrites them for every instance of every subclass,
  		// so the last table name and prefix given win.
  		StringBuffer query = new StringBuffer();

   		query.append("SELECT ");
   		query.append(DB_NAMESPACE_NAME);
   		query.append(", ");
   		query.append(DB_NAMESPACE_DESC);
   		query.append(", ");
   		query.append(DB_VERSION_SQNC_NB);
   		query.append(", ");
   		query.append(DB_HIGHLY_DYNAMIC_IN);
   		query.append(", ");
   		query.append(DB_SEARCHPARENT_IN);
   		query.append(", ");
   		query.append(DB_XML_DATA);
   		query.append(", ");
   		query.append(DB_CREATED_ID);
   		query.append(", ");
   		query.append(DB_CREATED_DATE);
   		query.append(", ");
   		query.append(DB_MODIFIED_ID);
   		query.append(", ");
   		query.append(DB_MODIFIED_DATE);
   		query.append(" FROM ");
   		query.append(dbTableName);
   		query.append(" WHERE ");
   		query.append(DB_NAMESPACE_NAME);
   		query.append("= ?");
   		QUERY_SELECT_NAMESPACE = query.toString();

   		//Set up the queries that will vary based on DB type:
   		query = new StringBuffer();

   		query.append("INSERT INTO ");
   		query.append(dbTableName);
   		query.append(" (");
   		query.append(DB_NAMESPACE_NAME);
   		query.append(", ");
   		query.append(DB_NAMESPACE_DESC);
   		query.append(", ");
   		query.append(DB_VERSION_SQNC_NB);
   		query.append(", ");
   		query.append(DB_HIGHLY_DYNAMIC_IN);
   		query.append(", ");
   		query.append(DB_SEARCHPARENT_IN);
   		query.append(", ");
   		query.append(DB_XML_DATA);
   		query.append(", ");
   		query.append(DB_CREATED_ID);
   		query.append(", ");
   		query.append(DB_CREATED_DATE);
   		query.append(", ");
   		query.append(DB_MODIFIED_ID);
   		query.append(", ");
   		query.append(DB_MODIFIED_DATE);
   		// The version column is not bound; every new row starts at version 1, and each update then
   		// adds one to it. The two dates come from the database's own current-date expression, so
   		// created and modified match the database clock, not the caller's. The parameters bind in
   		// this order: name, description, highly-dynamic flag, search-parent flag, XML placeholder,
   		// created user, modified user.
   		query.append(") VALUES (?, ?, 1, ?, ?, ?, ?, ");
   		query.append(getDbSpecificDateString());
   		query.append(", ?, ");
   		query.append(getDbSpecificDateString());
   		query.append(")");
   		QUERY_INSERT_NAMESPACE = query.toString();

   		query = new StringBuffer();
   		query.append("UPDATE ");
   		query.append(dbTableName);
   		query.append(" SET ");
   		query.append(DB_NAMESPACE_DESC);
   		query.append("= ?, ");
   		query.append(DB_HIGHLY_DYNAMIC_IN);
   		query.append("= ?, ");
   		query.append(DB_SEARCHPARENT_IN);
   		query.append("= ?, ");
   		query.append(DB_XML_DATA);
   		query.append(" = ?, ");
   		query.append(DB_VERSION_SQNC_NB);
   		// The version is raised by the database itself as part of the same UPDATE, so two updates
   		// never read and write back the same value. Callers that compare against
   		// getNamespaceVersion see the new number only after this statement runs.
   		query.append("= " + DB_VERSION_SQNC_NB + " + 1, ");
   		query.append(DB_MODIFIED_ID);
   		query.append("= ?, ");
   		query.append(DB_MODIFIED_DATE);
   		query.append("= ");
   		query.append(getDbSpecificDateString());
   		query.append(" WHERE ");
   		query.append(DB_NAMESPACE_NAME);
   		// Parameter order here is description, highly-dynamic flag, search-parent flag, XML
   		// placeholder, modified user, then the namespace name in the WHERE clause. updateNamespace
   		// binds in exactly this order, so reordering the SET list means renumbering those setXxx
   		// calls.
   		query.append("= ? ");
   		QUERY_UPDATE_NAMESPACE = query.toString();

   		query = new StringBuffer();
   		query.append("DELETE FROM ");
   		query.append(dbTableName);
   		query.append(" WHERE ");
   		query.append(DB_NAMESPACE_NAME);
   		query.append(" = ?");
   		QUERY_DELETE_NAMESPACE = query.toString();

   		query = new StringBuffer();
   		query.append("SELECT ");
   		query.append(DB_NAMESPACE_NAME);
   		query.append(" FROM ");
   		query.append(dbTableName);
   		QUERY_SELECT_ALL_NAMESPACE_NAMES = query.toString();

   		query = new StringBuffer();
   		query.append("SELECT ");
   		query.append(DB_VERSION_SQNC_NB);
   		query.append(" FROM ");
   		query.append(dbTableName);
   		query.append(" WHERE ");
   		query.append(DB_NAMESPACE_NAME);
   		query.append("= ?");
   		QUERY_SELECT_NAMESPACE_VERSION = query.toString();

  		query = new StringBuffer();
  		// Used only to see whether the table can be queried. An empty table still succeeds,
  		// because testConnection ignores the result of next().
  		query.append("SELECT 1 FROM ");
  		query.append(dbTableName);
  		QUERY_TEST_DB = query.toString();

   		//the database specific CLOB update query:
   		initializeUpdateClobQueryString(dbTableName);

  		log.exiting(CLASS_NAME, METHOD_NAME);
  	}

	/**
	 * This takes the namespace and updates the XML data column in the DB.
	  *
	  * @param namespace
	  *
	  * @throws PropertyResourceException if error updating the clob column.
	  */
  	protected void updateClob(final NamespaceDTO namespace)
  		throws PropertyResourceException
   	{
   		final String METHOD_NAME = "updateClob";
   		log.entering(CLASS_NAME, METHOD_NAME);

   		PreparedStatement updateStmt = null;

   		try
   		{
   			updateStmt = conn.prepareStatement(QUERY_UPDATE_XML_CLOB);

   			final Reader reader = new StringReader(namespace.getXmlData());
   			// The length given is the String's char count. This matches what the StringReader will
   			// deliver for the same String. A null XML value fails here with a
   			// NullPointerException, not an SQLException, so it is not turned into a
   			// PropertyResourceException.
   			updateStmt.setCharacterStream(1, reader, namespace.getXmlData().length());
   			updateStmt.setString(2, namespace.getNamespaceName());
   			updateStmt.executeUpdate();
   		}
   		catch (final SQLException sqlEx)
   		{
   			final StringBuffer msg = new StringBuffer();
   			msg.append("ERROR updating XML in Namespace: [");
   			msg.append(namespace.getNamespaceName());
   			msg.append("]");
   			handleSQLException(METHOD_NAME, sqlEx, msg.toString());
   		}
   		finally
   		{
   			if (updateStmt != null)
   			{
   				try
   				{
   					updateStmt.close();
   				}
   				catch (final SQLException sqlEx)
   				{
   					final String msg = "Couldn't close the CLOB update PreparedStatement";
   					log.logp(Level.INFO,CLASS_NAME,METHOD_NAME, msg);
   				}
   			}
   		}
   		log.exiting(CLASS_NAME, METHOD_NAME);
   	}

	/**
	 * Returns a String that represents a 'new line' in an XML doc
	 * that needs to be stored in a CLOB column in the database.
	 * This depends on the database that is being used.
	 *
	 */
  	public abstract String getDbSpecificXmlDelimiter();

	/**
	 * Initializes the (database specific) query string that will be
	 * used to update the CLOB column for the XML_DATA column.
	 *
	 * @param dbTableName the name of the table.
	 *
	  */
  	protected abstract void initializeUpdateClobQueryString(String dbTableName)
  		throws PropertyResourceException;

	/**
	 * Returns a String that will be inserted into the database
	 * to represent the current date/time.  This depends on the
	 * database being used.
	 *
	 */
  	protected abstract String getDbSpecificDateString();
}
