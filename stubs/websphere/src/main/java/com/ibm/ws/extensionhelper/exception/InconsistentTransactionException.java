// Stand-in for WebSphere's InconsistentTransactionException (thrown by TransactionControl.postinvoke).
package com.ibm.ws.extensionhelper.exception;

public class InconsistentTransactionException extends Exception {

	public InconsistentTransactionException(String message) {
		super(message);
	}
}
