/*
 * Negotiates a secure channel with the server, then transforms message bodies according to the
 * negotiated settings. createSecurityChannel sends a fresh RSA public key to the handshake
 * endpoint and hands the reply to agreeKey, which decrypts the symmetric key and stores it with
 * the flags in ChannelConfig. The short encode and decode overloads read ChannelConfig and
 * delegate to the full overloads, so they follow whatever the last handshake or reset left there.
 * Outgoing text is UTF-8 encoded, optionally zipped, optionally encrypted and then Base64 encoded,
 * and decoding runs these steps in reverse.
 */
package com.peldelia.emp.client.core.security;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.http.HttpClientFactory;
import com.peldelia.emp.client.http.IHttpClient;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.security.ChannelException;
import com.peldelia.emp.client.uitl.Base64Utils;
import com.peldelia.emp.client.uitl.Compress;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.crypto.AES256;
import com.peldelia.emp.client.uitl.crypto.DES;
import com.peldelia.emp.client.uitl.crypto.RSA;
import com.peldelia.emp.client.uitl.crypto.SymmetricEncryption;

import java.io.UnsupportedEncodingException;

/**
 * <p>Title: 安全通道数据加密、解密</p>
 * <p>Description:  </p>
 */
public class SecurityMananger {
	/**
	 * 创建通讯安全通道
	 * 
	 * @return
	 */
	public static boolean createSecurityChannel(){

		Log.d("ChannelAgreement", "开始创建安全通道......");
		try {
			// 生成密钥对
			RSA rsa = new RSA();
			// A new key pair is made on each call, so the private key that can read the server's
			// reply exists only in this rsa instance, which is passed on to agreeKey.
			rsa.generateKeys();
			
			String mod = rsa.getPubModulus();
			String exp = rsa.getPubExponent();
			JSONObject json = new JSONObject();
			json.put("funcId", "InitHttpCrypto");
			JSONObject data = new JSONObject();
			data.put("publicKeyMod", mod);
			data.put("publicKeyExp", exp);
			json.put("data", data);
			ClientConfig clientConfig = ConfigManager.getClientConfig();
			String url = clientConfig.getAppUrl()+"/mobile/shake";
			Log.d("lxg", "安全通道握手地址:"+url);
			IHttpClient client= HttpClientFactory.getHttpClient();
			client.setRequestURL(url);
			// The JSON goes out as a single form field, shaped like
			// data={"funcId":"InitHttpCrypto","data":{"publicKeyMod":...,"publicKeyExp":...}}.
			client.send("data="+JsonUtil.toOneLineString(json));
			try {
				// The reply is read as UTF-8 from the client's output stream once send returns.
				String responseMessage=new String(client.getOutputStream().toByteArray(), "utf8");
				agreeKey(responseMessage, rsa);
			} catch (Exception e) {
				Log.e("ChannelAgreement", "安全通道协商处理错误", e);
				return false;
			}
		} catch (Exception e) {
			// Any exception in key generation, in the request or in agreeKey yields false instead
			// of propagating.
			Log.e("ChannelAgreement", "安全通道协商处理错误", e);
			return false;
		}
		Log.d("ChannelAgreement", "创建安全通道完成......");
		return true;
	}
	
	/**
	 * 处理安全通道协商(/mobile/shake)的应答：用生成密钥对的RSA私钥解出通讯密钥，保存到ChannelConfig
	 * (同步的createSecurityChannel和异步的AgreementKeyCallBack共用)
	 * 
	 * @param responseMessage 服务端应答
	 * @param rsa 本次协商的密钥对
	 * @throws ChannelException 服务端返回失败
	 */
	public static void agreeKey(String responseMessage, RSA rsa) {
		Log.d("SecurityMananger", "recived data:"+responseMessage);
		JSONObject resultMap =JSONObject.parseObject(responseMessage);
		// A false success flag goes to ChannelException.raise, with errCode and errMsg joined
		// without a separator.
		if(!JsonUtil.getBoolean(resultMap, "success")) {
			ChannelException.raise(ChannelException.Error.SERVER_ERROR, null, resultMap.getString("errCode")+resultMap.getString("errMsg"));
		}
		ChannelConfig.setAlgorithm(JsonUtil.getString(resultMap, "algorithm"));
		ChannelConfig.setCrypto(JsonUtil.getBoolean(resultMap, "isCrypto"));
		String cryptoKey = JsonUtil.getString(resultMap, "cryptoKey");
		if (Tools.isStrEmpty(cryptoKey)){
			ChannelConfig.setCryptoKey("");
		}else{
			// A non-empty key arrives encrypted with the public key sent in the handshake, and is
			// decrypted as UTF-8 with the matching private key.
			cryptoKey = rsa.decryptByPrivateKey(cryptoKey, "utf8");
		}
		ChannelConfig.setCryptoKey(cryptoKey);
		ChannelConfig.setZip(JsonUtil.getBoolean(resultMap, "isZip"));
		ChannelConfig.setUseChannel(JsonUtil.getBoolean(resultMap, "isUseChannel"));
		Log.d("SecurityMananger", "是否使用安全通道:" + ChannelConfig.isUseChannel());
		// This is set last, so isDone turns true only after all the other settings are stored.
		ChannelConfig.setDone(true);
	}
	
	/**
	 * encode
	 * @param message
	 * @return
	 */
	public static String encode(String message){
		Log.d("encode", "encode message:"+message);
		String encodedMsg = encode(message, 
				ChannelConfig.isUseChannel(),
				ChannelConfig.isZip(),
				ChannelConfig.isCrypto(), 
				ChannelConfig.getAlgorithm(), 
				ChannelConfig.getCryptoKey());
		Log.d("encode", "encoded msg:"+encodedMsg);
		return encodedMsg;
	}
	
	/**
	 * encode
	 * @param message
	 * @param isUseChannel
	 * @param isZip
	 * @param isCrypto
	 * @param algorithm
	 * @param cryptoKey
	 * @return
	 */
	public static String encode(String message, 
			boolean isUseChannel,
			boolean isZip,
			boolean isCrypto, 
			String algorithm, 
			String cryptoKey){
		// With the channel off, the message is returned untouched, not even Base64 encoded.
		if(!isUseChannel){
			Log.d("encode", "服务端未启用加密通道");
			return message;
		}
		Log.d("encode", "encode algorithm:"+algorithm);
        byte[] data = null;
        try {            
            data = message.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Compression runs before encryption, and decode undoes the two in the opposite order.
        if (isZip) {
        	Log.d("encode", "数据压缩");
        	data = Compress.zipBytesToBytes(data);
		}
		if (isCrypto) {
		    //加密
	        SymmetricEncryption symm;
	        // Only "AES" (handled by AES256) and "DES" are accepted, in any letter case; any other
	        // name with isCrypto set throws.
	        if ("AES".equalsIgnoreCase(algorithm)) {
	        	Log.d("encode", "AES256 加密");
	            symm = new AES256();
	        } else if ("DES".equalsIgnoreCase(algorithm)) {
	        	Log.d("encode", "DES 加密");
	            symm = new DES();
	        } else {                
	            throw new RuntimeException("不支持加密算法：" + algorithm);
	        }
	        
	        data = symm.encryptByteToByte(data, cryptoKey);
	        Log.d("encode", "数据加密");
	        if (data == null) {
	            throw new RuntimeException("加密发生异常：" + algorithm);
	        }
		}
		// With neither zip nor crypto, the UTF-8 bytes turn straight back into the original text,
		// so Base64 is applied only to zipped or encrypted bytes.
		if (!isZip && !isCrypto) {
			Log.d("encode", "数据未进行安全处理");
			try {
				return new String(data, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Example: with isZip and isCrypto set, "abc" becomes its three UTF-8 bytes, which are
		// zipped, encrypted with cryptoKey and returned as Base64 text.
		return Base64Utils.encode(data);
	}

	/**
	 * decode
	 * @param message
	 * @return
	 */
	public static String decode(String message){
		return decode(message,
				ChannelConfig.isUseChannel(),
				ChannelConfig.isZip(),
				ChannelConfig.isCrypto(), 
				ChannelConfig.getAlgorithm(), 
				ChannelConfig.getCryptoKey());
	}

	/**
	 * decode
	 * @param message
	 * @return
	 */
	public static String decode(byte[] message) {
		return decode(message,
				ChannelConfig.isUseChannel(),
				ChannelConfig.isZip(),
				ChannelConfig.isCrypto(), 
				ChannelConfig.getAlgorithm(), 
				ChannelConfig.getCryptoKey());
	}
	
	/**
	 * decode
	 * @param message
	 * @param isUseChannel
	 * @param isZip
	 * @param isCrypto
	 * @param algorithm
	 * @param cryptoKey
	 * @return
	 */
	public static String decode(String message, 
			boolean isUseChannel,
			boolean isZip,
			boolean isCrypto, 
			String algorithm, 
			String cryptoKey){
	
		// When the channel is off, the message is returned as given.
		if(isUseChannel){
	        byte[] data = null;
	        try {            
	            // Mirrors encode: Base64 is undone only when zip or crypto was applied; otherwise
	            // the text is taken as plain UTF-8 bytes.
	            data = (isZip || isCrypto) ? Base64Utils.decodeToBytes(message) : message.getBytes("UTF8");
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }		
	        message = decode(data,isUseChannel,isZip,isCrypto,algorithm,cryptoKey);
		}
        return message;
	}
	
	/**
	 * decode
	 * @param data
	 * @param isUseChannel
	 * @param isZip
	 * @param isCrypto
	 * @param algorithm
	 * @param cryptoKey
	 * @return
	 */
	public static String decode(byte[] data, 
			boolean isUseChannel,
			boolean isZip,
			boolean isCrypto, 
			String algorithm, 
			String cryptoKey) {
		byte[] vData = data;
		String message = "";
		if(isUseChannel){
			// Decrypts first and then unzips, the reverse of encode's order.
			if (isCrypto) {
				SymmetricEncryption symm;
				if ("AES".equalsIgnoreCase(algorithm)) {
					symm = new AES256();
				} else if ("DES".equalsIgnoreCase(algorithm)) {
					symm = new DES();
				} else {
					// An unsupported algorithm yields an empty string here rather than an
					// exception as in encode.
					Log.d("decode", "处理服务器响应异常：不支持加密算法：" + algorithm);
					return message;
				}
				vData = symm.decryptByteToByte(data, cryptoKey);
				if (vData == null) {
					Log.d("decode", "处理服务器响应异常：解密失败：" + algorithm);
					// When decryption returns null, the undecrypted bytes are returned as UTF-8
					// text and unzipping is skipped.
					try{
					message = new String(data, "UTF8");
					}catch(Exception e){
						
					}
					return message;
				}else{
					Log.d("decode", "解密报文成功");
				}
			}
			if (isZip) {
				vData = Compress.unzipByteToByte(vData);
			}
		}
		// With the channel off, the bytes are only decoded as UTF-8; any failure at this step
		// gives an empty string.
		try {
			message = new String(vData, "UTF8");
		} catch (Throwable e) {
			message = "";
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Clears the negotiated settings through ChannelConfig.reset, so isDone reads false until the
	 * next handshake.
	 */
	public static void reset(){
		ChannelConfig.reset();
		Log.d("init", "安全通道配置清除");
	}
}
