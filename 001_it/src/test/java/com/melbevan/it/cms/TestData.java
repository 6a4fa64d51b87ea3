package com.melbevan.it.cms;

import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Test certificates, keys and messages under src/test/resources/cms, and a runner for the
 * openssl command (tests that need it are skipped where it is not installed).
 */
public final class TestData {
	private TestData() {}

	public static byte[] bytes(String name) throws IOException {
		try (InputStream in = TestData.class.getResourceAsStream("/cms/" + name)) {
			return in.readAllBytes();
		}
	}

	public static X509Certificate cert(String name) throws Exception {
		try (InputStream in = TestData.class.getResourceAsStream("/cms/" + name + ".crt")) {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	public static PrivateKey key(String name) throws Exception {
		String pem = new String(bytes(name + ".key"), StandardCharsets.US_ASCII);
		// The regex strips the BEGIN and END armour lines, and the MIME decoder skips the line
		// breaks left between the base64 lines.
		byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[^-]+-----", ""));
		// The .key file must hold an unencrypted PKCS#8 RSA key; a key in any other encoding fails
		// here.
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}

	/** Path of a resource copied to a temporary file, for openssl. */
	public static String file(String name, byte[] data) throws IOException {
		// The name becomes the file suffix, so an extension in it is kept for openssl.
		File f = File.createTempFile("cms", name);
		f.deleteOnExit();
		Files.write(f.toPath(), data);
		return f.getPath();
	}

	/** Runs openssl with the arguments; returns standard output, or fails with its error text. */
	public static byte[] openssl(String... args) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add("openssl");
		cmd.addAll(Arrays.asList(args));
		Process p;
		try {
			p = new ProcessBuilder(cmd).redirectErrorStream(false).start();
		} catch (IOException notInstalled) {
			// A failed assumption marks the test as skipped instead of failed; the return only
			// satisfies the compiler.
			assumeTrue("openssl is not installed", false);
			return null;
		}
		// Closing stdin gives openssl end of input at once, so a command that reads stdin does not
		// wait.
		p.getOutputStream().close();
		byte[] out = p.getInputStream().readAllBytes();
		String err = new String(p.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new AssertionError("openssl " + String.join(" ", args) + " failed: " + err);
		}
		return out;
	}
}
