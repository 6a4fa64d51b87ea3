// Stand-in for the WebSphere server's UserTransaction (bound at java:comp/UserTransaction).
// A thread has no transaction until it begins one; nothing is enlisted, only the state is kept.
package com.ibm.ws.tx;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/**
 * Keeps each thread's transaction state; the transaction control of the extension helper
 * suspends and resumes it.
 */
public class UserTransactionImpl implements UserTransaction {

	/** A transaction of one thread: only its status. */
	public static final class Tx {
		int status = Status.STATUS_ACTIVE;
	}

	private static final ThreadLocal<Tx> CURRENT = new ThreadLocal<Tx>();

	/** @return the current thread's transaction, or null. */
	public static Tx current() {
		return CURRENT.get();
	}

	/** Takes the current thread's transaction off the thread. @return it, or null. */
	public static Tx suspend() {
		Tx tx = CURRENT.get();
		CURRENT.remove();
		return tx;
	}

	/** Puts a suspended transaction (or none) back on the current thread. */
	public static void resume(Tx tx) {
		CURRENT.set(tx);
	}

	public void begin() throws NotSupportedException {
		if (CURRENT.get() != null) {
			throw new NotSupportedException("A transaction is already associated with this thread");
		}
		CURRENT.set(new Tx());
	}

	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
			SystemException {
		Tx tx = suspend();
		if (tx == null) {
			throw new IllegalStateException("No transaction is associated with this thread");
		}
		if (tx.status == Status.STATUS_MARKED_ROLLBACK) {
			throw new RollbackException("The transaction was marked for rollback and is rolled back");
		}
	}

	public void rollback() {
		if (suspend() == null) {
			throw new IllegalStateException("No transaction is associated with this thread");
		}
	}

	public void setRollbackOnly() {
		Tx tx = CURRENT.get();
		if (tx == null) {
			throw new IllegalStateException("No transaction is associated with this thread");
		}
		tx.status = Status.STATUS_MARKED_ROLLBACK;
	}

	public int getStatus() {
		Tx tx = CURRENT.get();
		return tx == null ? Status.STATUS_NO_TRANSACTION : tx.status;
	}

	/** Nothing here times out. */
	public void setTransactionTimeout(int seconds) {
	}
}
