/*
 * Wraps a native encryption library for script callers: each method reads named fields from a JSON
 * string and passes them to a NativeEncryption call. EDCodeInstance sets up the native side with
 * server, token, version and key values and returns its integer result as text.
 */
package com.peldelia.emp.client.core.nativeAbility;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.prisalin.crypt.EDOutputData;
import com.prisalin.crypt.NativeEncryption;

public class YDEncryption extends AbilityNativeModel{
	
	private static final long serialVersionUID = 1L;

	public String EDCodeInstance(String json) {
		int nRes = -1;
		JSONObject paramsJO = JSONObject.parseObject(json);
		String strServerIPDN = paramsJO.getString("strServerIPDN");
		int   nServerPort = paramsJO.getIntValue("nServerPort");
		String strToken = paramsJO.getString("strToken");
		String strAppVersion = paramsJO.getString("strAppVersion");
		String strRSAKey = paramsJO.getString("strRSAKey");
		nRes = NativeEncryption.JNI_EDCodeInstance(strServerIPDN, nServerPort, strToken, strAppVersion, strRSAKey);
		return String.valueOf(nRes);
	}

	/**
	 * The native call writes into data. On a return of 0 the method returns the output text; any
	 * other code comes back as its decimal string.
	 */
	public String IDES3Encrypt(String json) {
		String strDataToEncrypt=null;
		JSONObject paramsJO = JSONObject.parseObject(json); 
		strDataToEncrypt = paramsJO.getString("strDataToEncrypt");
		EDOutputData data = new EDOutputData();
		int nRes= NativeEncryption.JNI_IEncrypt(strDataToEncrypt, data);
		if(nRes==0){
			return data.GetData();
		}else{
			return String.valueOf(nRes);
		}
		
	}

	/**
	 * Mirrors IDES3Encrypt: output text on 0, otherwise the code as a string.
	 */
	public String IDES3Decrypt(String json) {
		String strDataToDecrypt=null;
		JSONObject paramsJO = JSONObject.parseObject(json); 
		strDataToDecrypt = paramsJO.getString("strDataToDecrypt");
		EDOutputData data = new EDOutputData();
		int nRes= NativeEncryption.JNI_IDecrypt(strDataToDecrypt, data);
		if(nRes==0){
			return data.GetData();
		}else{
			return String.valueOf(nRes);
		}	
	}
	
}
