package com.melbevan.it.asn.smime;

import com.ibm.asn1.ASN1OID;
import com.ibm.asn1.ASN1Type;

/**
 * S/MIME OID constants; each type implementing SMIME can refer to them by bare name.
 */
public interface SMIME
	extends ASN1Type
{
	/**
	 * The first argument is the name print shows, followed by the dotted number in parentheses.
	 */
	ASN1OID SMIMECAPABILITIES = new ASN1OID("SMIMECAPABILITIES", "1.2.840.113549.1.9.15");
	ASN1OID MD5WITHRSAENCRYPTION = new ASN1OID("MD5WITHRSAENCRYPTION", "1.2.840.113549.1.1.4");
	ASN1OID SHA_1WITHRSAENCRYPTION = new ASN1OID("SHA_1WITHRSAENCRYPTION", "1.2.840.113549.1.1.5");
}
