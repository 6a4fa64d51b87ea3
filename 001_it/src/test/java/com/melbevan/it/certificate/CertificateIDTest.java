/*
 * Checks that certificate identifiers name the signer certificate by issuer and serial number. The
 * identifiers come from an enveloped message's recipient and from a decoded signed message's
 * signer, and each must match the signer certificate and not the other test certificate. Further
 * tests check that KeyStoreManager finds a certificate and its alias by such an identifier, and
 * throws CertificateException once the entry is gone. The last test checks that
 * CertUtils.thumbPrintStr gives the expected SHA-256 fingerprint.
 */
package com.melbevan.it.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melbevan.it.cms.EnvelopedContent;
import com.melbevan.it.cms.SignedContent;
import com.melbevan.it.cms.TestData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class CertificateIDTest {
	private final X509Certificate signer;
	private final X509Certificate other;

	public CertificateIDTest() throws Exception {
		signer = TestData.cert("signer");
		other = TestData.cert("other");
	}

	private void assertNamesSigner(CertificateID id) throws Exception {
		assertEquals("CN=Test Signer, O=Security Test, C=US", id.getIssuerDN());
		assertEquals(BigInteger.valueOf(4660), id.getSerialNumber());
		assertTrue(id.isMatch(signer));
		assertFalse(id.isMatch(other));
	}

	/**
	 * Encrypting to the signer certificate makes it the only recipient, so the returned identifier
	 * should name it.
	 */
	private CertificateID recipientId() throws Exception {
		EnvelopedContent enveloped = new EnvelopedContent();
		enveloped.setEntity(new byte[] {1, 2, 3});
		enveloped.encrypt(signer, new com.melbevan.it.cms.Algorithm(com.melbevan.it.cms.Algorithm.TRIPLE_DES));
		return enveloped.getRecipientInfo();
	}

	@Test
	public void recipientAndSignerIdsNameTheCertificate() throws Exception {
		assertNamesSigner(recipientId());

		SignedContent signed = new SignedContent(SignedContent.PKCS7_MIME);
		signed.setEntity(new byte[] {1, 2, 3});
		signed.sign(signer, TestData.key("signer"));
		// The signed message is encoded and decoded again, so the signer identifier comes from
		// parsed bytes and not from the object that signed.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		signed.encode(out);
		SignedContent decoded = new SignedContent(SignedContent.PKCS7_MIME);
		decoded.decode(new ByteArrayInputStream(out.toByteArray()));
		assertNamesSigner(decoded.getSignerInfo());
	}

	@Test
	public void keyStoreManagerFindsTheCertificateById() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		// Calling load with null arguments creates an empty key store to fill in memory.
		store.load(null, null);
		store.setCertificateEntry("other", other);
		store.setCertificateEntry("signer", signer);
		CertificateID id = recipientId();
		KeyStoreManager manager = new KeyStoreManager(store);
		assertEquals(signer, manager.getCertificate(id));
		assertEquals("signer", manager.getAlias(id));

		// With the signer entry removed only the other certificate remains, so a lookup by the
		// same identifier must throw.
		store.deleteEntry("signer");
		try {
			manager.getCertificate(id);
			fail("found a certificate that is not there");
		} catch (CertificateException expected) {
		}
	}

	@Test
	public void thumbPrintIsTheDigestTheSignatureAlgorithmNames() {
		// openssl x509 -in signer.crt -noout -fingerprint -sha256 (the certificate is sha256WithRSAEncryption)
		assertEquals("E8E97998AF300FE16D00677A2004499580D9C7680EA369D5191DED329EED8C52", CertUtils.thumbPrintStr(signer));
	}
}
