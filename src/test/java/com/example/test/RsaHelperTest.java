/*
 * Generates a fresh 1024-bit RSA key on each run and writes it in the XML key form that RsaHelper
 * reads. The public part goes to jiami as a string; the full key is written to a temporary file
 * whose path setAddress must receive before jiemi is called. The first test checks a round trip,
 * line wrapping, failures on text that is too long or corrupt, and 400 round trips spread over
 * four threads. The second test captures what text.main prints and checks it is "s=" followed by
 * base64 of 128 bytes.
 */
package com.example.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/** RsaHelper encrypts with an XML public key and decrypts with a private key file; text prints a sample. */
public class RsaHelperTest {

	/**
	 * BigInteger.toByteArray gives big-endian two's complement, so a value whose top bit is set
	 * gains a leading zero byte; it is encoded as is.
	 */
	private static String b64(BigInteger value) {
		return Base64.getEncoder().encodeToString(value.toByteArray());
	}

	@Test
	public void encryptsWithTheXmlPublicKeyAndDecryptsWithThePrivateKeyFile() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate();
		// This string has the opening tag and the public parts but no closing tag. The public key
		// string adds "</RSAKeyValue>" directly, while the file continues with the private parts
		// before closing.
		String modulus = "<RSAKeyValue><Modulus>" + b64(key.getModulus()) + "</Modulus><Exponent>" + b64(key.getPublicExponent()) + "</Exponent>";
		File privateKey = File.createTempFile("private", ".xml");
		Files.write(privateKey.toPath(), (modulus + "\n<P>" + b64(key.getPrimeP()) + "</P><Q>" + b64(key.getPrimeQ()) + "</Q><DP>"
				+ b64(key.getPrimeExponentP()) + "</DP><DQ>" + b64(key.getPrimeExponentQ()) + "</DQ><InverseQ>" + b64(key.getCrtCoefficient())
				+ "</InverseQ><D>" + b64(key.getPrivateExponent()) + "</D></RSAKeyValue>").getBytes(StandardCharsets.UTF_8));

		String secret = RsaHelper.jiami("2016年3月15日", modulus + "</RSAKeyValue>");
		// base64 as the JDK's old encoder wrote it: lines of 76 characters
		assertEquals(76, secret.indexOf('\n'));
		RsaHelper.setAddress(privateKey.getPath());
		assertEquals("2016年3月15日", RsaHelper.jiemi(secret));

		// a text too long for the key and a spoilt text fail: no empty or null text comes back
		assertThrows(Exception.class, () -> RsaHelper.jiami("北京市东城区东华门大街1号".repeat(4), modulus + "</RSAKeyValue>"));
		// 128 zero bytes are exactly one 1024-bit block (1024 / 8 = 128), yet not a valid
		// ciphertext.
		assertThrows(Exception.class, () -> RsaHelper.jiemi(RsaHelper.encode64(new byte[128])));
		// several threads at once: each gets its own text back
		ExecutorService threads = Executors.newFixedThreadPool(4);
		List<Future<String>> texts = new ArrayList<>();
		// Each task captures its own text, and the futures are read in submission order, so every
		// result is compared with its own input.
		for (int i = 0; i < 400; i++) {
			String plain = "房间" + i;
			texts.add(threads.submit(() -> RsaHelper.jiemi(RsaHelper.jiami(plain, modulus + "</RSAKeyValue>"))));
		}
		for (int i = 0; i < 400; i++) {
			assertEquals("房间" + i, texts.get(i).get());
		}
		threads.shutdown();
	}

	@Test
	public void textPrintsASample() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped for a UTF-8 buffer and restored in finally, even if main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			text.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String line = printed.toString("UTF-8").trim();
		assertTrue(line, line.startsWith("s="));
		// The MIME decoder skips line breaks, and 128 bytes is one block of a 1024-bit key.
		assertEquals(128, Base64.getMimeDecoder().decode(line.substring(2)).length);
	}
}
