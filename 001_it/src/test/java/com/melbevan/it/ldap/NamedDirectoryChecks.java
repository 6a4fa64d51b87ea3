/*
 * Checks that CDSLookup and FEDSLookup reach a directory by the host names built into them, so
 * these tests pass only when NamedDirectoryTest runs them with its hosts file and listeners in
 * place. findsJohnSmith is the shared step: it searches uid=jsmith for cn, expects exactly that
 * one entry, and closes the connection.
 */
package com.melbevan.it.ldap;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import javax.naming.directory.Attributes;

import org.junit.Test;

/**
 * Run by {@link NamedDirectoryTest} in a JVM whose hosts file points the directory names that
 * CDSLookup and FEDSLookup hold at 127.0.0.1 (not a *Test class: surefire leaves it alone).
 */
public class NamedDirectoryChecks {

    private static final String JSMITH = "uid=jsmith,ou=People,o=Ford,c=US";

    private static void findsJohnSmith(LDAPLookup lookup) throws Exception {
        lookup.setSearchCriteria("uid=jsmith");
        lookup.setAttributes(new String[] {"cn"});
        Map<String, Attributes> found = LDAPLookupTest.entries(lookup.search());
        // The lookup's URL is the assertion message, so a failure names the directory that
        // answered wrongly.
        assertEquals(lookup.getURL(), "[" + JSMITH + "]", found.keySet().toString());
        assertEquals("John Smith", found.get(JSMITH).get("cn").get());
        lookup.closeConnection();
    }

    @Test
    public void cdsAnonymousAndAsApplicationUser() throws Exception {
        findsJohnSmith(new CDSLookup());
        // The two-argument constructor binds as app1 with the same password as the application
        // user of LDAPLookupTest.
        CDSLookup asApp = new CDSLookup("app1", LDAPLookupTest.APP_PASSWORD);
        assertEquals("app1", asApp.getAppUserid());
        findsJohnSmith(asApp);
    }

    @Test
    public void fedsForDevQaAndProd() throws Exception {
        for (String env : new String[] {"dev", "qa", "prod"}) {
            // dev, qa and prod must each resolve to the one local directory.
            findsJohnSmith(new FEDSLookup(env, "app1", LDAPLookupTest.APP_PASSWORD));
        }
    }

    @Test
    public void fedsTakesEnvironmentFromSystemProperty() throws Exception {
        // The upper-case value QA is expected to select URL_QA; the property is never cleared, so
        // it stays set for the rest of this JVM.
        System.setProperty(FEDSLookup.ENVIRONMENT_SYSTEM_PROPERTY, "QA");
        FEDSLookup lookup = new FEDSLookup();
        assertEquals(FEDSLookup.URL_QA, lookup.getURL());
        findsJohnSmith(lookup);
    }
}
