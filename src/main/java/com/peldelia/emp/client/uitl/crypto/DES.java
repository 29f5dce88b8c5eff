/*
 * Symmetric encryption with DES in ECB mode and PKCS5 padding. Both directions build the key from
 * the given string and a fresh Cipher on every call. Any failure, including a null key, is logged
 * and returned as null.
 */
package com.peldelia.emp.client.uitl.crypto;

import com.peldelia.emp.client.debug.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES extends SymmetricEncryption {
	public final static String KEY_ALGORITHM = "DES";
	public final static String CIPHER_ALGORITHM = "DES/ECB/PKCS5Padding";
	private static final String CLASS_NAME = DES.class.getName();

	@Override
	public byte[] encryptByteToByte(byte[] datasource, String encryptKey) {
		byte[] returnValue = null;
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(encryptKey));
			// Padding always adds 1 to 8 bytes, so 5 bytes encrypt to 8 and 8 bytes encrypt to 16.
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
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, getKey(decryptKey));
			returnValue = cipher.doFinal(datasource);
		} catch (Exception e) {
			Log.e(CLASS_NAME, "解密错误", e);
		}
		return returnValue;
	}

	// 取密钥串的前8个字节作为 DES 密钥
	private static SecretKey getKey(String key) throws Exception {
		// Only the first 8 bytes of the key string's default-charset encoding are used; a key
		// shorter than 8 bytes throws InvalidKeyException, which the callers turn into null.
		DESKeySpec spec = new DESKeySpec(key.getBytes());
		return SecretKeyFactory.getInstance(KEY_ALGORITHM).generateSecret(spec);
	}
}
