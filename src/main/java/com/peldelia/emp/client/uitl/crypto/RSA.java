/*
 * Holds one RSA key pair in keyPri and keyPub and offers signing, verification, public-key
 * encryption and private-key decryption over it. The keys come from generateKeys (a fresh 1024-bit
 * pair or keys parsed from strings), from load (a keystore read through Assets) or from the
 * setters, and the instance methods only read those fields, so one of these must run first. The
 * static overloads take an explicit key and do the block-wise cipher work, and the instance
 * overloads delegate to them. Bytes become strings through byte2Str and are parsed back with
 * str2Byte. Most failures are logged and come back as null, false, an empty string or a status
 * code.
 */
package com.peldelia.emp.client.uitl.crypto;

import android.content.Context;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.Assets;
import com.peldelia.emp.client.uitl.ByteUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSA {
	private static final String ENCRYPT_ALGORITHM = "RSA/ECB/PKCS1Padding";
	static final String RSA_ALGORITHM = "RSA";
	/**
	 * For a 1024-bit key, as generateKeys creates, PKCS#1 v1.5 padding accepts at most 117
	 * plaintext bytes (128 minus 11) and always emits a 128-byte block, which is why the two
	 * lengths differ.
	 */
	private static final int RSA_CRYPTO_ENC_BLOCK_LENGTH = 117;
	private static final int RSA_CRYPTO_DEC_BLOCK_LENGTH = 128;
	// 签名名称
	static final String SIGN_ALGORITHM = "MD5withRSA";
	/**
	 * Shared by every instance method; they stay null until generateKeys, load or a setter fills
	 * them.
	 */
	PrivateKey keyPri;// 私钥
	PublicKey keyPub;// 公钥

	// 生成密钥对
	public boolean generateKeys() {
		SecureRandom rand = new SecureRandom();
		boolean result;

		try {
			KeyPairGenerator kpGenerator = KeyPairGenerator
					.getInstance(RSA_ALGORITHM);
			kpGenerator.initialize(1024, rand);
			KeyPair keyPair = kpGenerator.generateKeyPair();
			keyPri = keyPair.getPrivate();
			keyPub = keyPair.getPublic();
			result = true;
		} catch (Exception e) {
			Log.e("RSA", "生成密钥对错", e);
			result = false;
		}
		return result;
	}

	/**
	 * 由16进制编码的密钥字符串生成私钥和公钥
	 * 
	 * @param priKey
	 *            私钥（PKCS8编码）
	 * @param pubKey
	 *            公钥（X509编码）
	 * @return 是否成功
	 */
	public boolean generateKeys(String priKey, String pubKey) {
		// Both fields are cleared first, so an empty or failing argument leaves that key null
		// instead of keeping an earlier one; a key parsed before a later failure stays set while
		// the method returns false.
		keyPri = null;
		keyPub = null;

		boolean result = false;
		try {
			if (!Tools.isStrEmpty(priKey)) {
				byte[] bs = str2Byte(priKey);
				keyPri = genPrivateKey(bs);
			}
			if (!Tools.isStrEmpty(pubKey)) {
				byte[] bs = str2Byte(pubKey);
				keyPub = genPublicKey(bs);

			}
			// Also reached when both strings are empty, so true means only that nothing threw, not
			// that any key was set.
			result = true;
		} catch (Exception e) {
			Log.e("RSA", "生成密钥错", e);
		}
		return result;
	}

	/**
	 * 由16进制编码的私钥字符串及公钥的模和指数生成私钥和公钥
	 * 
	 * @param priKey
	 *            私钥（PKCS8编码）
	 * @param pubKeyMod
	 *            公钥模
	 * @param pubKeyExp
	 *            公钥指数
	 * @return 是否成功
	 */
	public boolean generateKeys(String priKey, String pubKeyMod,
			String pubKeyExp) {

		keyPri = null;
		keyPub = null;

		boolean result = false;

		try {
			if (!Tools.isStrEmpty(priKey)) {
				byte[] bs = str2Byte(priKey);
				keyPri = genPrivateKey(bs);
			}
			if (!Tools.isStrEmpty(pubKeyMod)) {
				byte[] bPkm = str2Byte(pubKeyMod.toUpperCase());
				// The modulus is read as a positive number (signum 1), so a first byte of 0x80 or
				// more does not make it negative; the exponent below is built without a signum and
				// takes its sign from its own first byte.
				BigInteger biPkm = new BigInteger(1, bPkm);
				Log.d("RSA", "biPkm: " + biPkm);
				// pubKeyExp is read only when pubKeyMod is non-empty; a null exponent throws here,
				// and the method returns false.
				byte[] bPke = str2Byte(pubKeyExp.toUpperCase());
				BigInteger biPke = new BigInteger(bPke);
				Log.d("RSA", "biPke: " + biPke);

				keyPub = genPublicKey(biPkm, biPke);
			}
			result = true;
		} catch (Exception e) {
			Log.e("RSA", "生成密钥错", e);
		}
		return result;

	}

	// 生成签名
	public String genSign(String src) {
		// Uses the platform default charset, as verifySign(String, String) does, so a signature
		// made by the charset overload verifies there only when that charset matches the default.
		return byte2Str(genSign(src.getBytes()));
	}

	// 生成签名
	public String genSign(String src, String charsetName) {
		try {
			return byte2Str(genSign(src.getBytes(charsetName)));
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		// An unknown charset name ends here with an empty string, whereas the byte overload
		// returns null on failure.
		return "";
	}

	public boolean verifySign(String sign, String src) {
		// sign must be in the string form genSign(String) returns, because str2Byte reverses
		// byte2Str.
		byte[] bSign = str2Byte(sign);
		byte[] bSrc = src.getBytes();
		return verifySign(bSign, bSrc);
	}

	// 生成签名
	public byte[] genSign(byte[] src) {
		byte[] dest = null;
		try {
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			// With keyPri unset, initSign fails, and the caught exception leaves dest null.
			signature.initSign(keyPri);
			signature.update(src);
			dest = signature.sign();
		} catch (Exception e) {
			Log.e("RSA", "生成签名错", e);
		}

		return dest;
	}

	// 验证签名
	public boolean verifySign(byte[] sign, byte[] src) {
		boolean result = false;
		try {
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			// A null keyPub makes initVerify fail, and that is reported as false, the same as a
			// signature that does not match.
			signature.initVerify(keyPub);
			signature.update(src);
			result = signature.verify(sign);
		} catch (Exception e) {
			Log.e("RSA", "验证签名错", e);
		}
		return result;
	}

	/**
	 * 公钥加密 将参数中的包含质数的公钥转换为public key再加密
	 * 
	 * @param mod
	 *            公钥16进制模
	 * @param exp
	 *            公钥16进制指数
	 * @param clear
	 *            要加密的字符串
	 */
	public static String encryptByPublicKey(String clear, String mod,
			String exp, String encoding) {
		String result = null;

		// Checked before parsing, so a missing argument is logged and returns null instead of
		// reaching the radix-16 parse.
		if (mod == null || clear == null || exp == null) {
			Log.e("RSA", "公钥加密错：传入的参数有空值");
			Log.e("RSA", "mod=" + mod);
			Log.e("RSA", "clear=" + (clear == null ? "null" : "[hidden]"));
			return result;
		}
		PublicKey key = null;
		try {
			// Both mod and exp are parsed as radix-16 text here, while generateKeys converts its
			// modulus and exponent through str2Byte instead.
			key = genPublicKey(mod, exp);

		} catch (Exception e) {
			Log.e("RSA", "加密错:", e);
			return result;
		}

		return encryptByPublicKey(clear, key, encoding);
	}

	/**
	 * 公钥加密 使用当前公钥加密
	 * 
	 * @param clear
	 *            要加密的字符串
	 */
	public String encryptByPublicKey(String clear, String encoding) {

		if (clear == null) {
			Log.e("RSA", "公钥加密错：传入的参数有空值");
			Log.e("RSA", "clear=" + clear);
			return null;
		}
		if (encoding == null || encoding.trim().equals(""))
			encoding = "UTF-8";
		// keyPub may still be null; the static overload then logs and returns null.
		return encryptByPublicKey(clear, keyPub, encoding);
	}

	/**
	 * 公钥加密 按块加密后转换为16进制字符串
	 * 
	 * @param publicKey
	 *            公钥
	 * @param clear
	 *            要加密的字符串
	 */
	public static String encryptByPublicKey(String clear,
			PublicKey publicKey, String encoding) {
		String result = null;
		if (publicKey == null || clear == null) {
			Log.e("RSA", "公钥加密错：传入的参数有空值");
			Log.e("RSA", "publicKey=" + publicKey);
			Log.e("RSA", "clear=" + (clear == null ? "null" : "[hidden]"));
			return result;
		}

		if (encoding == null || encoding.trim().equals(""))
			encoding = "UTF-8";
		// Starts empty, so the first chunk's append copies nothing from it.
		byte[] enBytes = new byte[0];
		try {
			Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] src = clear.getBytes(encoding);

			// Input of up to 117 bytes is one doFinal call; longer input is cut into 117-byte
			// chunks that are encrypted separately and appended, e.g. 300 bytes run as bytes 0–116
			// and 117–233, then at i = 3 the product 351 exceeds 300, so the last 66 bytes form
			// the final chunk and the loop stops.
			if (src.length > RSA_CRYPTO_ENC_BLOCK_LENGTH) {
				boolean shouldloop = true;
				for (int i = 1; shouldloop; i++) {
					byte[] tempdata = null;
					if (i * RSA_CRYPTO_ENC_BLOCK_LENGTH <= src.length) {
						tempdata = new byte[RSA_CRYPTO_ENC_BLOCK_LENGTH];
						System.arraycopy(src,
								(i - 1) * RSA_CRYPTO_ENC_BLOCK_LENGTH,
								tempdata, 0, RSA_CRYPTO_ENC_BLOCK_LENGTH);
					} else {
						shouldloop = false;

						tempdata = new byte[src.length
								- (i - 1) * RSA_CRYPTO_ENC_BLOCK_LENGTH];
						System.arraycopy(src,
								(i - 1) * RSA_CRYPTO_ENC_BLOCK_LENGTH,
								tempdata, 0, tempdata.length);
					}
					// The same cipher can be reused for each chunk because doFinal resets it to
					// its initialized state.
					byte[] finaltempdata = cipher.doFinal(tempdata);
					// Each pass copies the output into a new array, so with a 1024-bit key 300
					// input bytes give three 128-byte blocks, 384 bytes in all.
					byte[] resultdata = new byte[enBytes.length
							+ finaltempdata.length];
					System.arraycopy(enBytes, 0, resultdata, 0, enBytes.length);
					System.arraycopy(finaltempdata, 0, resultdata,
							enBytes.length, finaltempdata.length);

					enBytes = resultdata;
				}
			} else {
				enBytes = cipher.doFinal(src);
			}

			// The joined blocks become one string, which decryptByPrivateKey splits back into
			// 128-byte blocks.
			result = byte2Str(enBytes);
		} catch (Exception e) {
			Log.e("RSA", "加密错:", e);
			return null;
		}

		return result;

	}

	/**
	 * 私钥解密
	 * 
	 * @param encrypt
	 *            要解密的字符串
	 * @param priKey
	 *            私钥
	 */
	public static String decryptByPrivateKey(String encrypt,
			PrivateKey priKey, String encoding) {
		String result = null;
		if (encrypt == null || priKey == null) {
			Log.e("RSA", "私钥解密错：传入的参数有空值");
			Log.e("RSA", "encrypt=" + encrypt);
			Log.e("RSA", "priKey=" + (priKey == null ? "null" : "[hidden]"));
			return result;
		}
		if (encoding == null || encoding.trim().equals(""))
			encoding = "UTF-8";
		byte[] enBytes = new byte[0];
		try {
			Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, priKey);
			byte[] src = str2Byte(encrypt);
			// Input of up to 128 bytes is one doFinal call; longer input is taken 128 bytes at a
			// time, e.g. 384 bytes run i = 1, 2, 3 and stop when 512 exceeds 384.
			if (src.length > RSA_CRYPTO_DEC_BLOCK_LENGTH) {
				// 仅解密完整的块
				for (int i = 1; i * RSA_CRYPTO_DEC_BLOCK_LENGTH <= src.length; i++) {
					byte[] tempdata = new byte[RSA_CRYPTO_DEC_BLOCK_LENGTH];
					System.arraycopy(src,
							(i - 1) * RSA_CRYPTO_DEC_BLOCK_LENGTH,
							tempdata, 0, RSA_CRYPTO_DEC_BLOCK_LENGTH);
					byte[] finaltempdata = cipher.doFinal(tempdata);
					byte[] resultdata = new byte[enBytes.length
							+ finaltempdata.length];
					System.arraycopy(enBytes, 0, resultdata, 0, enBytes.length);
					System.arraycopy(finaltempdata, 0, resultdata,
							enBytes.length, finaltempdata.length);

					enBytes = resultdata;
				}
			} else {
				enBytes = cipher.doFinal(src);
			}

			// The plain bytes are decoded with the given charset, or UTF-8 when none is given, so
			// it must match the charset used to encrypt.
			result = new String(enBytes, encoding);
		} catch (Exception e) {
			Log.e("RSA", "加密错", e);
			return null;
		}

		return result;

	}

	/**
	 * 私钥解密
	 * 
	 * @param encrypt
	 *            要解密的字符串
	 */
	public String decryptByPrivateKey(String encrypt, String encoding) {

		if (encrypt == null) {
			Log.e("RSA", "私钥解密错：传入的参数有空值");
			Log.e("RSA", "encrypt=" + encrypt);
			return null;
		}
		if (encoding == null || encoding.trim().equals(""))
			encoding = "UTF-8";

		// A null keyPri reaches the static overload, which logs and returns null.
		return decryptByPrivateKey(encrypt, keyPri, encoding);
	}

	// 获取私钥
	public String getPriKeyStr() {
		// getKey calls getEncoded on the field, so these string getters throw NullPointerException
		// while it is unset; RSA keys encode as PKCS#8 (private) and X.509 (public), the forms
		// generateKeys(String, String) parses back.
		byte[] keyBytes = getKey(keyPri);
		return byte2Str(keyBytes);
	}

	// 获取私钥
	public PrivateKey getPriKey() {
		return keyPri;
	}

	// 获取公钥
	public PublicKey getPubKey() {
		return keyPub;
	}

	// 获取公钥
	public String getPubKeyStr() {
		byte[] keyBytes = getKey(keyPub);
		return byte2Str(keyBytes);
	}

	// 生成私钥
	public static PrivateKey genPrivateKey(byte[] key) throws Exception {
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(key);
		KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
		return keyFactory.generatePrivate(keySpec);
	}

	// 生成私钥
	public static PrivateKey genPrivateKey(BigInteger modulus,
			BigInteger privateExponent) throws Exception {
		RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(modulus,
				privateExponent);
		KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
		return keyFactory.generatePrivate(keySpec);
	}

	// 生成公钥
	public static PublicKey genPublicKey(byte[] key) throws Exception {
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
		KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
		return keyFactory.generatePublic(keySpec);
	}

	// 生成公钥
	public static PublicKey genPublicKey(BigInteger modulus,
			BigInteger publicExponent) throws Exception {
		RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, publicExponent);
		KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM);
		return keyFactory.generatePublic(keySpec);
	}

	/**
	 * 传递进来的参数 为16进制字符串
	 * 
	 * @param modulus
	 * @param publicExponent
	 * @return
	 * @throws Exception
	 */
	public static PublicKey genPublicKey(String modulus, String publicExponent)
			throws Exception {
		// Text that is not radix-16 throws NumberFormatException to the caller; e.g. "010001"
		// gives the exponent 65537.
		BigInteger m = new BigInteger(modulus, 16);
		BigInteger e = new BigInteger(publicExponent, 16);
		return genPublicKey(m, e);
	}

	// 获取密钥字节
	public static byte[] getKey(Key key) {
		return key.getEncoded();
	}

	// 将字节数组转换成16进制字符串
	private static String byte2Str(byte[] src) {

		return ByteUtil.one2two(src);
	}

	// 将16进制字符串转换成字节数组
	private static byte[] str2Byte(String src) {
		return ByteUtil.two2one(src);
	}

	public PrivateKey getKeyPri() {
		return this.keyPri;
	}

	public void setKeyPri(PrivateKey keyPri) {
		this.keyPri = keyPri;
	}

	public PublicKey getKeyPub() {
		return keyPub;
	}

	public void setKeyPub(PublicKey keyPub) {
		this.keyPub = keyPub;
	}

	/**
	 * 初始化密钥信息
	 * 
	 * @param keyStoreFile
	 * @param ksPwd
	 * @param certName
	 * @param certPwd
	 * @return =0 完成 -1 其他 1 文件无法访问 2 SecurityManager 拒绝访问文件 3 无效的密钥库类型 4 数据读取错误
	 *         5 无法找到算法的密钥库数据完整性 6 密钥库中的证书无法装载 7 密码错误(无法在密钥库中找到密钥)
	 */
	public int load(String keyStoreFile, String ksPwd, String certName,
			String certPwd, Context ctx) {
		InputStream in = null;
		try {
			in = Assets.getFileStream(ctx, keyStoreFile);
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			// Under the KeyStore contract, a wrong ksPwd is normally raised by load as
			// IOException, which gives code 4; code 7 comes from getKey when certPwd cannot
			// recover the entry.
			ks.load(in, ksPwd.toCharArray());
			// The stream is closed and set to null right after loading, so the finally block
			// closes it only when an exception came first.
			in.close();
			in = null;
			// keyPri is assigned before the certificate is read, so a later failure leaves the new
			// private key beside the old keyPub; an unknown alias gives null here, and the null
			// certificate then fails below with code -1.
			keyPri = (PrivateKey) ks.getKey(certName, certPwd.toCharArray());
			// Get the Cert for the public key
			Certificate c = ks.getCertificate(certName);
			// A public key that is not RSA throws ClassCastException here, which also ends as -1.
			keyPub = (RSAPublicKey) c.getPublicKey();

		} catch (FileNotFoundException e) {
			Log.e("RSA", "keystore装载错误：文件不存在：" + keyStoreFile, e);
			return 1;
		} catch (SecurityException e) {
			Log.e("RSA", "keystore装载错误：无访问文件权限：" + keyStoreFile, e);
			return 2;
		} catch (KeyStoreException e) {
			Log.e("RSA", "keystore装载错误：无效的keystore类型：" + KeyStore.getDefaultType(),
					e);
			return 3;
		} catch (IOException e) {
			Log.e("RSA", "keystore装载错误：文件I/O异常：" + keyStoreFile, e);
			return 4;
		} catch (NoSuchAlgorithmException e) {
			Log.e("RSA", "keystore装载错误：无响应的数字签名算法：" + keyStoreFile, e);
			return 5;
		} catch (CertificateException e) {
			Log.e("RSA", "keystore装载错误：keystore中的证书无法装载：" + keyStoreFile, e);
			return 6;
		} catch (UnrecoverableKeyException e) {
			Log.e("RSA", "keystore装载错误：密码错：" + keyStoreFile, e);
			return 7;
		} catch (Exception e) {
			Log.e("RSA", "keystore装载错误", e);
			return -1;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (Exception e) {
				}
		}
		Log.d("RSA", "初始化数字签名密钥信息完成");
		return 0;
	}
	
	/**
	 * 获取模
	 * @return
	 */
	public String getPubModulus(){
		// toByteArray uses two's complement, so a 1024-bit modulus with its top bit set gives 129
		// bytes with a leading zero; keyPub must be a non-null RSAPublicKey, or the cast or the
		// call throws.
		byte[] bytes = ((RSAPublicKey)keyPub).getModulus().toByteArray();
		return byte2Str(bytes);
	}
	
	/**
	 * 获取指数
	 * @return
	 */
	public String getPubExponent(){
		// For the common exponent 65537, this yields the three bytes 01 00 01.
		byte[] bytes =  ((RSAPublicKey)keyPub).getPublicExponent().toByteArray();
		return byte2Str(bytes);
	}

};
