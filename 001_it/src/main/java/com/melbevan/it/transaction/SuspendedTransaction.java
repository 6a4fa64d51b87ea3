package com.melbevan.it.transaction;

/**
 * This Interface has no methods.  It is used by Ubiquity clients as a practice
 * to notify the client as to what is a valid argument for the Ubiquity implementation
 * of <code>TransactionHelper.resume()</code>. 
 * 
 */
public interface SuspendedTransaction
{
}
