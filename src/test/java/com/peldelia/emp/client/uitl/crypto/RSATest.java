package com.peldelia.emp.client.uitl.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSATest {

	@Test
	public void textLongerThanOneBlockComesBackThroughTheHexPublicKey() throws Exception {
		RSA rsa = new RSA();
		assertTrue(rsa.generateKeys());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			sb.append("密钥").append(i);
		}
		String text = sb.toString();
		// The text is over two 117-byte blocks, so encryptByPublicKey has to split it and
		// decryptByPrivateKey has to join it again.
		assertTrue(text.getBytes("UTF-8").length > 117 * 2);
		// the modulus and exponent as the handshake sends them, in hex
		String sealed = RSA.encryptByPublicKey(text, rsa.getPubModulus(), rsa.getPubExponent(), "utf8");
		assertEquals(text, rsa.decryptByPrivateKey(sealed, "utf8"));
		// A ten-character text fits in one block.
		assertEquals(text.substring(0, 10), rsa.decryptByPrivateKey(rsa.encryptByPublicKey(text.substring(0, 10), "utf8"), "utf8"));
	}
}
