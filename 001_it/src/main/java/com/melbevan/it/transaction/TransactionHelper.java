package com.melbevan.it.transaction;

import com.melbevan.it.logging.ILogger;
import com.melbevan.it.logging.Level;
import com.melbevan.it.logging.LogFactory;
import com.ibm.ws.extensionhelper.ExtensionHelper;
import com.ibm.ws.extensionhelper.TransactionControl;
import com.ibm.ws.extensionhelper.TxHandle;
import com.ibm.ws.extensionhelper.exception.InconsistentTransactionException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;

/**
 * <p>
 * This TransactionHelper class is a convenience class which allows client code
 * to suspend and resume the current transaction context.  These methods can be
 * used in cases where a bean calls another bean for 'find' or other 'non-transactional'
 * operations and the calling bean intentionally suspends the current transaction.
 * This avoids having to change the transactional behavior of the called transaction.
 * </p>
 * 
 * <p>
 * This class accesses the WebSphere ExtensionHelper to perform these transaction
 * operations.
 * </p> 
 * 
 */
public class TransactionHelper
{
	/**
	 * Every log call below passes this as the source class name.
	 */
	private static final String CLASS_NAME = TransactionHelper.class.getName();

	private static final ILogger log = LogFactory.getInstance().getLogger( CLASS_NAME );

	/**
	 * <p>
	 * Suspends the current transaction through the WebSphere TransactionControl.  Requires the
	 * calling client to pass the return value to the resume method in a <code>finally{...}</code>
	 * block.  The <code>finally{}</code> block should be placed in the <em>same method</em> where
	 * this method is called to ensure that the current transaction context is properly restored.
	 * </p>
	 * <p>
	 * This method will accept no arguments and return <code>SuspendedTransaction</code>.
	 * Clients of this framework should <em>not</em> count on this being a WebSphere specific
	 * object.
	 * </p>
	 * <p>
	 * Example:
	 * <pre>
	 *     public void methodThatSpawnsTemporaryLocalTransaction() throws FordTransactionException
	 *     {
	 *         SuspendedTransaction tx = null;
	 *         
	 *         try
	 *         {
	 *             tx = TransactionHelper.suspend();
	 *             
	 *             // do some other stuff here ----------------------------
	 *             // includes container managed transactions
	 *             // ---------------------------------------------------
	 *         }
	 *         finally
	 *         {
	 *             TransactionHelper.resume( tx );
	 *         }
	 * 	   }
	 * </pre>
	 * 
	 * @return the suspended transaction
	 */
	public static SuspendedTransaction suspend()
	{
		// The logged method name differs from the Java method name, so log filters must match
		// "suspendTransaction".
		final String METHOD_NAME = "suspendTransaction";
		log.entering(CLASS_NAME, METHOD_NAME);
		
		try
		{
			TransactionControl txControl = getTransactionControl();
			// The returned handle is the only way to restore the caller's transaction, so it is
			// wrapped and must reach resume unchanged.
			TxHandle txHandle = txControl.preinvoke( true, false );
			
			WASSuspendedTransaction tx = new WASSuspendedTransaction( txHandle );
			log.exiting(CLASS_NAME, METHOD_NAME);
			
			return tx;
		}
		catch (NamingException e)
		{
			// Checked lookup and transaction failures are rethrown unchecked, so callers need no
			// throws clause but still get the cause.
			String msg = "Could not find ExtHelper.";
			TransactionRuntimeException wrapped = new TransactionRuntimeException(msg, e);
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg, e);
			log.throwing(CLASS_NAME, METHOD_NAME, wrapped);
			throw wrapped;
		}
		catch (NotSupportedException e)
		{
			String msg = "Could not suspend transaction.";
			TransactionRuntimeException wrapped = new TransactionRuntimeException(msg, e);
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg, e);
			log.throwing(CLASS_NAME, METHOD_NAME, wrapped);
			throw wrapped;
		}
		catch (SystemException e)
		{
			String msg = "Could not suspend transaction.";
			TransactionRuntimeException wrapped = new TransactionRuntimeException(msg, e);
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg, e);
			log.throwing(CLASS_NAME, METHOD_NAME, wrapped);
			throw wrapped;
		}
	}
	
	/**
	 * <p>
	 * Resumes a previously suspended transaction.  This method requires an argument
	 * that was returned from the <code>suspend()</code> method. Requires 
	 * that this be called in a calling clients <code>finally{...}</code> block to ensure the
	 * current transaction context is properly restored.
	 * </p>
	 * <p>
	 * This method accepts an instance of the <code>SuspendedTransaction</code> and
	 * returns void. To maintain client portability you should not count on this object 
	 * being WebSphere specific.  Instead, pass the returned value to this method exactly
	 * as returned.
	 * </p>
	 * @param suspendedTransaction the suspended transaction
	 */
	public static void resume( SuspendedTransaction suspendedTransaction )
	{
		final String METHOD_NAME = "resume";
		log.entering(CLASS_NAME, METHOD_NAME);
		// A finally block whose suspend() threw passes null: nothing was suspended, and the
		// original failure is left to propagate.
		if (suspendedTransaction == null)
		{
			log.exiting(CLASS_NAME, METHOD_NAME);
			return;
		}

		try
		{
			TransactionControl txControl = getTransactionControl();
			// Only objects made by suspend() are accepted; any other SuspendedTransaction fails
			// with ClassCastException, which is not caught here.
			WASSuspendedTransaction txImpl = (WASSuspendedTransaction) suspendedTransaction;
			TxHandle tx = txImpl.getTransactionHandle(); 
			
			txControl.postinvoke( tx );
			
			log.exiting(CLASS_NAME, METHOD_NAME);
		}
		catch (NamingException e)
		{
			String msg = "Could not find ExtHelper.";
			TransactionRuntimeException wrapped = new TransactionRuntimeException(msg, e);
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg, e);
			log.throwing(CLASS_NAME, METHOD_NAME, wrapped);
			throw wrapped;
		}
		catch (InvalidTransactionException e)
		{
			String msg = "Invalid transaction object.  Could not resume.";
			TransactionRuntimeException wrapped = new TransactionRuntimeException(msg, e);
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg, e);
			log.throwing(CLASS_NAME, METHOD_NAME, wrapped);
			throw wrapped;
		}
		catch (InconsistentTransactionException e)
		{
			String msg = "Inconsistent transaction object.  Could not resume.";
			// This branch logs throwing before the SEVERE message, the reverse of the other
			// handlers.
			TransactionRuntimeException wrapped = new TransactionRuntimeException(msg, e);
			log.throwing(CLASS_NAME, METHOD_NAME, wrapped);
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg, e);
			throw wrapped;
		}
		catch (SystemException e)
		{
			String msg = "System error while attempting to resume transaction.";
			TransactionRuntimeException wrapped = new TransactionRuntimeException(msg, e);
			log.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg, e);
			log.throwing(CLASS_NAME, METHOD_NAME, wrapped);
			throw wrapped;
		}		
	}
	
	/**
	 * A new InitialContext and JNDI lookup are made on every suspend and resume; nothing is
	 * cached, and the context is closed once the lookup is done.
	 */
	private static TransactionControl getTransactionControl() throws NamingException
	{
		final String METHOD_NAME = "getTransactionControl";
		log.entering(CLASS_NAME, METHOD_NAME);
		
		InitialContext ctx = new InitialContext();
		ExtensionHelper extHelper = (ExtensionHelper) ctx.lookup("services:websphere/ExtensionHelper");
		ctx.close();
		TransactionControl txControl = extHelper.getTransactionControl();
		
		log.exiting(CLASS_NAME, METHOD_NAME);
		return txControl;
	}
	
}
