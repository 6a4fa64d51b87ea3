package com.melbevan.it.transaction;

import com.ibm.ws.extensionhelper.TxHandle;

/**
 * Implementation class to hold WebSphere implementation of a Suspended 
 * Transaction
 * 
 *
 */
class WASSuspendedTransaction implements SuspendedTransaction
{
	private TxHandle transactionHandle;
	
	WASSuspendedTransaction(TxHandle txHandle)
	{
		transactionHandle = txHandle;
	}
	
	TxHandle getTransactionHandle()
	{
		return transactionHandle;
	}
}
