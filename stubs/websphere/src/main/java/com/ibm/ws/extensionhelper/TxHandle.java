// Stand-in for WebSphere's TxHandle: what TransactionControl.preinvoke gives and postinvoke takes back.
package com.ibm.ws.extensionhelper;

import com.ibm.ws.tx.UserTransactionImpl;

/**
 * Remembers the thread it was made on and the transaction set aside for it.
 */
public class TxHandle {

	final Thread thread = Thread.currentThread();
	final boolean suspended;
	final UserTransactionImpl.Tx outer;
	boolean takenBack;

	TxHandle(boolean suspended, UserTransactionImpl.Tx outer) {
		this.suspended = suspended;
		this.outer = outer;
	}
}
