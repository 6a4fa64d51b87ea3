/*
 * Checks EnvelopedContent against the openssl command-line tool in both directions. Envelopes made
 * here for the signer certificate, with triple DES and three RC2 key sizes, must decrypt under
 * openssl. They must also decrypt through decode plus decrypt, with algorithm and key size kept
 * across the round trip. Envelopes made by openssl must decrypt here with the signer key and fail
 * with EnvelopingException under the other key.
 */
package com.melbevan.it.cms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class EnvelopedContentTest {
	private final byte[] content;
	private final X509Certificate cert;

	public EnvelopedContentTest() throws Exception {
		content = TestData.bytes("content.txt");
		cert = TestData.cert("signer");
	}

	private static EnvelopedContent decode(byte[] der) throws Exception {
		EnvelopedContent enveloped = new EnvelopedContent();
		enveloped.decode(new ByteArrayInputStream(der));
		return enveloped;
	}

	@Test
	public void opensslDecryptsOwnEnvelopes() throws Exception {
		String recip = TestData.file("signer.crt", TestData.bytes("signer.crt"));
		String key = TestData.file("signer.key", TestData.bytes("signer.key"));
		// RC2 is given an effective key size of 40, 64 or 128 bits, while triple DES takes none.
		Algorithm[] algorithms = {new Algorithm(Algorithm.TRIPLE_DES), new Algorithm(Algorithm.RC2, 40),
			new Algorithm(Algorithm.RC2, 64), new Algorithm(Algorithm.RC2, 128)};
		for (Algorithm algorithm : algorithms) {
			EnvelopedContent enveloped = new EnvelopedContent();
			enveloped.setEntity(content);
			enveloped.encrypt(cert, algorithm);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			enveloped.encode(out);
			// OpenSSL 3 keeps RC2 in its legacy provider
			assertArrayEquals(algorithm.toString(), content, TestData.openssl("cms", "-decrypt", "-provider", "legacy",
				"-provider", "default", "-inform", "DER", "-in", TestData.file("env.p7m", out.toByteArray()),
				"-recip", recip, "-inkey", key));

			// Decoding the same bytes checks that the algorithm type and key size come back equal
			// to what encrypt was given.
			EnvelopedContent decoded = decode(out.toByteArray());
			assertEquals(algorithm.getType(), decoded.getAlgorithm().getType());
			assertEquals(algorithm.getKeySize(), decoded.getAlgorithm().getKeySize());
			assertArrayEquals(content, decoded.decrypt(TestData.key("signer")));
		}
	}

	@Test
	public void decryptsOpensslEnvelopes() throws Exception {
		// Each fixture name is paired with its expected key size in bits, and triple DES reports
		// 168.
		String[][] made = {{"openssl-des3.p7m", "168"}, {"openssl-rc2-40.p7m", "40"}, {"openssl-rc2-128.p7m", "128"},
			{"openssl-des3-keyid.p7m", "168"}};
		for (String[] m : made) {
			EnvelopedContent decoded = decode(TestData.bytes(m[0]));
			assertEquals(m[0], Integer.parseInt(m[1]), decoded.getAlgorithm().getKeySize());
			assertArrayEquals(m[0], content, decoded.decrypt(TestData.key("signer")));
		}
		try {
			decode(TestData.bytes("openssl-des3.p7m")).decrypt(TestData.key("other"));
			fail("decrypted with another key");
		} catch (EnvelopingException expected) {
		}
	}
}
