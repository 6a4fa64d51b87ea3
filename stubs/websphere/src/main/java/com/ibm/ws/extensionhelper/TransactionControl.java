// Stand-in for WebSphere's TransactionControl: sets the thread's transaction aside and puts it back.
package com.ibm.ws.extensionhelper;

import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;

import com.ibm.ws.extensionhelper.exception.InconsistentTransactionException;
import com.ibm.ws.tx.UserTransactionImpl;

/**
 * preinvoke gives a handle; postinvoke takes it back on the same thread, once.
 */
public class TransactionControl {

	/**
	 * @param suspend set the thread's transaction aside until postinvoke
	 * @param begin begin a new transaction; the stand-in does not
	 */
	public TxHandle preinvoke(boolean suspend, boolean begin)
			throws NotSupportedException, SystemException {
		if (begin) {
			throw new NotSupportedException("The WebSphere stand-in begins no transaction in preinvoke");
		}
		if (suspend) {
			return new TxHandle(true, UserTransactionImpl.suspend());
		}
		return new TxHandle(false, UserTransactionImpl.current());
	}

	/**
	 * @throws InvalidTransactionException for a handle of another thread or one already taken back
	 * @throws InconsistentTransactionException when the thread's transaction changed since preinvoke
	 */
	public void postinvoke(TxHandle handle) throws InvalidTransactionException,
			InconsistentTransactionException, SystemException {
		if (handle == null || handle.thread != Thread.currentThread() || handle.takenBack) {
			throw new InvalidTransactionException("The handle is not one this thread may take back");
		}
		handle.takenBack = true;
		UserTransactionImpl.Tx now = UserTransactionImpl.current();
		if (now != (handle.suspended ? null : handle.outer)) {
			throw new InconsistentTransactionException(
				"A transaction begun since preinvoke is still open on this thread");
		}
		if (handle.suspended) {
			UserTransactionImpl.resume(handle.outer);
		}
	}
}
