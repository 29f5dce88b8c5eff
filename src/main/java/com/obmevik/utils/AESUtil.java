/*
 * Encrypts strings to Base64 and decrypts them back with a fixed AES ECB transform, using the raw
 * UTF-8 bytes of the key string as the key. Both methods catch crypto and Base64 failures, log
 * them and return null. Only charset errors propagate to the caller. Text from encryptToString
 * decrypts with decryptToString under the same key.
 */
package com.obmevik.utils;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密工具类
 * <p>
 * AES/ECB/PKCS5Padding（对AES与PKCS7Padding相同），秘钥为key的UTF-8字节（32位MD5串即AES-256），
 * 密文为不换行的Base64字符串。
 */
public class AESUtil {

	private static final String TAG = "AESUtil";
	private static final String KEY_ALGORITHM = "AES";
	private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
	private static final String CHARSET = "UTF-8";

	/**
	 * 加密
	 *
	 * @param src 明文
	 * @param key 秘钥（长度须为16、24或32字节）
	 * @return Base64密文；加密失败（如秘钥长度不对）时返回null
	 */
	public static String encryptToString(String src, String key) throws UnsupportedEncodingException {
		// Encoding happens before the try, so a null src or key throws NullPointerException
		// instead of returning null.
		byte[] data = src.getBytes(CHARSET);
		byte[] keyBytes = key.getBytes(CHARSET);
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, KEY_ALGORITHM));
			// NO_WRAP keeps the ciphertext on one line; decoding with DEFAULT still accepts it.
			return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "加密错误", e);
			return null;
		}
	}

	/**
	 * 解密
	 *
	 * @param src Base64密文
	 * @param key 秘钥（长度须为16、24或32字节）
	 * @return 明文；密文或秘钥不对时返回null
	 */
	public static String decryptToString(String src, String key) throws UnsupportedEncodingException {
		byte[] keyBytes = key.getBytes(CHARSET);
		try {
			// Decoding sits inside the try, so malformed Base64 is logged and yields null rather
			// than an exception.
			byte[] data = Base64.decode(src, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, KEY_ALGORITHM));
			return new String(cipher.doFinal(data), CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw e;
		} catch (Exception e) {
			Log.e(TAG, "解密错误", e);
			return null;
		}
	}
}
