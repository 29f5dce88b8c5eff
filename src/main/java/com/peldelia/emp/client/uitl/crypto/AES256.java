/*
 * Supplies the two byte-level hooks of SymmetricEncryption using AES/ECB/PKCS7Padding, so the base
 * class's string and Base64 wrappers all run through them; each call builds a new key and cipher.
 */
package com.peldelia.emp.client.uitl.crypto;

import com.peldelia.emp.client.debug.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES256 extends SymmetricEncryption {
	public final static String KEY_ALGORITHM = "AES";
	public final static String CIPHER_ALGORITHM = "AES/ECB/PKCS7Padding";
	private static final String CLASS_NAME = AES256.class.getName();

	@Override
	public byte[] encryptByteToByte(byte[] datasource, String encryptKey) {
		byte[] returnValue = null;
		try {
			// Key bytes come from the default charset, and their count sets the AES size: 16, 24
			// or 32, e.g. 32 ASCII characters give AES-256; other lengths throw, are logged, and
			// null is returned.
			SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(),
					KEY_ALGORITHM);
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			returnValue = cipher.doFinal(datasource);
		} catch (Exception e) {
			Log.e(CLASS_NAME, "加密错误", e);
		}
		return returnValue;
	}

	@Override
	public byte[] decryptByteToByte(byte[] datasource, String decryptKey) {
		byte[] returnValue = null;
		try {
			SecretKeySpec key = new SecretKeySpec(decryptKey.getBytes(),
					KEY_ALGORITHM);
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key);
			returnValue = cipher.doFinal(datasource);
		} catch (Exception e) {
			Log.e(CLASS_NAME, "加密错误", e);
		}
		return returnValue;
	}

}
