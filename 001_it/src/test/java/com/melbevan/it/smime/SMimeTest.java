/*
 * Round-trips S/MIME messages built with the library's part classes. Each is built, written out as
 * a MimeDocument, checked with the openssl command line where a signature or envelope is involved,
 * and parsed back. The parsed content must come back as the matching subclass, validate or
 * decrypt, and give back the original text. The tests also change a single byte to check that
 * signature validation fails, and they cover parts without headers, related multiparts and the
 * old-style content types. The certificate and key are the same "signer" pair throughout.
 */
package com.melbevan.it.smime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melbevan.it.cms.SignAlgorithm;
import com.melbevan.it.cms.SigningException;
import com.melbevan.it.cms.TestData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.activation.DataHandler;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.mail.util.SharedByteArrayInputStream;

import org.junit.Test;

public class SMimeTest {
	private static final String TEXT = "Hello S/MIME\nsecond line\n";
	/**
	 * Signed and enveloped content comes back with CRLF line ends, so after openssl or a parse
	 * round trip the text is compared with this form rather than TEXT.
	 */
	private static final String CANONICAL = "Hello S/MIME\r\nsecond line\r\n";
	private final X509Certificate cert;
	private final PrivateKey key;

	public SMimeTest() throws Exception {
		cert = TestData.cert("signer");
		key = TestData.key("signer");
	}

	private static MimeBodyPart text() throws Exception {
		MimeBodyPart part = new MimeBodyPart();
		part.setText(TEXT);
		return part;
	}

	private static byte[] document(Multipart multipart) throws Exception {
		MimeDocument doc = new MimeDocument();
		doc.setContent(multipart);
		return doc.toBytes();
	}

	private static Object parseContent(byte[] message) throws Exception {
		return new MimeDocument(new ByteArrayInputStream(message)).getContent();
	}

	/**
	 * Builds the argument list "smime -in <message file> <args...>" and decodes openssl's output
	 * as ASCII, so the callers can match the recovered content at its end.
	 */
	private static String openssl(byte[] message, String... args) throws Exception {
		String[] all = new String[args.length + 3];
		all[0] = "smime";
		all[1] = "-in";
		all[2] = TestData.file("msg.eml", message);
		System.arraycopy(args, 0, all, 3, args.length);
		return new String(TestData.openssl(all), StandardCharsets.US_ASCII);
	}

	@Test
	public void detachedSignatureIsVerifiedByOpensslAndValidatedWhenParsed() throws Exception {
		String ca = TestData.file("signer.crt", TestData.bytes("signer.crt"));
		// Each digest is tested on its own freshly signed part, so one algorithm's signature
		// cannot mask a failure of the other.
		for (SignAlgorithm algorithm : new SignAlgorithm[] {SignAlgorithm.SHA1, SignAlgorithm.MD5}) {
			SignedMultipart signed = new SignedMultipart(text());
			signed.sign(cert, key, algorithm);
			byte[] message = document(signed);
			assertTrue(openssl(message, "-verify", "-CAfile", ca).endsWith(CANONICAL));

			Object parsed = parseContent(message);
			assertTrue(parsed.getClass().getName(), parsed instanceof SignedMultipart);
			SignedMultipart back = (SignedMultipart) parsed;
			assertTrue(MimeUtils.isMultipart(back.getContentType()));
			assertTrue(MimeUtils.isSignature(back.getSignature().getContentType()));
			// Expected to throw SigningException when the content no longer matches the signature;
			// returning normally is the pass case.
			back.validate(cert);
		}

		SignedMultipart signed = new SignedMultipart(text());
		// Signs without naming an algorithm, so the tamper check below runs with the library's
		// default digest.
		signed.sign(cert, key);
		byte[] altered = document(signed);
		String s = new String(altered, StandardCharsets.US_ASCII);
		// US_ASCII decoding maps each byte to exactly one char, so the string index is also the
		// byte offset; "second" becomes "Second" inside the signed part.
		altered[s.indexOf("second line")] = 'S';
		try {
			((SignedMultipart) parseContent(altered)).validate(cert);
			fail("validated a changed part");
		} catch (SigningException expected) {
		}
	}

	@Test
	public void signedMultipartEntityValidatesWhenParsed() throws Exception {
		MimeBodyPart binary = new MimeBodyPart();
		// The byte 0xff cannot appear in 7-bit text, so the binary part forces a transfer encoding
		// inside the signed entity.
		binary.setDataHandler(new DataHandler(new ByteArrayDataSource(new byte[] {0, 1, 2, (byte) 0xff}, "application/octet-stream")));
		MimeMultipart mixed = new MimeMultipart();
		mixed.addBodyPart(text());
		mixed.addBodyPart(binary);
		MimeBodyPart entity = new MimeBodyPart();
		entity.setContent(mixed);
		SignedMultipart signed = new SignedMultipart(entity);
		signed.sign(cert, key);
		byte[] message = document(signed);
		((SignedMultipart) parseContent(message)).validate(cert);

		// The text part is the first part of the mixed entity, so this change lands inside the
		// signed multipart and must break validation.
		message[new String(message, StandardCharsets.US_ASCII).indexOf("second line")] = 'S';
		try {
			((SignedMultipart) parseContent(message)).validate(cert);
			fail("validated a changed multipart");
		} catch (SigningException expected) {
		}
	}

	@Test
	public void opaqueSignatureParsesBackToItsEntity() throws Exception {
		SignedBodyPart signed = new SignedBodyPart(text());
		signed.sign(cert, key);
		byte[] message = new MimeDocument(signed).toBytes();
		// The signer certificate is passed as the CA file, so openssl accepts the signature
		// without any other chain.
		assertTrue(openssl(message, "-verify", "-CAfile", TestData.file("ca.crt", TestData.bytes("signer.crt")))
			.endsWith(CANONICAL));

		// The parser is expected to pick the subclass from the content type, so an opaque
		// signature comes back as a SignedBodyPart.
		MimeBodyPart parsed = MimeUtils.createMimeBodyPart(new ByteArrayInputStream(message));
		assertTrue(MimeUtils.isSigned(parsed.getContentType()));
		assertTrue(parsed.getClass().getName(), parsed instanceof SignedBodyPart);
		((SignedBodyPart) parsed).validate(cert);
		MimeBodyPart entity = ((SignedBodyPart) parsed).getEntity();
		assertTrue(entity.isMimeType("text/plain"));
		assertEquals(CANONICAL, entity.getContent());
	}

	@Test
	public void envelopedPartDecrypts() throws Exception {
		EnvelopedBodyPart enveloped = new EnvelopedBodyPart(text());
		enveloped.encrypt(cert);
		byte[] message = new MimeDocument(enveloped).toBytes();
		// openssl decrypts with the signer certificate and key, the same pair that encrypt used as
		// recipient.
		assertTrue(openssl(message, "-decrypt", "-recip", TestData.file("r.crt", TestData.bytes("signer.crt")),
			"-inkey", TestData.file("r.key", TestData.bytes("signer.key"))).endsWith(CANONICAL));

		MimeBodyPart parsed = MimeUtils.createMimeBodyPart(new ByteArrayInputStream(message));
		assertTrue(MimeUtils.isEnveloped(parsed.getContentType()));
		MimeBodyPart decrypted = ((EnvelopedBodyPart) parsed).decrypt(key);
		assertTrue(decrypted.isMimeType("text/plain"));
		assertEquals(CANONICAL, decrypted.getContent());
	}

	@Test
	public void partWithoutContentHeadersTakesTheMimeDefaults() throws Exception {
		// The only part has an empty header block: the boundary line is followed straight by a
		// blank line.
		byte[] message = "Content-Type: multipart/mixed; boundary=b\r\n\r\n--b\r\n\r\nplain\r\n--b--\r\n"
			.getBytes(StandardCharsets.US_ASCII);
		// A plain stream gives the parts as headers and bytes, a shared stream gives them as streams.
		for (InputStream in : new InputStream[] {new ByteArrayInputStream(message), new SharedByteArrayInputStream(message)}) {
			MimeBodyPart part = (MimeBodyPart) ((Multipart) new MimeDocument(in).getContent()).getBodyPart(0);
			assertEquals("plain", part.getContent());
			// A part with no transfer encoding header is not quoted-printable, so there are no
			// original quoted-printable bytes to return.
			assertEquals(0, MimeUtils.getOriginalQuotedPrintableBytes(part).length);
		}
		// A stream that starts with a blank line has no headers, so the MIME default encoding
		// "7bit" is reported.
		assertEquals("7bit", MimeUtils.getContentTransferEncoding(new ByteArrayInputStream("\r\nplain".getBytes(StandardCharsets.US_ASCII))));
	}

	@Test
	public void relatedMultipartAndOldStyleContentTypes() throws Exception {
		MimeBodyPart second = new MimeBodyPart();
		second.setText("second part");
		RelatedMultipart related = new RelatedMultipart(text());
		related.addBodyPart(second);
		Object parsed = parseContent(document(related));
		assertTrue(parsed.getClass().getName(), parsed instanceof RelatedMultipart);
		// The type parameter is taken from the root part's text/plain type and written on a folded
		// header line.
		assertTrue(((RelatedMultipart) parsed).getContentType().startsWith("multipart/related;\r\n\ttype=\"text/plain\""));
		assertEquals(TEXT, ((RelatedMultipart) parsed).getEntity().getContent());

		SignedMultipart multipart = new SignedMultipart(text());
		SignedBodyPart opaque = new SignedBodyPart(text());
		EnvelopedBodyPart enveloped = new EnvelopedBodyPart(text());
		// Runs true then false on the same objects, so the setter must switch the prefixes in both
		// directions, not just away from the default.
		for (boolean old : new boolean[] {true, false}) {
			multipart.setOldStyle(old);
			opaque.setOldStyle(old);
			enveloped.setOldStyle(old);
			String prefix = old ? "application/x-pkcs7-" : "application/pkcs7-";
			assertTrue(multipart.getSignature().getContentType().startsWith(prefix + "signature"));
			assertTrue(opaque.getContentType().startsWith(prefix + "mime"));
			assertTrue(enveloped.getContentType().startsWith(prefix + "mime"));
		}
	}
}
