// Stand-in for the CORBA security credentials (org.omg.SecurityLevel2.Credentials) of the WebSphere server.
package org.omg.SecurityLevel2;

/**
 * Unlike the CORBA interface, this stub does not extend org.omg.CORBA.Object or IDLEntity.
 */
public interface Credentials extends CredentialsOperations {
}
