package com.peldelia.emp.client.uitl.crypto;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.Base64Utils;

/**
 * 对称加密抽象类
 */
public abstract class SymmetricEncryption {
	private static final String CLASS_NAME = SymmetricEncryption.class
			.getName();

	/**
	 * 加密
	 * 
	 * @param dataSource
	 *            源字节数组
	 * @param encryptKey
	 *            加密密钥
	 * @return 加密后字节
	 */
	public abstract byte[] encryptByteToByte(byte[] dataSource,
			String encryptKey);

	/**
	 * 加密 , 返回的byte[] base64 encode后 返回String
	 * 
	 * @param dataSource
	 *            源字节数组
	 * @param encryptKey
	 *            加密密钥
	 * @return 加密后字符串
	 */
	public String encryptByteToString(byte[] dataSource, String encryptKey) {
		// Every wrapper here catches its own failures and returns null instead of throwing. Text
		// is taken and returned as UTF-8, and ciphertext strings are Base64.
		try {
			byte[] temp = encryptByteToByte(dataSource, encryptKey);
			return Base64Utils.encode(temp);
		} catch (Exception e) {
			Log.e(CLASS_NAME, "加密错误", e);
		}
		return null;
	}

	/**
	 * 加密 以utf8为编码方式取字符串的字节开始加密
	 * 
	 * @param src
	 *            源字符串
	 * @param encryptKey
	 *            加密密钥
	 * @return 加密后字节
	 */
	public byte[] encryptStringToByte(String src, String encryptKey) {
		try {
			byte[] dataSource = src.getBytes("utf8");
			return encryptByteToByte(dataSource, encryptKey);
		} catch (Exception e) {
			Log.e(CLASS_NAME, "加密错误", e);
		}
		return null;
	}

	/**
	 * 加密 以utf8为编码方式取字符串的字节开始加密 ，返回的byte[] base64 encode后 返回String
	 * 
	 * @param src
	 *            源字符串
	 * @param encryptKey
	 *            加密密钥
	 * @return 加密后字符串
	 */
	public String encryptStringToString(String src, String encryptKey) {
		try {
			byte[] dataSource = src.getBytes("utf8");
			byte[] temp = encryptByteToByte(dataSource, encryptKey);
			return Base64Utils.encode(temp);
		} catch (Exception e) {
			Log.e(CLASS_NAME, "加密错误", e);
		}
		return null;
	}

	/**
	 * 解密
	 * 
	 * @param dataSource
	 *            密文
	 * @param decryptKey
	 *            解密密钥
	 * @return 解密后字节
	 */
	public abstract byte[] decryptByteToByte(byte[] dataSource,
			String decryptKey);

	/**
	 * 解密
	 * 
	 * @param datasource
	 *            密文
	 * @param decryptKey
	 *            解密密钥
	 * @return 解密后 utf8格式字符串
	 */
	public String decryptByteToString(byte[] datasource, String decryptKey) {
		try {
			byte[] temp = decryptByteToByte(datasource, decryptKey);
			// A null from decryptByteToByte makes this constructor throw, so a failed decryption
			// comes back as null, not as text.
			return new String(temp, "utf8");
		} catch (Exception e) {
			Log.e(CLASS_NAME, "解密错误", e);
		}
		return null;
	}

	public byte[] decryptStringToByte(String decryptString, String decryptKey) {
		try {
			// Takes the same input form as decryptStringToString, but returns the plaintext bytes
			// without UTF-8 decoding.
			byte[] data = Base64Utils.decodeToBytes(decryptString);
			return decryptByteToByte(data, decryptKey);
		} catch (Exception e) {
			Log.e(CLASS_NAME, "解密错误", e);
		}
		return null;
	}

	/**
	 * 解密
	 * 
	 * @param decryptString
	 *            base64编码的解密字串
	 * @param decryptKey
	 *            解密密钥
	 * @return 解密后 utf8格式字符串
	 */
	public String decryptStringToString(String decryptString, String decryptKey) {
		try {
			// Expects the Base64 text made by encryptStringToString with the same key, and
			// reverses that call.
			byte[] temp = Base64Utils.decodeToBytes(decryptString);
			return decryptByteToString(temp, decryptKey);
		} catch (Exception e) {
			Log.e(CLASS_NAME, "解密错误", e);
		}

		return null;
	}

}
