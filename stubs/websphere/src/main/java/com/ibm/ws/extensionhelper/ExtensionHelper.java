// Stand-in for WebSphere's ExtensionHelper, bound at JNDI services:websphere/ExtensionHelper.
package com.ibm.ws.extensionhelper;

/**
 * Hands out the server's transaction control.
 */
public class ExtensionHelper {

	private final TransactionControl transactionControl = new TransactionControl();

	public TransactionControl getTransactionControl() {
		return transactionControl;
	}
}
