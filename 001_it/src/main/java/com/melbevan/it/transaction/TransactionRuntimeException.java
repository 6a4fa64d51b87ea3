package com.melbevan.it.transaction;

import com.melbevan.it.exception.FordProgrammingException;

/**
 * TransactionRuntimeException
 * 
 * <p>
 * Represents a runtime exception that can be thrown
 * for problems allowing us to move further 
 * in our code when needed for transactions.
 * </p>
 * 
 *
 */
public class TransactionRuntimeException extends FordProgrammingException
{
	/**
	 * Unchecked wrapper used by TransactionHelper to rethrow checked naming and transaction
	 * failures.
	 */
	public TransactionRuntimeException()
	{
		super();
	}
	
	public TransactionRuntimeException(String msg)
	{
		super(msg);
	}
	
	/**
	 * @param msg
	 * @param nested
	 */
	public TransactionRuntimeException( String msg, Exception nested )
	{
		super(msg, nested);
	}	
	
	/**
	 * @param nested
	 */
	public TransactionRuntimeException( Exception nested )
	{
		super( nested );
	}
}
