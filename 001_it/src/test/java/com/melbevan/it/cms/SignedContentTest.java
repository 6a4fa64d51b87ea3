/*
 * Checks SignedContent in both the encapsulated and the detached form, signing a fixed content
 * file with the signer key and certificate and also reading signatures made by the openssl tool.
 * openssl must verify messages made here under SHA-1 and MD5. decode plus validate must accept
 * them with the right certificate, and must reject another certificate, changed content or a
 * changed signature byte. The lower-level ContentInfo and SignedData types must re-encode a
 * decoded SignedData to the same bytes and print its fields.
 */
package com.melbevan.it.cms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melbevan.it.asn.cms.ContentInfo;
import com.melbevan.it.asn.cms.SignedData;
import com.ibm.asn1.BERDecoder;
import com.ibm.asn1.DEREncoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.Test;

public class SignedContentTest {
	private final byte[] content;
	private final X509Certificate cert;
	private final PrivateKey key;

	public SignedContentTest() throws Exception {
		content = TestData.bytes("content.txt");
		cert = TestData.cert("signer");
		key = TestData.key("signer");
	}

	private byte[] sign(int type, SignAlgorithm algorithm) throws Exception {
		SignedContent signed = new SignedContent(type);
		signed.setEntity(content);
		signed.sign(cert, key, algorithm);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		signed.encode(out);
		return out.toByteArray();
	}

	/**
	 * detachedContent is set only for detached signatures, whose message bytes hold no content.
	 * Passing null keeps whatever content was decoded from the message.
	 */
	private static SignedContent decode(byte[] der, int type, byte[] detachedContent) throws Exception {
		SignedContent signed = new SignedContent(type);
		signed.decode(new ByteArrayInputStream(der));
		if (detachedContent != null) {
			signed.setEntity(detachedContent);
		}
		return signed;
	}

	/**
	 * Passes only when validate throws SigningException; any other exception escapes and errors
	 * the test.
	 */
	private static void assertInvalid(SignedContent signed, X509Certificate cert) {
		try {
			signed.validate(cert);
			fail("validated");
		} catch (SigningException expected) {
		}
	}

	@Test
	public void opensslVerifiesEncapsulatedAndDetachedSignatures() throws Exception {
		String ca = TestData.file("signer.crt", TestData.bytes("signer.crt"));
		String data = TestData.file("content.txt", content);
		for (SignAlgorithm algorithm : new SignAlgorithm[] {SignAlgorithm.SHA1, SignAlgorithm.MD5}) {
			String encapsulated = TestData.file("enc.p7m", sign(SignedContent.PKCS7_MIME, algorithm));
			assertArrayEquals(content, TestData.openssl("cms", "-verify", "-inform", "DER", "-in", encapsulated,
				"-CAfile", ca));
			String detached = TestData.file("det.p7s", sign(SignedContent.PKCS7_SIGNATURE, algorithm));
			// For the detached form openssl gets the content as a separate file. -binary stops
			// line-ending conversion, so openssl verifies exactly the bytes that were signed.
			TestData.openssl("cms", "-verify", "-inform", "DER", "-in", detached, "-content", data, "-binary",
				"-CAfile", ca);
		}
	}

	@Test
	public void validatesOwnSignaturesAndRejectsChanges() throws Exception {
		byte[] encapsulated = sign(SignedContent.PKCS7_MIME, SignAlgorithm.SHA1);
		SignedContent decoded = decode(encapsulated, SignedContent.PKCS7_MIME, null);
		assertArrayEquals(content, decoded.getEntity());
		decoded.validate(cert);
		assertInvalid(decoded, TestData.cert("other"));

		byte[] detached = sign(SignedContent.PKCS7_SIGNATURE, SignAlgorithm.MD5);
		decode(detached, SignedContent.PKCS7_SIGNATURE, content).validate(cert);
		byte[] altered = content.clone();
		// Flipping the low bit of the first content byte changes the content digest, so the
		// detached signature no longer matches.
		altered[0] ^= 1;
		assertInvalid(decode(detached, SignedContent.PKCS7_SIGNATURE, altered), cert);

		// the RSA signature is the last thing in the message
		byte[] badSignature = detached.clone();
		// Flipping one bit there leaves the message decodable but makes the signature value wrong.
		badSignature[badSignature.length - 1] ^= 1;
		assertInvalid(decode(badSignature, SignedContent.PKCS7_SIGNATURE, content), cert);
	}

	@Test
	public void validatesOpensslSignature() throws Exception {
		// BER from openssl -stream: indefinite lengths, content in constructed octet strings
		SignedContent decoded = decode(TestData.bytes("openssl-signed.p7m"), SignedContent.PKCS7_MIME, null);
		assertArrayEquals(content, decoded.getEntity());
		decoded.validate(cert);
		byte[] altered = content.clone();
		altered[3] ^= 1;
		// Replacing the entity after decoding makes validate check the signature against the new
		// bytes.
		decoded.setEntity(altered);
		assertInvalid(decoded, cert);
	}

	@Test
	public void readsAndWritesSignerNamedByKeyIdentifier() throws Exception {
		// openssl cms -sign -keyid: the signer is its subjectKeyIdentifier, [0] IMPLICIT
		byte[] der = TestData.bytes("openssl-signed-keyid.p7m");
		decode(der, SignedContent.PKCS7_MIME, null).validate(cert);
		ContentInfo info = new ContentInfo();
		info.decode(new BERDecoder(der));
		SignedData data = new SignedData();
		// The inner SignedData is read from info.content, the raw element that ContentInfo keeps.
		data.decode(info.content.getDecoder());
		DEREncoder encoder = new DEREncoder();
		data.encode(encoder);
		encoder.finish();
		// Only the slice from begin, length bytes long, is the SignedData element, so that range
		// is what the DER re-encoding must equal byte for byte.
		assertArrayEquals(Arrays.copyOfRange(info.content.data, info.content.begin, info.content.begin + info.content.length),
			encoder.toByteArray());
	}

	@Test
	public void printsDecodedStructure() throws Exception {
		ContentInfo info = new ContentInfo();
		info.decode(new BERDecoder(TestData.bytes("openssl-signed.p7m")));
		assertTrue(info.toString(), info.toString().contains("contentType = ID_SIGNEDDATA (1.2.840.113549.1.7.2)"));
		SignedData data = new SignedData();
		data.decode(info.content.getDecoder());
		String text = data.toString();
		// Each fragment checks the printed form of one nested field, including an OID printed as
		// its name followed by the dotted number.
		for (String part : new String[] {"serialNumber = 4660", "attrType = ID_MESSAGEDIGEST", "utcTime = ",
				"algorithm = SHA_1 (1.3.14.3.2.26)", "eContent = 48656C6C6F20434D53"}) {
			assertTrue(part + " in\n" + text, text.contains(part));
		}
	}
}
