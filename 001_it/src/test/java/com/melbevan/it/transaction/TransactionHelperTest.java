/*
 * Tests suspend and resume against the UserTransaction and the ExtensionHelper found through JNDI.
 * A handle from suspend must be resumed once, and only while no other transaction is active. Every
 * transaction begun here is rolled back in a finally block.
 */
package com.melbevan.it.transaction;

import static org.junit.Assert.*;

import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.junit.Test;

public class TransactionHelperTest {

    private static UserTransaction userTransaction() throws Exception {
        return (UserTransaction) new InitialContext().lookup("java:comp/UserTransaction");
    }

    @Test
    public void suspendSetsTheTransactionAsideAndResumePutsItBack() throws Exception {
        UserTransaction ut = userTransaction();
        ut.begin();
        try {
            // Suspending detaches the active transaction from the thread, so the UserTransaction
            // reports no transaction until resume.
            SuspendedTransaction tx = TransactionHelper.suspend();
            assertEquals(Status.STATUS_NO_TRANSACTION, ut.getStatus());
            TransactionHelper.resume(tx);
            assertEquals(Status.STATUS_ACTIVE, ut.getStatus());
        } finally {
            ut.rollback();
        }
    }

    @Test
    public void resumeFailsForAHandleTakenBackOrATransactionLeftOpen() throws Exception {
        // Suspending with no transaction active still returns a handle; resuming it twice is
        // refused because the handle was already taken back.
        SuspendedTransaction tx = TransactionHelper.suspend();
        TransactionHelper.resume(tx);
        try {
            TransactionHelper.resume(tx);
            fail();
        } catch (TransactionRuntimeException e) {
            assertTrue(e.getMessage().startsWith("Invalid transaction object"));
        }

        UserTransaction ut = userTransaction();
        tx = TransactionHelper.suspend();
        // A transaction begun after the handle was taken makes the thread state differ from the
        // state at suspend, so resume reports the handle as inconsistent.
        ut.begin();
        try {
            TransactionHelper.resume(tx);
            fail();
        } catch (TransactionRuntimeException e) {
            assertTrue(e.getMessage().startsWith("Inconsistent transaction object"));
        } finally {
            ut.rollback();
        }
    }

    @Test
    public void suspendWithoutExtensionHelperFails() throws Exception {
        InitialContext ctx = new InitialContext();
        Object helper = ctx.lookup("services:websphere/ExtensionHelper");
        ctx.unbind("services:websphere/ExtensionHelper");
        try {
            TransactionHelper.suspend();
            fail();
        } catch (TransactionRuntimeException e) {
            assertEquals("Could not find ExtHelper.", e.getMessage());
        } finally {
            // Rebinding in finally restores the helper for the other tests even when the assertion
            // fails.
            ctx.rebind("services:websphere/ExtensionHelper", helper);
        }
    }
}
